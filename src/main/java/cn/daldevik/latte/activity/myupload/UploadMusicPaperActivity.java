/*
 * Builds a music-score upload from a piece name, a composer, a category and one or more chapters,
 * where each chapter is a title plus a grid of pictures taken by the camera or picked from the
 * gallery. Picture rows live in PicDB, keyed by a per-screen chapter id. Camera shots are also
 * gathered into the application's map_paths, and the upload form is built from that map. The last
 * grid tap sets curYuezhang, curEtTitle and adaptertwo, and the camera result reads all three. An
 * upload needs every chapter to hold a picture and every text field to be filled. It sends an init
 * request, then posts the chapter and file fields; the reply's upload entries are paired by
 * position with the local paths, queued on the application, and the screen hands over to
 * MyUploadActivity.
 */
package cn.daldevik.latte.activity.myupload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.myupload.pic.Bimp;
import cn.daldevik.latte.activity.myupload.pic.PhotoActivity;
import cn.daldevik.latte.activity.myupload.pic.TestPicActivity;
import cn.daldevik.latte.entity.MusicPaperChapters;
import cn.daldevik.latte.entity.MusicPaperFiles;
import cn.daldevik.latte.entity.UploadData;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaper;
import cn.daldevik.latte.local.ImageSize;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传音谱页面 ..
 */
@NavigationConfig(titleId = R.string.upload_yuepu)
public class UploadMusicPaperActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_upload;
    private final int UPLOAD_YUEPU = 88;
    private EditText tv_composer, tv_musicpapername;
    private TextView tv_qupu_type;
    private Button btn_add;
    private View popup_view;
    private PopupWindow pop;
    private DisplayImageOptions options;
    private int click_sign = 0;                                                      // 记录选中的乐谱类型
    private MusicPaper yuepu = new MusicPaper();
    private MyGridView noScrollgridview;
    private GridAdapter adapter;
    /**
     * Chapter keys copied from map_paths in its iteration order at each upload. Index i of this
     * list is the chapter numbered i in the form field names.
     */
    @SuppressWarnings("deprecation")
    private List<String> keys;

    /**
     * Picture rows, each holding a chapter id and an image path. The grid adapters, the chapter
     * checks and the camera result all query it by chapter id.
     */
    private PicDB db;
    /**
     * Request code for the camera. onActivityResult handles only this code, so results sent back
     * under any other code, such as 102 from the picture viewer, are not read here.
     */
    private static final int TAKE_PICTURE = 0x000000;
    private LinearLayout layout_add;
    private EditText et_yzone;
    private LinearLayout layout_inputtitle;
    private ArrayList<String[]> parameters;
    /**
     * Rebuilt on each upload as one flat list of every chapter's pictures, in the same order as
     * the file fields of the form. The reply entries are matched to it by position.
     */
    private List<String> paths;//得到选择的路径
    private List<MusicPaperChapters> list = new ArrayList<MusicPaperChapters>();
    List<MusicPaperFiles> listfile = new ArrayList<MusicPaperFiles>();
    private TextView tv_finish;
    private FTApplication myapp;
    private MyGridView newgridview;
    private ImageView iv_himg;
    private TextView tv_bianji;
    /**
     * Adapter of the chapter grid tapped last. It is null until the first tap, and only this grid
     * is redrawn by the camera result and by onRestart.
     */
    private GridAdapter adaptertwo;
    private ImageSize isImageSize;
    private LinearLayout layout_type;
    private int count;
    /**
     * File path chosen for the latest camera request. It is set before the camera starts and read
     * back in onActivityResult, because the result intent is not used for it.
     */
    private String path = "";
    private int yuezCount = 100;
    /**
     * Last chapter id handed out. Starting at -1 makes addView give ids "0", "1", "2" and so on
     * within one screen.
     */
    private int yuezhangNum = -1;
    /**
     * Chapter id and title from the last grid tap. A camera result is filed under them, so a photo
     * belongs to whichever chapter was tapped just before the camera opened.
     */
    private String curYuezhang = null, curEtTitle = null;
    /**
     * Every chapter id added, in order. The upload and add checks compare its size with the number
     * of ids that have at least one picture row.
     */
    private List<String> yuezhangList = new ArrayList<String>();
    private HttpHandler handler;
    private Future<HttpResponseWrapper> future;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.myupload_upyuepu);
        myapp = (FTApplication) getApplication();
        configOptions();
        db = PicDB.getInstance(this);
        // Picture rows are keyed by chapter id, and ids restart at "0" for every new screen.
        // Clearing the table and the chapters here keeps those of an earlier session (a draft
        // left with back) out of the new grids and the next upload.
        db.deleteData();
        myapp.map_paths.clear();
        handler = new HttpHandler();
        initView();
        initPopupWindowView();

    }

    /**
     * 初始化ImageLoader的配置项
     */
    private void configOptions() {
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defeat_bg) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.defeat_bg)// 设置图片Uri为空或是错误的时候显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.defeat_bg) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片以如何的编码方式显示
                .build();
    }

    /**
     * Binds the views and routes clicks from the upload button, the add-chapter button, the
     * category row and the et_yzone finish and edit pair to onClick.
     */
    public void initView() {
        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
        layout_add = (LinearLayout) findViewById(R.id.layout_add);
        et_yzone = (EditText) findViewById(R.id.et_yzone);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_musicpapername = (EditText) findViewById(R.id.tv_musicpapername);
        tv_composer = (EditText) findViewById(R.id.tv_composer);
        tv_bianji = (TextView) findViewById(R.id.tv_bianji);

        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        tv_finish.setOnClickListener(this);
        tv_bianji.setOnClickListener(this);
        layout_inputtitle = (LinearLayout) findViewById(R.id.layout_inputtitle);

        tv_qupu_type = (TextView) findViewById(R.id.tv_musicpaper_type);
        layout_type = (LinearLayout) findViewById(R.id.layout_type);
        layout_type.setOnClickListener(this);

    }

    /**
     * Builds the add form from map_paths and runs the two-step upload. It starts AsyncTasks, so it
     * has to be called on the main thread; onClick does that after its checks pass.
     */
    public void uploadVideo2AS(String composer, String opernCategory,
                               String opernName) {
        // The keys are copied first so that index i names the same chapter in every field below. i
        // is a position in iteration order, not the chapter id.
        keys = new ArrayList<String>();
        for (Iterator<Map.Entry<String, Map<String, Object>>> it = myapp.map_paths
                .entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Map<String, Object>> e = it.next();
            keys.add(e.getKey());
        }
        Map<String, Object> maps;
        // This local list, not the field of the same name, is the one the task sends.
        List<String[]> parameters = new ArrayList<String[]>();
        String encoding = "utf-8";
        // The three piece fields come first in the form. Each goes through switch_coding with
        // UTF-8.
        parameters.add(new String[]{"composer",
                switch_coding(composer, encoding)});
        parameters.add(new String[]{"opernCategory",
                switch_coding(opernCategory, encoding)});
        parameters.add(new String[]{"opernName",
                switch_coding(opernName, encoding)});

        // Example: chapter A with 2 pictures and chapter B with 1 give the 3 piece fields, then 1
        // + 2×3 fields for A and 1 + 1×3 for B, 14 fields in all, with paths [A0, A1, B0].
        paths = new ArrayList<String>();
        for (int i = 0; i < myapp.map_paths.size(); i++) {
            maps = myapp.map_paths.get(keys.get(i));
            // Entries put by onActivityResult hold "title" as a String and "path" as a List of
            // file paths. An entry of any other shape fails this cast.
            List<String> lists = (List<String>) maps.get("path");

            parameters
                    .add(new String[]{"musicPaperChapters[" + i + "].scoreName",
                            (String) maps.get("title")});

            // For each picture j, the serial number and the client file name are both j, and the
            // file name is 曲谱j.jpg. paths gets that picture's file at the same running position,
            // so file entry k of the form matches paths[k].
            for (int j = 0; j < lists.size(); j++) {
                parameters
                        .add(new String[]{
                                "musicPaperChapters[" + i + "].musicPaperFiles["
                                        + j + "].seialNumber", "" + j});
                parameters.add(new String[]{
                        "musicPaperChapters[" + i + "].musicPaperFiles[" + j
                                + "].opernFileName", "曲谱" + j + ".jpg"});

                parameters
                        .add(new String[]{
                                "musicPaperChapters[" + i + "].musicPaperFiles["
                                        + j
                                        + "].uploadValidate.clientFilename", "" + j});
                paths.add(lists.get(j));
            }
        }

        // The init request carries no form fields; the chapter upload starts only when it answers
        // 200, and a background task waits for that answer. Any other status, or an exception
        // from the request, ends here with no upload and a short message.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... none) {
                try {
                    // The future is kept in a field. get() blocks this worker thread, not the main
                    // thread, until the init answer arrives.
                    future = HttpHandler.post(UploadMusicPaperActivity.this, BaseRequest.UPLOADAPPINIT,
                            AppConfig.SSO_SYNC_COOKIE_URL, null);
                    return future.get().getStatusCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                // status is checked for null before it is unboxed and compared. Null means the
                // init request threw.
                if (status != null && status == 200) {
                    UploadVideoTask task = new UploadVideoTask(
                            "http://api.musicapp.example/app/mp/musicpaper/add.do", paths) {
                        private Intent intent;
                        private FTApplication app;

                        @Override
                        public void doNOResult() {
                            // 服务器没有返回结果
                            ToastMaster.popTextToast(UploadMusicPaperActivity.this,
                                    "服务器远离地球了！");
                        }

                        @Override
                        public void CorrectResult(Object obj) {
                            // 返回正确的结果，把每个文件的上传信息加入上传队列
                            HttpResponseWrapper result = (HttpResponseWrapper) obj;
                            String re = result.getContent();
                            Log.i("Video_result", result.getContent());
                            try {
                                // A JSONException leaves this screen open. Entries are added to
                                // uploadLists only after the whole reply has been read.
                                JSONObject json_re = new JSONObject(re);
                                JSONArray json_body = json_re
                                        .getJSONArray("musicPaperChapters");
                                int k = 0;
                                List<UploadData> queued = new ArrayList<UploadData>();
                                // The reply is read chapter by chapter and file by file with one
                                // running index k. The k-th uploadValidate is paired with
                                // paths[k], which holds only if the reply lists files in the order
                                // and number they were sent. Example: reply chapters with 2 and 1
                                // files take paths 0 and 1, then 2.
                                for (int i = 0; i < json_body.length(); i++) {
                                    if (json_body.getJSONObject(i).getJSONArray(
                                            "musicPaperFiles") instanceof JSONArray) {
                                        JSONArray json_files = json_body
                                                .getJSONObject(i).getJSONArray(
                                                        "musicPaperFiles");
                                        for (int j = 0; j < json_files.length(); j++) {
                                            // getString throws JSONException when category,
                                            // relativeId, uuid or clientFilename is missing, and
                                            // that ends the whole parse.
                                            JSONObject json_upload = (JSONObject) json_files
                                                    .getJSONObject(j).get(
                                                            "uploadValidate");
                                            UploadData upload = new UploadData();
                                            upload.category = json_upload
                                                    .getString("category");
                                            upload.relativeId = json_upload
                                                    .getString("relativeId");
                                            upload.uuid = json_upload
                                                    .getString("uuid");
                                            upload.clientFilename = json_upload
                                                    .getString("clientFilename");
                                            upload.path = this.path.get(k++);
                                            // app is set inside the loop. queued stays empty when
                                            // no file was read, so the loop below never reads app
                                            // unset.
                                            app = (FTApplication) getApplication();
                                            queued.add(upload);
                                        }
                                    }
                                }

                                for (UploadData queuedUpload : queued) {
                                    app.uploadLists.add(queuedUpload);
                                }

                                // The running MyUploadActivity, reached through its static
                                // instance, is finished, and a new one is started with the flag
                                // set. This screen then closes.
                                intent = new Intent(UploadMusicPaperActivity.this,
                                        MyUploadActivity.class);
                                intent.putExtra("is4UPloadMusicPaperActivity", true);
                                MyUploadActivity.instance.finish();
                                UploadMusicPaperActivity.this.startActivity(intent);
                                UploadMusicPaperActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastMaster.popTextToast(UploadMusicPaperActivity.this,
                                        "服务器远离地球了！");
                            }
                        }
                    };

                    // parameters is passed as the single varargs element that doInBackground reads
                    // as params[0].
                    task.execute(parameters);
                } else {
                    ToastMaster.popTextToast(UploadMusicPaperActivity.this, "服务器远离地球了！");
                }
            }
        }.execute();
    }

    /**
     * Only forwards to uploadVideo2AS. onClick calls it once the chapter and field checks have
     * passed.
     */
    public void getSData(String composer, String opernCategory,
                         String opernName) {
        uploadVideo2AS(composer, opernCategory, opernName);
    }

    /**
     * 把json转成java对象 参数：json ，要转成的POJO
     */
    @SuppressWarnings("deprecation")
    private Object fromJsonToJava(JSONObject json, Class pojo) throws Exception {
        Field[] fields = pojo.getDeclaredFields();
        Object obj = pojo.newInstance();
        for (Field field : fields) {
            field.setAccessible(true);
            String name = field.getName();
            try {
                json.get(name);
            } catch (Exception ex) {
                // 如果json里没有这个字段 continue
                continue;
            }
            // 判空
            if (json.get(name) == null || " ".equals(json.getString(name))) {
                continue;
            } else {
                if (field.getType().equals(java.lang.Long.class)
                        || field.getType().equals(long.class)) {
                    field.set(obj, Long.parseLong(json.getString(name)));
                } else if (field.getType().equals(java.lang.String.class)) {
                    field.set(obj, json.getString(name));
                } else if (field.getType().equals(java.lang.Double.class)
                        || field.getType().equals(double.class)) {
                    field.set(obj, Double.parseDouble(json.getString(name)));
                } else if (field.getType().equals(java.lang.Integer.class)
                        || field.getType().equals(int.class)) {
                    field.set(obj, Integer.parseInt(json.getString(name)));
                } else if (field.getType().equals(java.util.Date.class)) {
                    field.set(obj, Date.parse(json.getString(name)));
                }
            }
        }
        return obj;
    }

    public void Test(String composer, String opernCategory, String opernName) {

    }

    /**
     * Encodes origin with the platform default charset and decodes those bytes as coding. Where
     * both are UTF-8, as the Android default is, the text comes back unchanged. It returns null
     * when coding is unsupported, and a null origin throws NullPointerException at getBytes.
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

    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    /**
     * Redraws the grid tapped last when the screen comes back from the camera, the gallery picker
     * or the viewer. The adapter reads PicDB on every call, so a refresh shows rows added or
     * removed meanwhile.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (adaptertwo != null) {
            adaptertwo.notifyDataSetChanged();
        }

    }


    /**
     * Removes every picture row and every Bimp.drr entry when the screen goes away. map_paths is
     * cleared only at the next onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.deleteData();
        if (Bimp.drr.size() > 0) {
            Bimp.drr.clear();
        }
    }

    /**
     * 初始化乐谱类型选择弹框
     */
    @SuppressLint("NewApi")
    private void initPopupWindowView() {
        // 获取自定义布局文件的视图
        popup_view = getLayoutInflater().inflate(R.layout.pop_upload_type,
                null);
        LinearLayout layout = (LinearLayout) popup_view
                .findViewById(R.id.layout_upload);
        // Alpha 150 on the 0 to 255 scale leaves the panel background partly transparent.
        layout.getBackground().setAlpha(150);

        LinearLayout layout_one = (LinearLayout) popup_view
                .findViewById(R.id.layout_type1);
        LinearLayout layout_two = (LinearLayout) popup_view
                .findViewById(R.id.layout_type2);
        LinearLayout layout_three = (LinearLayout) popup_view
                .findViewById(R.id.layout_type3);
        LinearLayout layout_four = (LinearLayout) popup_view
                .findViewById(R.id.layout_type4);
        LinearLayout layout_type5 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type5);
        LinearLayout layout_type6 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type6);
        LinearLayout layout_type7 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type7);
        LinearLayout layout_type8 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type8);
        LinearLayout layout_type9 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type9);
        LinearLayout layout_type10 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type10);
        LinearLayout layout_type11 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type11);
        LinearLayout layout_type12 = (LinearLayout) popup_view
                .findViewById(R.id.layout_type12);

        // Row n maps to sign n − 1. For example, layout_type5 gives 4 and the label up_qp_type5.
        layout_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(0);

            }
        });

        layout_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(1);

            }
        });

        layout_three.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(2);

            }
        });

        layout_four.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setChoselayoutValue(3);

            }
        });

        layout_type5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(4);

            }
        });
        layout_type6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(5);

            }
        });

        layout_type7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(6);

            }
        });

        layout_type8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(7);

            }
        });

        layout_type9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(8);

            }
        });

        layout_type10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(9);

            }
        });

        layout_type11.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(10);

            }
        });

        layout_type12.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChoselayoutValue(11);

            }
        });

        // Full width and the height of its content. onClick shows it below the category row.
        pop = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 需要设置一下此参数，点击外边可消失
        pop.setOutsideTouchable(true);

        // 设置点击窗口外边窗口消失
        popup_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

    }

    /**
     * 选择不同乐谱类型选项时的值 +选中状态的改变
     */
    private void setChoselayoutValue(int sign) {
        click_sign = sign;

        if (sign == 0) {
            tv_qupu_type.setText(R.string.up_qp_type1);

        } else if (sign == 1) {
            tv_qupu_type.setText(R.string.up_qp_type2);

        } else if (sign == 2) {

            tv_qupu_type.setText(R.string.up_qp_type3);
        } else if (sign == 3) {
            tv_qupu_type.setText(R.string.up_qp_type4);

        } else if (sign == 4) {
            tv_qupu_type.setText(R.string.up_qp_type5);

        } else if (sign == 5) {
            tv_qupu_type.setText(R.string.up_qp_type6);

        } else if (sign == 6) {
            tv_qupu_type.setText(R.string.up_qp_type7);

        } else if (sign == 7) {
            tv_qupu_type.setText(R.string.up_qp_type8);

        } else if (sign == 8) {
            tv_qupu_type.setText(R.string.up_qp_type9);

        } else if (sign == 9) {
            tv_qupu_type.setText(R.string.up_qp_type10);

        } else if (sign == 10) {
            tv_qupu_type.setText(R.string.up_qp_type11);

        } else if (sign == 11) {
            tv_qupu_type.setText(R.string.up_qp_type12);

        }
        pop.dismiss();

    }

    /**
     * 拍照
     */
    public void photo() {
        Log.e("CCCC", "CCCC");
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        File path1 = new File(Environment.getExternalStorageDirectory()
                + "/myimage");
        if (!path1.exists()) {
            path1.mkdirs();
        }
        // The path is saved before the camera starts. onActivityResult files it under the current
        // chapter when the camera returns OK.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // On cancel nothing is recorded, though the file path
                // chosen in photo() stays in path.
                if (resultCode == RESULT_OK) {
                    // Bimp.drr gets the same path and is emptied in onDestroy.
                    Bimp.drr.add(path);
                    Pic b = new Pic(curYuezhang, path);
                    db.insertone(b);
                    // The list is rebuilt from every PicDB row of the chapter, not only from the
                    // new photo, so the map entry always mirrors the table for that chapter.
                    List<String> paths = new ArrayList<String>();
                    for (Pic p : db.queryWb(curYuezhang)) {
                        paths.add(p.getImg());
                    }

                    HashMap<String, Object> yuezhangMap = new HashMap<String, Object>();
                    yuezhangMap.put("title", curEtTitle);
                    yuezhangMap.put("path", paths);

                    // The chapter's entry lists all its pictures, this photo last. curYuezhang and
                    // curEtTitle were set when the chapter's grid cell was tapped.
                    myapp.map_paths.put(curYuezhang, yuezhangMap);
                    if (adaptertwo != null) {
                        adaptertwo.notifyDataSetChanged();
                    }

                }
                break;
        }

    }

    /**
     * Starts this screen from any context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, UploadMusicPaperActivity.class);
        context.startActivity(intent);
    }

    /**
     * Appends one chapter view with its own id, adapter and listeners. onClick calls it only when
     * every existing chapter already has a picture.
     */
    public void addView() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 新增一个乐章：标题输入框加图片网格
        View view = inflater.inflate(R.layout.myupload_add_view, null);
        // This local grid is captured by the listeners below and shadows the field of the same
        // name.
        final MyGridView newgridview = (MyGridView) view.findViewById(R.id.newgridview);

        final TextView tv_fs = (TextView) view.findViewById(R.id.bt_fs);
        final EditText et_titleTmp = (EditText) view.findViewById(R.id.et_title1);
        tv_fs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button locks the title when it is editable and unlocks it when it is locked.
                // With an empty title it only shows a prompt.
                if (StringUtil.empty(et_titleTmp.getText().toString())) {
                    ToastMaster.popTextToast(getApplicationContext(), "请输入乐章标题");
                } else {
                    if (et_titleTmp.isEnabled()) {
                        setEtTitleEnabled(false, et_titleTmp, tv_fs);
                        // a chapter that already has pictures is sent under the title as edited
                        Map<String, Object> chapter = myapp.map_paths.get(newgridview.getTag() + "");
                        if (chapter != null) {
                            chapter.put("title", et_titleTmp.getText().toString());
                        }
                    } else {
                        setEtTitleEnabled(true, et_titleTmp, tv_fs);

                    }
                }

            }

        });

        // Ids grow by one for each added chapter and are never reused within the screen.
        yuezhangNum++;
        final String yuezhang = Integer.toString(yuezhangNum);
        yuezhangList.add(yuezhang);

        // Each chapter gets its own adapter, bound to its id, so its grid shows only its own rows.
        final GridAdapter adaptertmp = new GridAdapter(this, yuezhang);
        newgridview.setAdapter(adaptertmp);
        newgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // A title is required before any picture can be added or viewed.
                if (StringUtil.empty(et_titleTmp.getText().toString())) {
                    ToastMaster.popTextToast(getApplicationContext(), "请输入乐章标题");
                } else {

                    // These three fields send the next camera result and refresh to this chapter.
                    curEtTitle = et_titleTmp.getText().toString();
                    curYuezhang = yuezhang;
                    adaptertwo = adaptertmp;

                    // Tapping any cell locks the title, and tagging the grid with its id lets the
                    // title toggle find its map entry.
                    setEtTitleEnabled(false, et_titleTmp, tv_fs);
                    newgridview.setTag(yuezhang);
                    // The cell after the last picture is the add cell. With 2 pictures, position 2
                    // opens the camera and gallery pop-up, and positions 0 and 1 open
                    // PhotoActivity for that picture.
                    if (position == db.queryWb(yuezhang).size()) {
                        new PopupWindows(UploadMusicPaperActivity.this,
                                newgridview, newgridview.getTag() + "",
                                et_titleTmp.getText().toString());
                    } else {
                        Intent intent = new Intent(UploadMusicPaperActivity.this,
                                PhotoActivity.class);
                        intent.putExtra("ID", position);
                        intent.putExtra("index", newgridview.getTag() + "");
                        // No case in onActivityResult handles 102. This screen redraws through
                        // onRestart when the viewer closes.
                        startActivityForResult(intent, 102);
                    }
                }
            }

        });

        // 把child线性布局参数设置

        layout_add.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * 设置标题是否可编辑 ..
     */
    private void setEtTitleEnabled(boolean enabled, EditText title, TextView fsTv) {
        if (enabled) {
            fsTv.setText("完成");
            title.setEnabled(true);
        } else {
            fsTv.setText("编辑");
            title.setEnabled(false);
        }
    }


    /**
     * 获取已有曲谱的乐章数量 ..
     */
    private int getYuepuCount() {
        int yuepuCount = 0;
        for (int i = 0; i < yuezhangList.size(); i++) {
            String yuezhangIndex = yuezhangList.get(i);
            if (db.queryWb(yuezhangIndex).size() > 0) {
                yuepuCount++;
            }
        }
        return yuepuCount;
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_upload:
                // The checks run in order: at least one chapter, then a picture in every chapter,
                // then a non-empty composer, category label and name.
                if (yuezhangList.size() == 0) {
                    ToastMaster.popTextToast(getApplicationContext(), "请传入乐章");
                } else {
                    if (getYuepuCount() != yuezhangList.size()) {
                        ToastMaster.popTextToast(getApplicationContext(), "请传入曲谱");
                    } else {
                        String tv_composer1 = tv_composer.getText().toString();
                        String tv_qupu_type1 = tv_qupu_type.getText().toString();
                        String tv_musicpapername1 = tv_musicpapername.getText().toString();
                        if (StringUtil.empty(tv_composer1) || StringUtil.empty(tv_musicpapername1)
                                || StringUtil.empty(tv_qupu_type1)) {
                            ToastMaster.popTextToast(getApplicationContext(), "请将资料填写完整");
                        } else {
                            getSData(tv_composer1, tv_qupu_type1, tv_musicpapername1);
                        }
                    }
                }

                break;

            case R.id.layout_type:
                // The same row both opens the category drop-down and closes it.
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(arg0);
                }
                break;

            case R.id.btn_add:
                // With no chapters both counts are 0, so the first chapter can always be added.
                if (getYuepuCount() != yuezhangList.size()) {
                    ToastMaster.popTextToast(getApplicationContext(), "请传入曲谱");
                } else {
                    addView();
                }
                break;

            case R.id.tv_finish:
                // The text is trimmed, and blank input leaves the field editable with the finish
                // button still shown.
                String yz = et_yzone.getText().toString().trim();
                if (!StringUtil.isNullWithTrim(yz)) {
                    et_yzone.setEnabled(false);
                    tv_finish.setVisibility(View.GONE);
                    tv_bianji.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_bianji:
                et_yzone.setEnabled(true);
                tv_finish.setVisibility(View.VISIBLE);
                tv_bianji.setVisibility(View.GONE);
                break;
        }

    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public String yuezhang;

        private int selectedPosition = -1;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private boolean shape;

        public GridAdapter(Context context, String ind) {
            this.inflater = LayoutInflater.from(context);
            yuezhang = ind;
        }

        @SuppressWarnings("deprecation")
        @Override
        public int getCount() {
            // Pictures plus one add cell, or just the add cell when the chapter is empty. Example:
            // 3 rows give 4 cells, positions 0 to 2 for pictures and 3 for the add icon.
            return db.queryWb(yuezhang).size() > 0 ? db.queryWb(yuezhang)
                    .size() + 1 : 1;
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public class ViewHolder {
            public ImageView image;
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled cells reuse their stored ViewHolder, so only new cells are inflated.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.cp_item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (db.queryWb(yuezhang).size() > 0) {
                if (position == db.queryWb(yuezhang).size()) {
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.cp_icon_addpic_unfocused));
                    if (position == 99) {
                        holder.image.setVisibility(View.GONE);
                    }
                } else {
                    try {
                        // Bimp.revitionImageSize loads the file as a bitmap. On IOException the
                        // cell keeps whatever image its recycled view last showed.
                        Bitmap bm = Bimp.revitionImageSize(db
                                .queryWb(yuezhang).get(position).getImg());
                        holder.image.setImageBitmap(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An empty chapter shows only the add icon, at position 0.
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.cp_icon_addpic_unfocused));
            }
            return convertView;
        }
    }

    /**
     * Shows itself from the constructor, full screen at the bottom of parent, focusable and closed
     * by outside touches. type is the chapter id and is passed on as "index".
     */
    public class PopupWindows extends PopupWindow {

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        public PopupWindows(Context mContext, View parent, final String type,
                            final String title) {

            View view = View
                    .inflate(mContext, R.layout.cp_item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.ic_fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.ic_push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // photo() starts the camera. Its result is filed under curYuezhang, which the
                    // tap that opened this pop-up has just set.
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The gallery screen gets the chapter id and title so it can place the chosen
                    // pictures.
                    Intent intent = new Intent(UploadMusicPaperActivity.this,
                            TestPicActivity.class);
                    intent.putExtra("index", type);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Posts one form to url off the main thread and hands the reply to one of two callbacks that
     * the caller supplies. path holds the local files matching the form's file entries.
     */
    public abstract class UploadVideoTask extends
            AsyncTask<List<String[]>, Void, HttpResponseWrapper> {
        String url;
        /**
         * 待上传文件的本地路径
         */
        public List<String> path;

        public UploadVideoTask(String url, List<String> paths) {
            this.url = url;
            this.path = paths;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected HttpResponseWrapper doInBackground(List<String[]>... params) {

            List<String[]> strlist = null;
            HttpResponseWrapper result = null;
            // Without an argument the post goes out with null fields.
            if (params != null && params.length > 0) {
                strlist = params[0];
            }

            try {
                // get() blocks the worker until the response arrives. Each exception caught below
                // leaves result null, which onPostExecute turns into doNOResult.
                result = HttpHandler.post(UploadMusicPaperActivity.this, url,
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

            // A null response, a null body or any status other than 200 goes to doNOResult. Only a
            // 200 with a body reaches CorrectResult.
            if (result == null || result.getContent() == null
                    || result.getStatusCode() != 200) {
                // 没结果
                doNOResult();
            } else {
                // 得到结果
                CorrectResult(result);
            }
        }

        /**
         * 得到的实体不为空，把json转换成对象
         *
         * @param obj
         */
        public abstract void CorrectResult(Object obj);

        /**
         * 得到的实体为空
         */
        public abstract void doNOResult();
    }

}
