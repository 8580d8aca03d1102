/*
 * Lets the user give a recorded video a title and upload it, in three network stages that run one
 * after another. Submit sends an init request. On status 200 it uploads the cover image. When an
 * "upload_pic_ok" broadcast arrives, the handler builds the title and posts the video record. A
 * good reply is parsed, a thumbnail and the file size are saved, and a video row is inserted. A
 * background task then splits the local video and inserts one part row per piece before reopening
 * the upload list. Every failure dismisses the progress dialog and shows a toast.
 */
package cn.daldevik.latte.activity.myupload.record;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.db.UpLoadVideoFilesDB;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.UploadVideoFiles;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.VideoUtils;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@NavigationConfig(titleId = R.string.listMenu_8)
public class UploadVideoMaskerActivity extends BaseActivity {
    /**
     * The activity itself, kept so that inner callbacks can pass it to toasts and the database
     * singletons.
     */
    private Context context;
    /**
     * Created anew on each submit and null before the first one, which is why every dismiss checks
     * for null.
     */
    private ProgressDialog m_pDialog;
    private MyRB1 receiver1;
    private EditText et_title;
    private Button bt_submit;
    private Button bt_cancel;
    /**
     * Path of the recorded video, taken from the "localvideoUrl" extra; it is used for the
     * existence check, the size, the thumbnail and the splitting.
     */
    private String localvideoUr;
    /**
     * Cover image path; it is uploaded first, serves as the thumbnail fallback, and is deleted
     * once the thumbnail is saved.
     */
    private String picUrl;
    private ProgressBar pb1;
    private String mName = "";
    private String title_nameString;
    /**
     * Path returned by saveBitmap; it is stored in the video row and deleted again if splitting
     * fails.
     */
    private String imagerUrl;
    /**
     * These four fields and the two below are filled from the "object" of the add reply and shared
     * with the splitting task.
     */
    String category;
    String relativeId;
    String uuid;
    String clientFilename;
    private String createdBy;
    private String createdDate;
    /**
     * Three name/value pairs sent as the form body of the add request.
     */
    private ArrayList<String[]> parameters;
    /**
     * Set from the broadcast's "outputFileName" extra and sent as "opusCover".
     */
    private String videoImg;
    /**
     * -1 means no split has finished; the split result overwrites it, and onPostExecute treats -1
     * as failure.
     */
    private int count;
    /**
     * 更新视频兼初始化信息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; MyRB1 sends it after an "upload_pic_ok" broadcast.
            switch (msg.what) {
                case 1:
                    /*******************
                     * 添加视频到云服务器
                     ********************/
                    title_nameString = StringUtil.isNullWithTrim(et_title
                            .getText().toString()) ? mName : mName
                            + et_title.getText().toString();
                    uploadVideo2AS(title_nameString, localvideoUr, videoImg);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadvideo_masker);
        context = this;
        localvideoUr = getIntent().getStringExtra("localvideoUrl");
        picUrl = getIntent().getStringExtra("picUrl");
        // mName is overwritten here, so its "" default gives way to whatever the extra holds, null
        // included.
        mName = getIntent().getStringExtra("voice_name");
        // Reset so that an unsplit state is detectable later.
        count = -1;

        pb1 = (ProgressBar) findViewById(R.id.pb_show);
        et_title = (EditText) findViewById(R.id.et_title);

		/*
		 * 标题进行字数限定
		 */
        InputFilter[] ls = { new TitleLengthFilter(this, 10) };
        et_title.setFilters(ls);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);

        bt_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown before the request so that each later failure branch has
                // something to dismiss.
                showProgressDialog();
                try {
                    // The init request carries no parameters; HttpHandler.post returns a Future
                    // instead of blocking this click.
                    final Future<HttpResponseWrapper> future = HttpHandler.post(
                            UploadVideoMaskerActivity.this,
                            BaseRequest.UPLOADAPPINIT,
                            AppConfig.SSO_SYNC_COOKIE_URL, null);
                    // future.get() waits on a background thread until the init request
                    // completes. Any exception it raises gives status -1, which shows the
                    // network toast.
                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(Void... params) {
                            try {
                                return future.get().getStatusCode();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return -1;
                            }
                        }

                        @Override
                        protected void onPostExecute(Integer status) {
                            try {
                                if (status == 200) {
                                    /*****************************************
                                     * 开始上传图片到网元
                                     *****************************************/
                                    FTApplication.pic = "upload_image_masker_video";
                                    // Uploads the cover file as a multipart post; this click
                                    // handler does nothing further, and the flow resumes only when
                                    // MyRB1 receives "upload_pic_ok".
                                    HttpHandler hh = new HttpHandler();
                                    HttpHandler.HttpMultipartPost hd = hh.new HttpMultipartPost(
                                            UploadVideoMaskerActivity.this, new File(picUrl),
                                            BaseRequest.UPLOADIMAGE, "", "", "", "");

                                    hd.execute();
                                } else if (m_pDialog != null) {
                                    ToastMaster.popTextToast(context,
                                            "网络异常,上传失败");
                                    m_pDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (m_pDialog != null) {
                                    ToastMaster.popTextToast(context,
                                            "网络异常,上传失败");
                                    m_pDialog.dismiss();
                                }
                            }
                        }
                    }.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (m_pDialog != null) {
                        ToastMaster.popTextToast(context,
                                "网络异常,上传失败");
                        m_pDialog.dismiss();
                    }
                }

            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();

            }
        });
        // The receiver is registered here and unregistered in onDestroy, so the broadcasts that
        // drive the upload reach only a live activity.
        receiver1 = new MyRB1();
        IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
        filter.addAction("upload_pic_ok");
        filter.addAction("upload_fail");

        registerReceiver(receiver1, filter);

    }

    /**
     * showProgressDialog 显示提示
     */
    public void showProgressDialog() {
        m_pDialog = new ProgressDialog(this);
        // 点击进度对话框外的区域对话框不会消失
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // setCancelable(true) below lets the back key close the dialog while the upload keeps
        // running.
        m_pDialog.setMessage("上传准备中...");
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(false);
        m_pDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver1);
    }

    /**
     * uploadVideo2AS 上传视频方法
     */
    public void uploadVideo2AS(String videoName, String filePath, String videoImg) {
        // A missing file stops the flow with a toast and leaves the progress dialog showing.
        File file = new File(filePath);
        if (file.exists()) {

            // The order is title, cover, file path, and each value passes through switch_coding
            // first.
            parameters = new ArrayList<String[]>(3);
            String encoding = "utf-8";
            parameters.add(new String[]{"opusTitle",
                    switch_coding(videoName, encoding)});
            parameters.add(new String[]{"opusCover",
                    switch_coding(videoImg, encoding)});
            parameters.add(new String[]{"opusFile",
                    switch_coding(filePath, encoding)});

            // This anonymous subclass supplies the two result callbacks; execute(parameters) hands
            // the list over as params[0].
            new UploadVideoTask(
                    "http://upload.example/app/ct/cvc/cvcopus/add.do") {
                @Override
                public void doNOResult() {
                    // This runs on an error reply and also from the catch blocks below when
                    // storing fails, hiding pb1 and the dialog.
                    ToastMaster.popTextToast(
                            UploadVideoMaskerActivity.this,
                            "服务器远离地球了！");
                    pb1.setVisibility(View.GONE);
                    if (m_pDialog != null) {
                        m_pDialog.dismiss();
                    }
                }

                @Override
                public void CorrectResult(Object obj) {
                    HttpResponseWrapper result = (HttpResponseWrapper) obj;
                    String re = result.getContent();
                    // 视频添加成功
                    Log.i("Video_result", result.getContent());
                    // 获取对应视频信息 才进行相关入库操作
                    try {
                        // The reply must be JSON with an "object" holding six string fields; a
                        // missing key throws JSONException and leads to doNOResult.
                        JSONObject json = new JSONObject(re);
                        JSONObject json1 = json.getJSONObject("object");
                        if (json1 != null) {
                            category = json1.getString("category");
                            relativeId = json1.getString("relativeId");
                            uuid = json1.getString("uuid");
                            clientFilename = json1.getString("clientFilename");
                            createdBy = json1.getString("createdBy");
                            createdDate = json1.getString("createdDate");
                        }

                        // 入库
                        File inFile = new File(localvideoUr);
                        // The size is the available() count of a freshly opened stream, stored as
                        // a string in the last UploadVideos argument.
                        FileInputStream fis = null;
                        int fileSize = 0;
                        fis = new FileInputStream(inFile);
                        fileSize = fis.available();
                        fis.close();
                        // 另外加载一张图片缓存
                        Bitmap bitmap = ImageUtil
                                .createVideoThumbnail(localvideoUr);
                        if (bitmap == null) {
                            bitmap = ImageLoader.getInstance()
                                    .loadImageSync("file://" + picUrl);
                        }

                        // The cover file is deleted first, the thumbnail is saved as relativeId +
                        // ".jpg", and the bitmap is recycled because only the saved path is kept.
                        ImageUtil.deleteFile(picUrl);
                        imagerUrl = ImageUtil.saveBitmap(bitmap, relativeId
                                + ".jpg");
                        bitmap.recycle();
                        // 在切割完成上传前插入数据库,视频数据库
                        UpLoadVideosDB upLoadVideosDB = UpLoadVideosDB
                                .getInstance(context);

                        // relativeId is passed both first and ninth, and the two "0" strings are
                        // passed as given.
                        UploadVideos uploadVideo = new UploadVideos(
                                relativeId, videoName, imagerUrl, createdBy,
                                createdDate, "0", uuid, category, relativeId,
                                clientFilename, "0",
                                String.valueOf(fileSize));
                        upLoadVideosDB.insertone(uploadVideo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        doNOResult();
                        return;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        doNOResult();
                        return;
                    }
                    // Splitting runs only when the step above succeeded and the reply has
                    // non-blank content.
                    if (!StringUtil.isNullWithTrim(re)) {
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {

                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                try {
                                    // qiegeVideo returns the part count; with 3 parts, rows with
                                    // indexes "0", "1" and "2" are inserted, each with "0" as its
                                    // last value.
                                    count = VideoUtils.qiegeVideo(
                                            localvideoUr, relativeId);
                                    for (int i = 0; i < count; i++) {
                                        UploadVideoFiles entity = new UploadVideoFiles(
                                                relativeId, String.valueOf(i),
                                                "0");
                                        UpLoadVideoFilesDB
                                                .getInstance(context).insertone(
                                                entity);
                                    }
                                } catch (IOException e) {
                                    UpLoadVideosDB upLoadVideosDB = UpLoadVideosDB
                                            .getInstance(context);
                                    upLoadVideosDB.deleteForId(relativeId);
                                    ImageUtil.deleteFile(imagerUrl);
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                if (m_pDialog != null) {
                                    m_pDialog.dismiss();
                                }
                                // Only a changed count opens the upload list; otherwise the user
                                // stays here and sees a toast.
                                if (count != -1) {
                                    Intent intent = new Intent(
                                            UploadVideoMaskerActivity.this,
                                            MyUploadActivity.class);
                                    // Passes the same voice_name that came in, plus the fixed type
                                    // "CVVO".
                                    intent.putExtra("voice_type", "CVVO");
                                    intent.putExtra("voice_name", mName);
                                    // The existing MyUploadActivity is finished before a fresh one
                                    // is started, so only one stays on the stack.
                                    // MyUploadActivity.instance must be non-null here.
                                    MyUploadActivity.instance.finish();
                                    startActivity(intent);
                                    finish();

                                } else {
                                    ToastMaster.popTextToast(
                                            UploadVideoMaskerActivity.this,
                                            "文件切割异常");
                                }
                            }

                        }.execute();

                    }

                }
            }.execute(parameters);
        } else {
            ToastMaster.popTextToast(UploadVideoMaskerActivity.this, "文件不存在");
        }

    }

    /**
     * UploadVideoTask 视频上传
     *
     */
    public abstract class UploadVideoTask extends
            AsyncTask<List<String[]>, Void, HttpResponseWrapper> {
        String url;

        public UploadVideoTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpResponseWrapper doInBackground(
                List<String[]>... params) {
            // Only the first argument is used; with no arguments a null list is posted.
            List<String[]> strlist = null;
            HttpResponseWrapper result = null;
            try {
                // 参数赋值
                if (params != null && params.length > 0) {
                    strlist = params[0];
                }
                // 调用HTTP请求的处理类
                result = HttpHandler.post(
                        UploadVideoMaskerActivity.this, url,
                        AppConfig.SSO_SYNC_COOKIE_URL, strlist).get();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponseWrapper result) {
            super.onPostExecute(result);
            // A null result, null content or non-200 status all go to doNOResult, so CorrectResult
            // always gets a 200 reply with content.
            if (result == null || result.getContent() == null
                    || result.getStatusCode() != 200) {
                doNOResult();
            } else {
                CorrectResult(result);
            }
        }

        public abstract void CorrectResult(Object result);

        public abstract void doNOResult();
    }

    /**
     * 编码方法转换，用来对添加视频做特殊的编码，不要乱哟操作
     */
    public static String switch_coding(String origin, String coding) {
        String new_String = null;
        try {
            if (origin.getBytes() != null) {
                new_String = new String(origin.getBytes(), coding);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new_String;
    }

    /**
     * TitleLengthFilter 标题长度过滤器，用来限制标题字符长度
     *
     */
    public static class TitleLengthFilter extends InputFilter.LengthFilter {
        private Toast mtToast;
        private int mMax;

        public TitleLengthFilter(Context context, int max) {
            super(max);
            mMax = max;
            mtToast = ToastMaster.toastShort(context, "标题不能超过 " + mMax + "个字符");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // LengthFilter returns null when the input fits as it is; any non-null result means
            // the input was cut. With max 10, 9 characters present and 3 pasted, only 1 is kept
            // and the toast appears.
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);
            if (result != null) {
                mtToast.show();
            }
            return result;
        }
    }

    /**
     * MyRB1 接受更新UI的广播
     *
     */
    class MyRB1 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("upload_pic_ok".equals(intent.getAction())) {
                // videoImg is set before the message is sent, so the handler reads the new cover
                // name.
                videoImg = intent.getStringExtra("outputFileName");
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            } else if ("upload_fail".equals(intent.getAction())) {
                // The failure broadcast ends the flow the same way a non-200 init status does.
                ToastMaster.popTextToast(context,
                        "网络异常,上传失败");
                if (m_pDialog != null) {
                    m_pDialog.dismiss();
                }
            }
        }

    }
}
