/*
 * Holds the client credentials and settings and sends OAuth requests through a pluggable HTTP
 * client. The constructor picks the client once. execute and executeAsync then choose how to send
 * each request's body from what the OAuthRequest carries, while subclasses build the requests and
 * parse the responses. close releases the client when the service is finished.
 */
package oauth2;

import com.github.scribejava.core.httpclient.jdk.JDKHttpClient;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClientConfig;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import oi.HttpClientFactory;
import oi.HttpConfig;
import oi.OAuthHttpClient;

import app.oauth2.OAuthRequest;
import app.oauth2.Response;
import app.oauth2.TokenCallback;

/**
 * Executes the HTTP requests of the OAuth workflow.
 */
public abstract class OAuthServiceBuilder implements Closeable {

  private final String apiKey;
  private final String apiSecret;
  private final String callback;
  private final String scope;
  private final String userAgent;
  /**
   * Never reassigned after construction and used by every request this service sends.
   */
  private final OAuthHttpClient httpClient;

  public OAuthServiceBuilder(String apiKey, String apiSecret,
      String callback, String scope, String userAgent,
      HttpConfig httpClientConfig, OAuthHttpClient httpClient) {
    this.apiKey = apiKey;
    this.apiSecret = apiSecret;
    this.callback = callback;
    this.scope = scope;
    this.userAgent = userAgent;

    // An explicit client wins; with only a config, a client is looked up through ServiceLoader;
    // with neither, the JDK client with its default config is used.
    if (httpClientConfig != null || httpClient != null) {
      this.httpClient = httpClient == null
          ? loadHttpClient(httpClientConfig)
          : httpClient;
    } else {
      this.httpClient = new JDKHttpClient(JDKHttpClientConfig.defaultConfig());
    }
  }

  private static OAuthHttpClient loadHttpClient(HttpConfig httpClientConfig) {
    // Factories are tried in ServiceLoader order and the first non-null client is used; if no
    // factory returns one, the result is null.
    for (HttpClientFactory httpClientFactory : ServiceLoader.load(HttpClientFactory.class)) {
      final OAuthHttpClient httpClient = httpClientFactory.createClient(httpClientConfig);
      if (httpClient != null) {
        return httpClient;
      }
    }
    return null;
  }

  public <R> Future<R> executeAsync(OAuthRequest request,
      TokenCallback<R> callback, OAuthRequest.ResponseParser<R> responseParser) {
    // Body choice order: a file first, then a string body, otherwise bytes, which may be null.
    final File inputFile = request.getFile();
    if (inputFile != null) {
      return httpClient.executeAsyncWithFile(userAgent, request.getHeaders(), request.getConfig(), request.getQueryUrl(),
          inputFile, callback, responseParser);
    } else if (request.getBodyString() != null) {
      return httpClient.executeAsyncWithString(userAgent, request.getHeaders(), request.getConfig(), request.getQueryUrl(),
          request.getBodyString(), callback, responseParser);
    } else {
      return httpClient.executeAsyncWithBytes(userAgent, request.getHeaders(), request.getConfig(), request.getQueryUrl(),
          request.getBodyBytes(), callback, responseParser);
    }
  }

  /**
   * This method blocks until the request is complete.
   */
  public Response execute(OAuthRequest request)
      throws InterruptedException, ExecutionException, IOException {
    final File inputFile = request.getFile();
    if (inputFile != null) {
      return httpClient.executeWithFile(userAgent, request.getHeaders(), request.getConfig(), request.getQueryUrl(),
          inputFile);
    } else if (request.getBodyString() != null) {
      return httpClient.executeWithString(userAgent, request.getHeaders(), request.getConfig(), request.getQueryUrl(),
          request.getBodyString());
    } else if (request.getVerb() != null && request.getBodyBytes() == null) {
      return httpClient.executeWithVerb(userAgent, request.getHeaders(), request.getConfig(), request.getQueryUrl(),
          request.getVerb());
    } else {
      return httpClient.executeWithBytes(userAgent, request.getHeaders(), request.getConfig(), request.getQueryUrl(),
          request.getBodyBytes());
    }
  }

  /**
   * Close underlying HTTP client (if needed)
   *
   * @throws IOException if there's an error closing the client
   */
  @Override
  public void close() throws IOException {
    // Closes whichever client the constructor chose, including the default JDK client.
    httpClient.close();
  }

  /**
   * Returns the API Key (also known as Consumer Key)
   *
   * @return the API Key
   */
  public String getApiKey() {
    return apiKey;
  }

  /**
   * Returns the API Secret (also known as Consumer Secret)
   *
   * @return the API Secret
   */
  public String getApiSecret() {
    return apiSecret;
  }

  /**
   * Returns the callback URL.
   *
   * @return the callback URL
   */
  public String getCallback() {
    return callback;
  }

  /**
   * Returns the OAuth scope
   *
   * @return optional String scope
   */
  public String getScope() {
    return scope;
  }
}
