/*
 * Sends HTTP requests for the app over one shared DefaultHttpClient and keeps the WebView
 * CookieManager in step with it. post and post1 wrap a form POST in a Callable on a single-thread
 * executor, so those requests run one at a time in submit order. Every use of the client,
 * including the upload methods that run on other threads, happens inside synchronized(HTTPCLIENT).
 * createCookieSyncManager must run first, because the other cookie helpers and post read the
 * static managers it sets. After a request the client's cookie store is published to
 * MyCookieStore. On a 404 its cookies are copied into CookieManager under the SSO URL and the
 * request is sent once more. HttpMultipartPost uploads a file with a progress dialog and reports
 * the result through broadcast intents.
 */
package cn.daldevik.latte.sso;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.utils.CommonUtils;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {

    private static final String CHARSET = "utf-8";

    /**
     * Used only as the log tag and prefix for the upload's server response.
     */
    private static final String RETURN = "serverResponse";

    private static final String TAG = "uploadFile";
    private static final int TIME_OUT = 1000;
    public static final String SUCCESS = "1";

    public static final String FAILURE = "0";

    /**
     * Shared by post, post1 and the upload methods; each of them locks this instance around
     * execute so that only one request uses it at a time.
     */
    public static final DefaultHttpClient HTTPCLIENT = new DefaultHttpClient();

    /**
     * Null until createCookieSyncManager runs; sync and stopSync dereference it without a check.
     */
    private static CookieSyncManager cookieSyncManager;

    public static CookieManager cookieManager;

    /**
     * A single worker thread, so a queued post waits until every earlier post or post1 has
     * finished.
     */
    private final static ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Clears every cookie before syncing starts, so calling this again logs the WebView side out
     * of any session it held.
     */
    public static void createCookieSyncManager(Activity activity) {
        cookieSyncManager = CookieSyncManager.createInstance(activity);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieSyncManager.startSync();
    }

    public static void stopSync() {
        cookieSyncManager.stopSync();
    }

    /**
     * The only helper that tolerates a call made before createCookieSyncManager.
     */
    public static void removeCache() {
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
        }
    }

    public static void sync() {
        cookieSyncManager.sync();
    }

    public static String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    public static void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    /**
     * Returns at once with a Future; an exception thrown inside the request reaches the caller
     * from Future.get as an ExecutionException. The Cookie header is always AppConfig.CODE_COOKIE,
     * whatever CookieManager holds.
     */
    public static Future<HttpResponseWrapper> post1(final Context context, final String url, final String ssoUrl,
            final List<String[]> postParams) throws ClientProtocolException, IOException {

        Callable<HttpResponseWrapper> callable = new Callable<HttpResponseWrapper>() {

            @Override
            public HttpResponseWrapper call() throws Exception {
                // Flushes CookieManager before the request is built; it needs
                // createCookieSyncManager to have run.
                sync();
                HttpPost httpRequest = new HttpPost(url);
                httpRequest.setHeader("Cookie", ""+AppConfig.CODE_COOKIE);
                // The lock covers everything from building the body to reading the response, so an
                // upload on another thread cannot use the client in between.
                synchronized (HTTPCLIENT) {
                List<NameValuePair> params = null;
                // Each array becomes one form field, name from index 0 and value from index 1. For
                // example, [["phone","123"],["code","9"]] gives the body phone=123&code=9 in
                // UTF-8. Null arrays are skipped, and a null or empty list sends no body.
                if (postParams != null && !postParams.isEmpty()) {
                    params = new ArrayList<NameValuePair>();
                    for (String[] str : postParams) {
                        if (str != null && 1 <= postParams.size()) {
                            params.add(new BasicNameValuePair(str[0], str[1]));
                        }
                    }
                }

                if (params != null) {
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                }

                HttpResponse response = HTTPCLIENT.execute(httpRequest);
                // Publishes the client's current cookie store, so other code sees the cookies the
                // server just set.
                MyCookieStore.cookieStore = HTTPCLIENT.getCookieStore();
                HttpResponseWrapper result = new HttpResponseWrapper();
                StringBuilder resultContent = new StringBuilder();

                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader br = null;

                try {

                    int statusCode = response.getStatusLine().getStatusCode();

                    // A 302 restarts the program through CommonUtils, but this method still
                    // carries on: it reads the 302 body and returns it.
                    if (HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
                        CommonUtils.finishProgramRestart(context);

                    }

                    // 404 时把客户端的 cookie 同步到 ssoUrl 后重新请求
                    if (HttpStatus.SC_NOT_FOUND == statusCode) {
                        EntityUtils.consume(response.getEntity()); // frees the client's one connection for the retry
                        List<Cookie> cookies = HTTPCLIENT.getCookieStore().getCookies();
                        if (cookies != null && !cookies.isEmpty()) {
                            for (Cookie c : cookies) {
                                Log.d("HttpHandler", "add cookie to fix 404 p:" + c.getPath() + " n:" + c.getName());
                                setCookie(ssoUrl, c.getName() + "=" + c.getValue());
                            }

                            sync();
                        }
                        // The body is set again before the single retry. Whatever the retry
                        // returns is used, even if it is another 404.
                        if (params != null) {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        }
                        // The retry still sends CODE_COOKIE; the cookies just copied under ssoUrl
                        // only reach later post calls, which read that URL's cookie.
                        httpRequest.setHeader("Cookie", ""+AppConfig.CODE_COOKIE);
                        response = HTTPCLIENT.execute(httpRequest);
                    }

                    is = response.getEntity().getContent();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    String s;
                    while ((s = br.readLine()) != null) {
                        resultContent.append(s);
                    }
                    /* 得到服务器返回的状态码 */
                    statusCode = response.getStatusLine().getStatusCode();
                    result.setStatusCode(statusCode);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                }
                result.setContent(resultContent.toString());
                // 断开连接，释放资源
                httpRequest.abort();
                return result;
                }
            }
        };
        // Queues the request behind any earlier post or post1 on the single worker thread.
        return EXECUTOR.submit(callable);

    }

    /**
     * Works like post1, except that the Cookie header is whatever CookieManager holds for ssoUrl,
     * and that value is also recorded in AppConfig.LOGIN_COOKIE.
     */
    public static Future<HttpResponseWrapper> post(final Context context, final String url, final String ssoUrl,
            final List<String[]> postParams) throws ClientProtocolException, IOException {

        Callable<HttpResponseWrapper> callable = new Callable<HttpResponseWrapper>() {

            @Override
            public HttpResponseWrapper call() throws Exception {
                sync();
                HttpPost httpRequest = new HttpPost(url);
                // String concatenation turns a null cookie into the text "null" in the header.
                String cook = cookieManager.getCookie(ssoUrl);
                httpRequest.setHeader("Cookie", "" + cook);
                AppConfig.LOGIN_COOKIE = cook;
                synchronized (HTTPCLIENT) {
                
                List<NameValuePair> params = null;
                if (postParams != null && !postParams.isEmpty()) {
                    params = new ArrayList<NameValuePair>();
                    for (String[] str : postParams) {
                        if (str != null && 1 <= postParams.size()) {
                            params.add(new BasicNameValuePair(str[0], str[1]));
                        }
                    }
                }

                if (params != null) {
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                }
                
                HttpResponse response = HTTPCLIENT.execute(httpRequest);
                MyCookieStore.cookieStore = HTTPCLIENT.getCookieStore();
                HttpResponseWrapper result = new HttpResponseWrapper();
                StringBuilder resultContent = new StringBuilder();

                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader br = null;

                try {

                    int statusCode = response.getStatusLine().getStatusCode();

                    if (HttpStatus.SC_MOVED_TEMPORARILY == statusCode) {
                        CommonUtils.finishProgramRestart(context);

                    }

                    // 404 时把客户端的 cookie 同步到 ssoUrl 后重新请求
                    if (HttpStatus.SC_NOT_FOUND == statusCode) {
                        EntityUtils.consume(response.getEntity()); // frees the client's one connection for the retry
                        List<Cookie> cookies = HTTPCLIENT.getCookieStore().getCookies();
                        if (cookies != null && !cookies.isEmpty()) {
                            for (Cookie c : cookies) {
                                Log.d("HttpHandler", "add cookie to fix 404 p:" + c.getPath() + " n:" + c.getName());
                                setCookie(ssoUrl, c.getName() + "=" + c.getValue());
                            }

                            sync();
                        }
                        if (params != null) {
                            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        }
                        // The cookie is read again after the copy, so the retry carries the client
                        // cookies just added under ssoUrl; LOGIN_COOKIE is updated to match.
                        httpRequest.setHeader("Cookie", cookieManager.getCookie(ssoUrl));
                        AppConfig.LOGIN_COOKIE = cookieManager.getCookie(ssoUrl);
                        response = HTTPCLIENT.execute(httpRequest);
                    }

                    is = response.getEntity().getContent();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    String s;
                    while ((s = br.readLine()) != null) {
                        resultContent.append(s);
                    }
                    /* 得到服务器返回的状态码 */
                    statusCode = response.getStatusLine().getStatusCode();
                    result.setStatusCode(statusCode);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                }
                result.setContent(resultContent.toString());
                // 断开连接，释放资源
                httpRequest.abort();
                return result;
                }
            }
        };
        return EXECUTOR.submit(callable);

    }

    /**
     * Blocks the calling thread twice: first on an init POST with no body, then, only if that
     * returns 200, on a multipart upload of the image as the "pic" part. Failures are only
     * printed.
     */
    public static void uploadVideoImage2DS(Context context, String imageLocalUrl) {
        try {
            Future<HttpResponseWrapper> future = post(context, BaseRequest.UPLOADAPPINIT,
                    AppConfig.SSO_SYNC_COOKIE_URL, null);
            int statusCode = future.get().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                File f = new File(imageLocalUrl);
                HttpPost httpPost = new HttpPost(BaseRequest.UPLOADIMAGE);
                httpPost.setHeader("Cookie", cookieManager.getCookie(AppConfig.SSO_SYNC_COOKIE_URL));
                MultipartEntity reqEntity = new MultipartEntity();
                // If the file is missing, the multipart entity is sent with no parts.
                if (f.exists()) {
                    FileBody file = new FileBody(f);
                    reqEntity.addPart("pic", file);
                }
                httpPost.setEntity(reqEntity);

                synchronized (HTTPCLIENT) {
                    HttpResponse response = HTTPCLIENT.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String result = EntityUtils.toString(response.getEntity());
                        // The server's reply is only logged; nothing is returned to the caller.
                        httpPost.abort();
                        Log.d("test", result);
                    } else {
                        // Consuming the body releases the shared client's connection for the next
                        // request.
                        EntityUtils.consume(response.getEntity());
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread without the executor, but still locks HTTPCLIENT. Its cookie
     * comes from AppConfig.SSO_URL, whereas the other methods use SSO_SYNC_COOKIE_URL.
     */
    public static void doUploadFile(String url, File f, String category, String relativeid, String uuid,
            String clientFilename) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Cookie", cookieManager.getCookie(AppConfig.SSO_URL));
        MultipartEntity reqEntity = new MultipartEntity();
        if (f.exists()) {
            FileBody file = new FileBody(f);
            reqEntity.addPart("pic", file);
        }
        try {
            reqEntity.addPart("category", new StringBody(category));
            reqEntity.addPart("relativeId", new StringBody(relativeid));
            reqEntity.addPart("uuid", new StringBody(uuid));
            reqEntity.addPart("clientFilename", new StringBody(clientFilename));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        httpPost.setEntity(reqEntity);
        try {
            synchronized (HTTPCLIENT) {
                HttpResponse response = HTTPCLIENT.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(response.getEntity());
                    httpPost.abort();
                    Log.d("test", result);
                } else {
                    EntityUtils.consume(response.getEntity());
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件到服务器，并通过广播通知结果
     */
    @SuppressLint("NewApi")
    public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

        /**
         * Compared by exact match with the BaseRequest upload URLs to choose action and, through
         * that, the broadcast sent on success.
         */
        private String url;
        private Context context;
        private File files;
        private ProgressDialog pd;
        public String result;
        /**
         * Set from the entity's content length before execute, because the progress listener
         * divides by it while the body is being written.
         */
        private long totalSize;
        /**
         * One of the three upload kinds chosen in doInBackground, or empty for any other URL; in
         * that case onPostExecute sends no success broadcast and only dismisses the dialog.
         */
        private String action;
        /**
         * For video uploads, the first character of the file name, sent back as index_upload in
         * the success broadcast.
         */
        private char index;
        private String category;
        private String relativeid;
        private String uuid;
        private String clientFilename;

        private static final String STATUS = "回应状态码";
        private Handler handler;

        public HttpMultipartPost(Context context, File f, String url, String category, String relativeid, String uuid,
                String clientFilename) {
            this.context = context;
            this.files = f;
            this.url = url;
            this.category = category;
            this.relativeid = relativeid;
            this.uuid = uuid;
            this.clientFilename = clientFilename;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Uploading Picture...");
            pd.setCancelable(false);
            // The dialog is always created but shown only when category is empty and the URL is
            // not UPLOADIMAGE; progress updates still go to the hidden dialog.
            if ("".equals(category) && !url.equals(BaseRequest.UPLOADIMAGE)) {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            action = "";
            String RequestURL = url;
            String serverResponse = null;
            MultipartEntity reqEntity;
            HttpPost httpPost = new HttpPost(RequestURL);
            if (RequestURL.equals(BaseRequest.UPLOADM3U8)) {
                action = "upload_video";
                // For example, a file named "3_clip.ts" gives index '3'.
                index = files.getName().charAt(0);
            } else if (RequestURL.equals(BaseRequest.UPLOADIMAGE)) {
                action = "upload_pic";
            } else if (RequestURL.equals(BaseRequest.UPLOADUSERIMAGE)) {
                action = "upload_music_paper";
            }
            httpPost.setHeader("Cookie", cookieManager.getCookie(AppConfig.SSO_SYNC_COOKIE_URL));
            try {
                CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                        new CustomMultipartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                // Percentage of bytes written so far; 250 bytes of a 1000-byte
                                // body gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                // the parts go into the entity that reports its progress while it is sent
                reqEntity = multipartContent;

                if (files.exists()) {
                    Log.i(STATUS, "文件存在");
                    FileBody file = new FileBody(files);
                    reqEntity.addPart("fileData", file);
                }

                try {
                    Log.i(STATUS, "运行到这里category----------");
                    reqEntity.addPart("category", new StringBody(category));
                    reqEntity.addPart("relativeId", new StringBody(relativeid));
                    reqEntity.addPart("uuid", new StringBody(uuid));
                    reqEntity.addPart("clientFilename", new StringBody(clientFilename));
                    // FTApplication.pic selects the classFullName and preFileName pair; any value
                    // other than the three checked here gets the same pair as "update_data".
                    if ("upload_image_bf_video".equals(FTApplication.pic)) {
                        reqEntity.addPart("classFullName", new StringBody("cn.daldevik.ds.model.MtVideoOpus"));
                        reqEntity.addPart("preFileName", new StringBody("MTC"));
                    } else if ("update_data".equals(FTApplication.pic)) {
                        reqEntity.addPart("classFullName", new StringBody("cn.daldevik.ci.model.UserInfo"));
                        reqEntity.addPart("preFileName", new StringBody("IC"));
                    } else if ("upload_image_masker_video".equals(FTApplication.pic)) {
                        reqEntity.addPart("classFullName", new StringBody("cn.daldevik.ds.model.CvcOpus"));
                        reqEntity.addPart("preFileName", new StringBody("CVI"));
                    } else {
                        reqEntity.addPart("classFullName", new StringBody("cn.daldevik.ci.model.UserInfo"));
                        reqEntity.addPart("preFileName", new StringBody("IC"));
                    }

                    reqEntity.addPart("jsonStrValue", new StringBody(""));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                httpPost.setEntity(reqEntity);
                // Must be read after every part has been added and before execute, or the
                // percentages would be computed against a wrong total.
                totalSize = multipartContent.getContentLength();
                Log.i(STATUS, "运行到这里multipartContent----------");
                synchronized (HTTPCLIENT) {
                    HttpResponse response = HTTPCLIENT.execute(httpPost);
                    Log.i(STATUS, "状态码" + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        serverResponse = EntityUtils.toString(response.getEntity());
                        httpPost.abort();
                    } else {
                        EntityUtils.consume(response.getEntity());
                        // Only upload_fail is sent here; the null return then makes onPostExecute
                        // send upload_exception as well, so receivers get both.
                        Intent intent = new Intent("upload_fail");
                        context.sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or sending the request also returns null, so it is
                // followed by upload_exception.
                Intent intent = new Intent("upload_fail");
                context.sendBroadcast(intent);
            }
            Log.w(RETURN, RETURN + "：" + serverResponse);
            return serverResponse;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pd.setProgress((int) (progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed upload returns null, so this branch runs after every failure path in
            // doInBackground.
            if (StringUtil.empty(result)) {
                Intent intent = new Intent("upload_exception");
                context.sendBroadcast(intent);
                pd.dismiss();
            } else {
                if("upload_video".equals(action)){
                    try {
                        if(!StringUtil.empty(result)) {
                            // Only a "result" field equal to "Y" produces upload_video_ok. Any
                            // other value, or a reply that is not valid JSON, sends nothing.
                            String result1 = new JSONObject(result).getString("result");
                            if("Y".equals(result1)) {
                                Intent intent = new Intent("upload_video_ok");
                                intent.putExtra("index_upload", index+"");
                                context.sendBroadcast(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if("upload_pic".equals(action)){
                    JsonUtil util = new JsonUtil(result);
                    String outputFileName = null;
                    try {
                        outputFileName = util.getString("outputFileName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply without outputFileName is reported as upload_fail, not
                    // upload_exception.
                    if (outputFileName != null) {
                        Intent intent = new Intent("upload_pic_ok");
                        intent.putExtra("outputFileName", outputFileName);
                        context.sendBroadcast(intent);
                    } else {
                        context.sendBroadcast(new Intent("upload_fail"));
                    }
                }else if("upload_music_paper".equals(action)){
                    try {
                        if(!StringUtil.empty(result)) {
                            String result1 = new JSONObject(result).getString("result");
                            if ("Y".equals(result1)) {
                                Intent intent = new Intent("upload_music_paper_ok");
                                context.sendBroadcast(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pd.dismiss();
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    // 重写finalize()方法
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
