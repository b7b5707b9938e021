/*
 * Builds and sends one HTTP request through OkHttp. Chained with-methods configure it, and enqueue
 * starts it: the network executor calls run, which takes a client from getClient and passes the
 * request to execute. buildRequest asks getBody and getUri for the payload and the address, and
 * both read getParams, which folds the stored cache version and the pid into the params map.
 * OkHttp then calls onResponse or onFailure, which feed the single TripleCallback, and the array
 * and object handlers wrap that callback to parse JSON. withCacheKey reads a version from
 * preferences to send as a parameter, and an object response writes its new version back under the
 * same key.
 */
package app.sync;

import android.content.Context;
import android.net.Uri;

import app.http.auth.HttpClients;
import app.network.pinning.UrisKt;
import app.status.StatusHandler;
import app.ui.details.TripleCallback;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.DateUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.model.PreferencesStore;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is the Runnable queued on the network executor and the OkHttp Callback for its
 * own call, so one object both starts the call and receives the result; subclasses override
 * getClient, getParams and getUri to change how the request is built.
 */
public class ApiRequest implements Runnable, Callback {

    protected final Context context;
    protected final Uri uri;
    protected final AppInfoProvider eventModel;

    private StatusHandler statusHandler;

    /**
     * Null means no type was chosen. getBody picks the body kind from this value. withParams sets
     * the form type only while it is still null, so calling asJson or asPng first keeps that type.
     */
    private String contentType = null;
    private String cacheKey;
    private String timestampKey;
    /**
     * One name serves both directions: getParams sends the cached version under this key, and
     * handleObjectResponse reads the new version from the response field with the same name.
     */
    private String versionKey = "version";
    private String dataKey;

    protected TripleCallback callback = null;
    private File file = null;
    private String rawBody = null;

    /**
     * Once getBody builds a body it is cached here and returned on later calls. withJsonArray
     * fills it directly, so it takes precedence over every other body setting.
     */
    private RequestBody body = null;
    private JSONObject jsonBody = null;
    /**
     * withParams stores the caller's map itself rather than a copy, so the version and pid that
     * getParams puts also end up in the caller's map.
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Collects headers from withHeader and the Accept header. buildRequest then sets the method
     * and URL on this same builder and builds it.
     */
    protected final Request.Builder headers = new Request.Builder();
    protected boolean includePid = false;
    protected boolean expectJson = false;

    protected String method = "POST";
    private String cachedVersion;

    /**
     * Shared by every instance and created lazily on the first getClient call.
     */
    protected static OkHttpClient defaultClient;

    protected ApiRequest(Context context, String requestUrl, AppInfoProvider eventModel) {
        this.context = context;
        this.uri = Uri.parse(requestUrl);
        this.eventModel = eventModel;
    }

    /**
     * Handling array response for the given url request.
     *
     * @param handler A callable object to handle parsing JSONArray.
     */
    private void handleArrayResponse(ArrayResultHandler handler, boolean result, String body, boolean isHit) {
        boolean success = result;
        boolean hasData = AppUtil.hasText(body);
        JSONArray array = null;
        // An empty or null body leaves the array null but keeps the HTTP result flag. Only a parse
        // failure forces the result to false.
        if (hasData) {
            try {
                // When dataKey has text, the body must be an object whose dataKey field holds the
                // array. Otherwise the whole body must itself be a JSON array.
                array = AppUtil.hasText(dataKey) ? new JSONObject(body).getJSONArray(dataKey) : new JSONArray(body);
            } catch (JSONException jex) {
                AppLog.verbose(ApiRequest.class.getSimpleName(), "Error when parsing JSON Array: " + jex.getMessage() + " Response:" + body);
                success = false;
            }
        }

        handler.onResult(success, this, array);
    }

    private void handleObjectResponse(ObjectResultHandler handler, boolean result, String body, boolean isHit) {
        boolean success = result;
        boolean hasData = AppUtil.hasText(body);
        JSONObject object = null;

        if (hasData) {
            try {
                JSONObject rawObject = new JSONObject(body);
                // dataKey unwraps the object only when that field is present; otherwise the whole
                // response object is passed on.
                object = AppUtil.hasText(this.dataKey) && rawObject.has(this.dataKey) ? rawObject.getJSONObject(this.dataKey) : rawObject;
                // Writes the version back for the next request. For example, with cache key
                // ini_version and a response of {"version":"7"}, the preference becomes "7", and a
                // later withCacheKey call sends version=7.
                if (AppUtil.hasText(this.cacheKey) && object.has(this.versionKey)) {
                    try {
                        PreferencesStore.getDefaultPreferences().putString(this.cacheKey, object.getString(this.versionKey));
                    } catch (JSONException jex) {
                        AppLog.verbose(ApiRequest.class.getSimpleName(), "Error when parsing the new version: " + jex.getMessage());
                        // A version that cannot be read marks the whole result as failed, although
                        // the parsed object is still handed to the handler.
                        success = false;
                    }
                }
            } catch (JSONException jex) {
                AppLog.verbose(ApiRequest.class.getSimpleName(), "Error when parsing JSON Object: " + jex.getMessage() + " Response:" + body);
                success = false;
            }
        }

        handler.onResult(success, this, object);
    }

    /**
     * Takes the AppInfoProvider from the CoreModel registry. The new request starts as a POST.
     */
    public static ApiRequest create(Context context, String requestUrl) {
        return new ApiRequest(context, requestUrl, CoreModel.getInstance().getComponent(AppInfoProvider.class));
    }

    public interface ArrayResultHandler {
        /**
         * Called when the request has returned.
         *
         * @param jsonArray The JSONArray, or null if it fails.
         */
        void onResult(boolean result, ApiRequest request, JSONArray jsonArray);
    }

    public interface ObjectResultHandler {
        void onResult(boolean result, ApiRequest request, JSONObject jsonObject);
    }

    public ApiRequest withStatusHandler(StatusHandler statusHandler) {
        this.statusHandler = statusHandler;
        return this;
    }

    public ApiRequest withPid() {
        this.includePid = true;
        return this;
    }

    public ApiRequest withRawBody(String body) {
        this.rawBody = body;
        return this;
    }

    /**
     * Set the content of the POST as JSON. If you call this, please set your method to POST.
     *
     * @return this
     */
    public ApiRequest asJson() {
        this.contentType = "application/json";
        return this;
    }

    /**
     * Set the content type as PNG. If you call this, please set your method to POST.
     *
     * @return this
     */
    public ApiRequest asPng() {
        this.contentType = "image/png";
        return this;
    }

    /**
     * Set the callback where the raw data will be delivered.
     *
     * @param callback Return the string response.
     */
    public ApiRequest withCallback(TripleCallback callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest withParams(Map<String, Object> params) {
        if (contentType == null) {
            contentType = "application/x-www-form-urlencoded";
        }
        // A null map is replaced by an empty one, so getParams and the body builders never see
        // null.
        this.params = params == null ? new HashMap<String, Object>() : params;
        return this;
    }

    /**
     * Set the cache key where the version will be stored. If the value is not null for the given
     * key, this value is added as a parameter automatically. If the response object contains a
     * version, it will attempt to store it.
     *
     * @param cacheKey A valid cache key to store the version (i.e. ini_version)
     */
    public ApiRequest withCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        // The stored version is read now, when the request is configured, not when it is sent.
        this.cachedVersion = PreferencesStore.getDefaultPreferences().getString(cacheKey, null);
        return this;
    }

    public ApiRequest delete() {
        method = "DELETE";
        return this;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (this.callback != null) {
            // A transport failure reports false with no body. The third argument is true here, as
            // in every other callback call in this class.
            this.callback.onResult(false, null, true);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int responseCode = response.code();
        // A status handler that returns true consumes the response. The response is closed and the
        // callback is skipped, so handlers installed by withArrayHandler or withObjectHandler
        // never run for that status.
        if (this.statusHandler != null && this.statusHandler.handle(responseCode)) {
            response.close();
            return;
        }

        boolean result = response.isSuccessful();
        // isSuccessful is true only for codes 200 to 299, so the timestamp is stored only for
        // those responses.
        if (result && AppUtil.hasText(this.timestampKey)) {
            PreferencesStore.getDefaultPreferences().putString(timestampKey, DateUtil.DateValue.now().toUtcString());
        }

        String responseBody = null;
        ResponseBody body = response.body();
        if (body != null) {
            try {
                // Reads the whole body into memory. An IllegalStateException is logged and leaves
                // the body null, but the callback is still called with the HTTP result.
                responseBody = body.string();
            } catch (IllegalStateException ex) {
                AppLog.warn(ApiRequest.class.getSimpleName(), UrisKt.toSafeString(uri) + ": " + ex.getMessage());
            }
        }

        if (this.callback != null) {
            this.callback.onResult(result, responseBody, true);
        }
    }

    /**
     * Switches this request to GET.
     *
     * @return This request
     */
    public ApiRequest get() {
        this.method = "GET";
        return this;
    }

    /**
     * Merges params into the given object and mutates it; a param overwrites an entry with the
     * same key. Any entry that JSONObject rejects is skipped without error.
     */
    protected final RequestBody buildJsonBody(Map<String, Object> params, JSONObject body) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                body.put(entry.getKey(), entry.getValue());
            } catch (JSONException jex) {
                // ignore this error
            }
        }
        return RequestBody.create(body.toString(), HttpClients.JSON_MEDIA_TYPE);
    }

    /**
     * Builds a multipart form. Params with null values are left out, and the rest are sent as
     * toString text, so {a=1, b=null} yields one part, a=1.
     */
    protected final RequestBody buildFormBody(Map<String, Object> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            builder.addFormDataPart(entry.getKey(), value.toString());
        }

        MultipartBody publicBody = builder.build();
        // The body is serialized into a buffer and rebuilt as a string body that keeps the
        // multipart content type and its boundary, which gives it a known length. If writing
        // fails, the method returns null.
        Buffer internalBuffer = new Buffer();
        try {
            publicBody.writeTo(internalBuffer);
        } catch (IOException e) {
            return null;
        }
        return RequestBody.create(internalBuffer.readUtf8(), publicBody.contentType());
    }

    protected Request buildRequest() {
        // expectJson is set only by withArrayHandler and withObjectHandler.
        if (expectJson) {
            this.headers.header("Accept", "application/json");
        }
        switch (method) {
            case "PUT":
            case "POST":
            case "PATCH":
            case "DELETE":
                // Assume a DELETE always has a body here
                RequestBody body = getBody();
                if (body == null) {
                    // OkHttp rejects PUT, POST and PATCH without a body, so an empty byte body is
                    // sent when getBody has nothing.
                    body = RequestBody.create(new byte[0]);
                }
                this.headers.method(method, body);
                break;
            case "GET":
            case "HEAD":
                // OkHttp rejects a body on GET and HEAD, so none is attached.
                this.headers.method(method, null);
                break;
            default:
                // execute catches this exception and reports it to the callback as a failure.
                throw new IllegalArgumentException("Unsupported HTTP method: " + method);
        }
        Uri uri = getUri();
        return this.headers.url(uri.toString()).build();
    }

    protected OkHttpClient getClient() {
        // The client is built on the first call with certificate pins, API headers and an HTTP
        // cache from the given context. Every later request reuses it, whatever context it was
        // created with.
        if (defaultClient == null) {
            defaultClient = new HttpClients.ClientBuilder()
                .withDefaultCertificatePins()
                .withApiHeaders(this.eventModel, true)
                .withHttpCache(context)
                .build();
        }
        return defaultClient;
    }

    /**
     * Precedence runs as follows: a body already set, then JSON content type, then form type, then
     * a file with a content type, then a raw body. For example, asPng().withFile(f) streams the
     * file as image/png, while withRawBody(s).asJson() takes the JSON branch and never uses s.
     */
    protected RequestBody getBody() {
        Map<String, Object> params = getParams();
        if (this.body == null) {
            if ("application/json".equals(this.contentType)) {
                JSONObject object = this.jsonBody == null ? new JSONObject() : this.jsonBody;
                this.body = buildJsonBody(params, object);
            } else if ("application/x-www-form-urlencoded".equals(this.contentType)) {
                this.body = buildFormBody(params);
            } else if (this.file != null && this.contentType != null) {
                MediaType mediaType = MediaType.parse(this.contentType);
                this.body = RequestBody.create(this.file, mediaType);
            } else if (this.rawBody != null) {
                MediaType mediaType = this.contentType != null ? MediaType.parse(this.contentType) : null;
                this.body = RequestBody.create(this.rawBody, mediaType);
            }
        }

        // Params with no recognized body setting are still sent as a form body. For example, a
        // POST using only withPid sends the pid this way.
        if (this.body == null && !params.isEmpty()) {
            this.body = buildFormBody(params);
        }

        return this.body;
    }

    /**
     * Build the map with all the params for the given request (e.g. token and version)
     */
    protected Map<String, Object> getParams() {
        // Each call puts the same values again, so calling this from both getBody and getUri
        // leaves the map unchanged.
        if (AppUtil.hasText(this.cachedVersion)) {
            this.params.put(this.versionKey, this.cachedVersion);
        }

        if (this.includePid) {
            this.params.put("pid", eventModel.getAppInfo().getPid());
        }

        return this.params;
    }

    public String getMethod() {
        return this.method;
    }

    public final void execute(OkHttpClient client) {
        try {
            // Any Throwable raised while building or enqueueing becomes a false callback,
            // including the IllegalStateException that AuthApiRequest throws for a missing token.
            // On success, the result arrives later on an OkHttp thread.
            Request request = buildRequest();
            Call call = client.newCall(request);
            call.enqueue(this);
        } catch (Throwable e) {
            AppLog.warn(ApiRequest.class.getSimpleName(), "Error creating request: " + UrisKt.toSafeString(uri));
            if (this.callback != null) {
                this.callback.onResult(false, null, true);
            }
        }
    }

    public void enqueue() {
        // run executes on the network executor, so building the request, including the file and
        // JSON bodies, happens off the caller's thread.
        BackgroundExecutor.getNetworkExecutor().execute(this);
    }

    public Uri getUri() {
        Uri.Builder uri = this.uri.buildUpon();
        // Only GET and DELETE put params in the query string. String.valueOf turns a null value
        // into the text "null". For example, a GET with cached version 7 gets ?version=7.
        if ("GET".equals(method) || "DELETE".equals(method)) {
            Map<String, Object> params = getParams();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                uri.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        return uri.build();
    }

    @Override
    public final void run() {
        // Subclasses can swap the client here; AuthApiRequest returns its token client when the
        // endpoint needs a token.
        OkHttpClient client = getClient();
        execute(client);
    }

    public ApiRequest withFile(File file) {
        this.file = file;
        return this;
    }

    public ApiRequest withHeader(String header, String value) {
        this.headers.header(header, value);
        return this;
    }

    public ApiRequest withJsonArray(JSONArray array) {
        // Sets the cached body directly, so getBody returns this array and ignores params, the
        // content type, files and raw bodies.
        this.body = RequestBody.create(array.toString(), HttpClients.JSON_MEDIA_TYPE);
        return this;
    }

    public ApiRequest withJsonObject(JSONObject object) {
        this.jsonBody = object;
        // getBody later merges params into this same object.
        this.contentType = "application/json";
        return this;
    }

    /**
     * Configure this API call to expect a JSON Array as the response.
     */
    public ApiRequest withArrayHandler(ArrayResultHandler handler) {
        this.expectJson = true;
        // Replaces any earlier callback; whichever of withCallback, withArrayHandler and
        // withObjectHandler is called last wins.
        this.callback = (result, responseBody, isHit) -> {
            handleArrayResponse(handler, result, responseBody, isHit);
        };
        return this;
    }

    /**
     * Configure this API call to expect a JSON Object as the response.
     */
    public ApiRequest withObjectHandler(ObjectResultHandler handler) {
        this.expectJson = true;
        this.callback = (result, responseBody, isHit) -> {
            handleObjectResponse(handler, result, responseBody, isHit);
        };
        return this;
    }

    /**
     * Specify the preference key where the date of the request will be stored.
     *
     * @param key A valid preference key, note that it is stored in UTC.
     * @return This request
     */
    public ApiRequest withTimestampKey(String key) {
        this.timestampKey = key;
        return this;
    }
}
