/*
 * Stand-in for the company's ad/user SDK server client (vip.qfq.sdk.ad.inner.QfqInnerApiManager, not served):
 * real HTTP to baseUrl + path with the params signed by QfqInnerEventUtil.sign. GET sends them as a URL-encoded
 * query, POST as a JSON body. The reply is parsed as a JSON object; results and errors (HTTP status, IO, parse)
 * reach the listener on the main thread.
 */
package vip.qfq.sdk.ad.inner;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QfqInnerApiManager extends QfqSdkInnerApi {
    private static final QfqInnerApiManager INSTANCE = new QfqInnerApiManager();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "qfq-http");
        thread.setDaemon(true);
        return thread;
    });

    public interface QfqRespListener {
        void onErrorResponse(String message);

        void onResponse(JSONObject response);
    }

    public static QfqInnerApiManager getInstance() {
        return INSTANCE;
    }

    private QfqInnerApiManager() {
    }

    public void getQfqDataWithPath(String baseUrl, String path, JSONObject params, QfqRespListener listener) {
        request(false, baseUrl, path, params, listener);
    }

    @Override
    public void postQfqDataWithPath(String baseUrl, String path, JSONObject params, QfqRespListener listener) {
        request(true, baseUrl, path, params, listener);
    }

    /**
     * The stand-in has no exit ad: leaving is always allowed.
     */
    public void closeApp(final QfqNativeEvent.IQfqResUseListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::success);
    }

    private void request(final boolean post, final String baseUrl, final String path, JSONObject params, final QfqRespListener listener) {
        final String signed = QfqInnerEventUtil.sign(params == null ? "{}" : params.toString());
        EXECUTOR.execute(() -> {
            JSONObject response = null;
            String error = null;
            HttpURLConnection connection = null;
            try {
                String url = baseUrl + path;
                if (!post) {
                    url += (url.contains("?") ? "&" : "?") + toQuery(new JSONObject(signed));
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (post) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(signed.getBytes("UTF-8"));
                    }
                }
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code);
                }
                response = new JSONObject(read(connection.getInputStream()));
            } catch (Exception e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            final JSONObject result = response;
            final String message = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    listener.onResponse(result);
                } else {
                    listener.onErrorResponse(message);
                }
            });
        });
    }

    private static String toQuery(JSONObject params) throws IOException {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
