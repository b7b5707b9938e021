/*
 * Sends a synchronous HEAD request through an OkHttp client set up with certificate pins, the app
 * HTTP cache and API headers, and returns the ETag header in a HeadResult. An IOException is
 * logged and leaves etag null, as does a response with no ETag header.
 */
package app.sync;

import app.http.auth.HttpClients;
import app.util.AppLog;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes an HTTP HEAD request and reads the ETag header.
 */
public class HttpHeadRequest {

    public static HeadResult fetchEtag(String url) {
        HeadResult r = new HeadResult();
        try {
            AppInfoProvider appInfo = ProductCore.getInstance().getComponent(AppInfoProvider.class);

            // The call blocks the calling thread, and try-with-resources closes the response after
            // the header is read.
            try (Response response = new HttpClients.ClientBuilder()
                    .withDefaultCertificatePins()
                    .withHttpCache(Controller.getAppContext())
                    .withApiHeaders(appInfo, true)
                    .createOkHttpBuilder()
                    .build()
                    .newCall(new Request.Builder()
                            .url(url)
                            .head()
                            .addHeader("Accept", "*/*")
                            .build())
                    .execute()) {
                r.etag = response.header("ETag");
            }
        } catch (IOException e) {
            AppLog.debugWithError("HttpHeadRequest", "Http Error", e);
        }
        return r;
    }

    public static class HeadResult {
        public String etag = null;
    }
}
