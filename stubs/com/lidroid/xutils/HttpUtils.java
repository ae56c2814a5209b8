/*
 * Stand-in for xUtils 2's HttpUtils (not served by Maven Central): only the members the app calls.
 * It hands each request on to OkHttp and answers the callback on the main thread. It keeps no
 * answer cache: the cache expiry is taken and every request goes to the server.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient base = new OkHttpClient();

    private final int timeout;
    private long expiry = 0;
    private int retryCount = 3;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
        this.expiry = expiryMs;
        return this;
    }

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final boolean get = method == HttpRequest.HttpMethod.GET;
        Request.Builder b = new Request.Builder().url(url);
        if (params != null) {
            for (String[] h : params.getHeaders()) b.addHeader(h[0], h[1]);
        }
        if (get) {
            b.get();
        } else {
            String type = params == null || params.getContentType() == null ? "application/x-www-form-urlencoded" : params.getContentType();
            b.method(method.name(), RequestBody.create(MediaType.parse(type), params == null ? "" : params.formBody()));
        }
        OkHttpClient client = base.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).retryOnConnectionFailure(retryCount > 0).build();
        client.newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    public void run() {
                        callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                if (code >= 300) {
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(new HttpException(code, body), body);
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    public void run() {
                        callBack.onSuccess(new ResponseInfo<String>(body));
                    }
                });
            }
        });
    }
}
