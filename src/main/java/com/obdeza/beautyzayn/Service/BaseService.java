package com.obdeza.beautyzayn.Service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.lang.reflect.Type;
import java.util.function.Consumer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Shared HTTP plumbing of the service clients. GETs block and return the reply parsed with Gson;
 * POSTs send the data as JSON and report through the caller's handler.
 */
public class BaseService {
    private static final String CONTENT_TYPE = "application/json";

    protected String getAbsoluteUrl(String baseUrl, String relativeUrl) {
        return baseUrl + relativeUrl;
    }

    /**
     * Runs on the caller's thread. The URL is sent as given, since callers encode their own values.
     * A reply of "null" gives null; a connection failure is thrown again as it came
     * (HttpHostConnectException), an HTTP error as an Exception.
     */
    protected Object get(String url, Type type, RequestParams params) throws Exception {
        SyncHttpClient client = new SyncHttpClient();
        client.setURLEncodingEnabled(false);
        String body = await(url, handler -> client.get(url, params, handler));
        return Toolbox.getGson().fromJson(body, type);
    }

    /**
     * Returns at once; the reply reaches callBack later, on a background thread.
     */
    protected void post(String url, Object data, JsonHttpResponseHandler callBack) throws Exception {
        new AsyncHttpClient().post(null, url, toJsonEntity(data), CONTENT_TYPE, callBack);
    }

    /**
     * A POST that waits for the reply and returns its body, for callers that need the answer
     * before they go on.
     */
    protected String postForBody(String url, Object data) throws Exception {
        StringEntity entity = toJsonEntity(data);
        return await(url, handler -> new SyncHttpClient().post(null, url, entity, CONTENT_TYPE, handler));
    }

    /**
     * Sends the form (a file upload) and waits for the reply's body.
     */
    protected String postForBody(String url, RequestParams params) throws Exception {
        return await(url, handler -> new SyncHttpClient().post(url, params, handler));
    }

    private StringEntity toJsonEntity(Object data) {
        return new StringEntity(data == null ? "" : Toolbox.getGson().toJson(data), "UTF-8");
    }

    private String await(String url, Consumer<TextHttpResponseHandler> request) throws Exception {
        String[] body = new String[1];
        Throwable[] error = new Throwable[1];
        request.accept(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                body[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                error[0] = throwable != null ? throwable : new Exception("HTTP " + statusCode + " " + url);
            }
        });
        if (error[0] instanceof Exception)
            throw (Exception) error[0];
        if (error[0] != null)
            throw new Exception(error[0]);
        return body[0];
    }
}
