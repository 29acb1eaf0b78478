// Stand-in for the maker's framework class com.ei.webservice.WebService.
package com.ei.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ei.EIApplication;
import com.ei.utils.Log;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;

import org.xml.sax.InputSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP call through the app's OkHttp client. The URL is getBaseUrl() followed by the
 * constructor's parameters; the parameters added with addParameter go into the query string of a
 * GET and into a form body otherwise. The answer's body is handed to parseResponse on a worker
 * thread; the listeners are told on the main thread. No network gives a NetworkException, a server
 * that cannot be reached a ConnectionException, an HTTP error status or an unreadable answer a
 * WebServiceException.
 */
public abstract class WebService {
    public enum HTTP_METHOD { GET, POST, PUT, DELETE }

    private static final Executor WORKER = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected WebServiceListener wsListener;
    private final String parameters;
    private final boolean verbose;
    private final Map<String, String> requestParameters = new LinkedHashMap<>();
    private final List<WebServiceListener> listeners = new ArrayList<>();

    /**
     * @param parameters appended as is to getBaseUrl(), may be null
     * @param verbose    logs each request and its answer's status
     */
    public WebService(String parameters, WebServiceListener listener, boolean verbose) {
        this.parameters = parameters;
        this.wsListener = listener;
        this.verbose = verbose;
    }

    public abstract String getBaseUrl();

    /** Reads the answer; false when it holds nothing usable. */
    public abstract boolean parseResponse(InputSource inputSource) throws WebServiceException;

    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.GET;
    }

    /** False sends the request without the session cookies. */
    public boolean needsAuthentication() {
        return true;
    }

    public void addParameter(String name, String value) {
        requestParameters.put(name, value);
    }

    public void addParameter(String name, boolean value) {
        requestParameters.put(name, String.valueOf(value));
    }

    /** Also told of this call, after the constructor's listener. */
    public void addListener(WebServiceListener listener) {
        listeners.add(listener);
    }

    public void start() {
        final List<WebServiceListener> told = new ArrayList<>();
        if (wsListener != null) told.add(wsListener);
        told.addAll(listeners);
        // the listeners hear of the start before the call goes out, so that no answer can come before it
        MAIN.post(() -> {
            for (WebServiceListener listener : told) listener.onServiceStarted(this);
            WORKER.execute(() -> {
                WebServiceException error = null;
                try {
                    call();
                } catch (WebServiceException e) {
                    error = e;
                } catch (IOException e) {
                    error = new ConnectionException(e);
                }
                final WebServiceException failure = error;
                MAIN.post(() -> {
                    for (WebServiceListener listener : told) {
                        if (failure == null) listener.onServiceFinished(this);
                        else listener.onError(failure, this);
                    }
                });
            });
        });
    }

    private void call() throws WebServiceException, IOException {
        EIApplication application = EIApplication.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NetworkException("No network");
        }

        String url = getBaseUrl() + (parameters != null ? parameters : "");
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new WebServiceException("Malformed URL: " + url, 0);
        }
        Request.Builder request = new Request.Builder();
        HTTP_METHOD method = getHttpMethod();
        if (method == HTTP_METHOD.GET) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
                builder.addQueryParameter(parameter.getKey(), parameter.getValue());
            }
            request.url(builder.build()).get();
        } else {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
                body.add(parameter.getKey(), parameter.getValue() != null ? parameter.getValue() : "");
            }
            request.url(httpUrl).method(method.name(), body.build());
        }

        OkHttpClient client = application.getOkHttpClient();
        if (!needsAuthentication()) {
            client = client.newBuilder().cookieJar(CookieJar.NO_COOKIES).build();
        }
        Request built = request.build();
        try (Response response = client.newCall(built).execute()) {
            if (verbose) Log.v(built.method() + " " + built.url() + " -> " + response.code());
            if (!response.isSuccessful()) {
                // the server's message of an error answer {code, message}, else the status
                String message = "HTTP " + response.code();
                try {
                    message = new org.json.JSONObject(response.body().string()).optString("message", message);
                } catch (org.json.JSONException notJson) {
                    // an HTML or empty error page
                }
                throw new WebServiceException(message, response.code());
            }
            if (!parseResponse(new InputSource(response.body().charStream()))) {
                throw new WebServiceException("Unreadable answer from " + built.url(), response.code());
            }
        }
    }
}
