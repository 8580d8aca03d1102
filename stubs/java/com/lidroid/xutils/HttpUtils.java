// Stand-in for xUtils 2's HttpUtils (not served by any registry here).
// It sends each request with Apache HttpClient on a background thread, with the cookie store the
// caller configures, and calls the RequestCallBack back on the main thread. Every host name the app
// uses is the one backend here (stubs/hosts), so the store's cookies go to each of them.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15 * 1000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final DefaultHttpClient client = new DefaultHttpClient();
    private final HttpContext httpContext = new BasicHttpContext();

    public HttpUtils() {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
    }

    /** Later requests send and keep their cookies in this store; null goes back to the client's own. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        postStart(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequestBase request = buildRequest(method, url, params);
                CookieStore store = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);
                // Adds every cookie in the store to every request whatever its domain or path,
                // unlike xUtils, which leaves the store to HttpClient, and HttpClient sends only
                // the cookies that match the request.
                for (Cookie cookie : store == null ? new ArrayList<Cookie>() : store.getCookies()) {
                    request.addHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
                }
                try {
                    HttpResponse response = client.execute(request, httpContext);
                    int status = response.getStatusLine().getStatusCode();
                    String body = response.getEntity() == null ? null
                            : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status < 300) {
                        postSuccess(callBack, new ResponseInfo<String>(body));
                    } else {
                        String reason = response.getStatusLine().getReasonPhrase();
                        postFailure(callBack, new HttpException(status, reason), reason);
                    }
                } catch (Exception e) {
                    postFailure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /**
     * Downloads url into target. With autoResume a partial file is continued with a Range request;
     * a server that has nothing more to send makes it fail with "maybe the file has downloaded
     * completely". autoRename is accepted for the callers' sake: the target name is always kept.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         boolean autoRename, final RequestCallBack<File> callBack) {
        postStart(callBack);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                long existing = autoResume && file.exists() ? file.length() : 0;
                HttpGet get = new HttpGet(url);
                if (existing > 0) {
                    get.setHeader("Range", "bytes=" + existing + "-");
                }
                try {
                    HttpResponse response = client.execute(get, httpContext);
                    int status = response.getStatusLine().getStatusCode();
                    if (status == 416) {
                        EntityUtils.consumeQuietly(response.getEntity());
                        String msg = "maybe the file has downloaded completely";
                        postFailure(callBack, new HttpException(status, msg), msg);
                        return;
                    }
                    if (status >= 300) {
                        EntityUtils.consumeQuietly(response.getEntity());
                        String reason = response.getStatusLine().getReasonPhrase();
                        postFailure(callBack, new HttpException(status, reason), reason);
                        return;
                    }
                    boolean append = status == 206;
                    long current = append ? existing : 0;
                    HttpEntity entity = response.getEntity();
                    long total = current + entity.getContentLength();
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = entity.getContent();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            postLoading(callBack, total, current);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    postSuccess(callBack, new ResponseInfo<File>(file));
                } catch (Exception e) {
                    postFailure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private static HttpRequestBase buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params) {
        String target = params == null ? url : params.appendQuery(url);
        if (method == HttpRequest.HttpMethod.GET) {
            return new HttpGet(target);
        }
        HttpPost post = new HttpPost(target);
        HttpEntity entity = params == null ? null : params.getEntity();
        if (entity != null) {
            post.setEntity(entity);
        }
        return post;
    }

    private static <T> void postStart(final RequestCallBack<T> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private static <T> void postLoading(final RequestCallBack<T> callBack, final long total, final long current) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static <T> void postSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
