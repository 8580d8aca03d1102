/*
 * Lets the user title a freshly recorded video, pick one to four labels and submit it; the app
 * then registers the video with the server and splits the local file into pieces stored for later
 * transfer. Submitting first posts an init request, and on HTTP 200 it sends the cover frame at
 * picUrl as a multipart post. MyRB1 resumes the flow when an upload_pic_ok broadcast carries the
 * image name into videoImg, and the handler then calls uploadVideo2AS. The success branch of that
 * call records the video in UpLoadVideosDB, splits the file and adds one UpLoadVideoFilesDB row
 * per piece. The steps hand data on through instance fields (videoImg, relativeId, imagerUrl,
 * count), so they must run in that order.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.myupload.MyUploadActivity;
import cn.daldevik.latte.db.UpLoadVideoFilesDB;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.MtVideoLabelEntity;
import cn.daldevik.latte.entity.UploadVideoFiles;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.ImageUtil;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.utils.VideoUtils;
import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.FTApplication;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

@NavigationConfig(titleId = R.string.listMenu_8)
public class UploadVideo1Activity extends BaseActivity {
	private Context context;
	private String imagerUrl;
	private Button bt_submit, bt_cancel;
	private EditText et_title;
	private ProgressBar pb1;
	/**
	 * Number of pieces from splitting; -1 means no split result, which onPostExecute of the split
	 * task treats as failure.
	 */
	private int count;
	/**
	 * Read from the localvideoUrl intent extra; also the source for file size, thumbnail and
	 * splitting.
	 */
	private String localvideoUr; // 录制时的视频路径
	private String picUrl;  // 录制时视频的第一帧图片路径
	private String videoImg; // 参数videoImg
	String uuid; // 上传相应成功后返回的uuid
	String category;
	String relativeId;  //videoiD
	String clientFilename; 
	private String createdBy;
	private String createdDate;
	/**
	 * Form fields for the add request, rebuilt on each uploadVideo2AS call: three fixed entries
	 * plus one per selected label.
	 */
	private ArrayList<String[]> parameters;
	private ProgressDialog m_pDialog;
	/**
	 * Labels the user has ticked, at most four, in click order; that order sets the index in each
	 * labels[i].id parameter.
	 */
	ArrayList<MtVideoLabelEntity> mLabelChecks = new ArrayList<MtVideoLabelEntity>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// cover image uploaded, now register the video itself
				String title="#我是MT#" +et_title.getText().toString();
				uploadVideo2AS(title, localvideoUr, videoImg);
				break;
			default:
				break;
			}

		};
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
	 * receiver leaks or unregisterReceiver throws.
	 */
	private MyRB1 receiver1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadvideo1);
		context = this;
		localvideoUr = getIntent().getStringExtra("localvideoUrl");
		picUrl = getIntent().getStringExtra("picUrl");
		// Reset so that a split which never assigns count is seen as failed.
		count = -1;
		pb1 = (ProgressBar) findViewById(R.id.pb_show);
		et_title = (EditText) findViewById(R.id.et_title);
		InputFilter.LengthFilter[] filters = new InputFilter.LengthFilter[1];
		// Caps the title at 10 characters and shows a toast when input is cut; the submit check
		// below adds a minimum of 2.
		filters[0] = new TitleLengthFilter(this, 10);
		et_title.setFilters(filters);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				String etTile=et_title.getText().toString();
				// Checks run in order: empty title, then fewer than 2 characters, then no label;
				// the first failure toasts and stops the submit before any network call.
				if (TextUtils.isEmpty(etTile)) {
					ToastMaster.popTextToast(UploadVideo1Activity.this,
							"请输入视频标题 ");
					return;
				} else if (etTile.length() < 2) {
					ToastMaster
							.popTextToast(UploadVideo1Activity.this ,
									"标题不能少于2个字符");
					return;
				}else if (mLabelChecks.size() < 1) {
					ToastMaster
							.popTextToast(UploadVideo1Activity.this,
									"请选择标签 ");
					return;
				}
				// The dialog is created here and later dismissed by whichever step ends the flow:
				// a failure toast, doNOResult or the split task.
				showProgressDialog();
				new AsyncTask<Void, Void, HttpResponseWrapper>() {
					@Override
					protected HttpResponseWrapper doInBackground(Void... params) {
						try {
							// Posts the init request with no form fields; future.get() blocks,
							// which is why it runs in doInBackground, and any exception becomes a
							// null result.
							Future<HttpResponseWrapper> future = HttpHandler.post(
									UploadVideo1Activity.this,
									BaseRequest.UPLOADAPPINIT,
									AppConfig.SSO_SYNC_COOKIE_URL, null);
							return future.get();
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}

					@Override
					protected void onPostExecute(HttpResponseWrapper result) {
						try {
							// Only a non-null result with status 200 moves on to the image post;
							// anything else toasts and closes the dialog.
							if (result != null && result.getStatusCode() == 200) {
								FTApplication.pic = "upload_image_bf_video";
								HttpHandler hh = new HttpHandler();
								// Sends the cover frame file; this activity continues only when
								// MyRB1 gets upload_pic_ok, or stops on upload_fail.
								HttpHandler.HttpMultipartPost hd = hh.new HttpMultipartPost(
										UploadVideo1Activity.this, new File(picUrl),
										BaseRequest.UPLOADIMAGE, "", "", "", "");
								hd.execute();
							} else {
								if (m_pDialog != null) {
									ToastMaster.popTextToast(context,
											"网络异常,上传失败");
									m_pDialog.dismiss();
								}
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

			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		receiver1=new MyRB1();
		IntentFilter filter=new IntentFilter();
		filter.addAction("upload_pic_ok");
		filter.addAction("upload_fail");
		registerReceiver(receiver1, filter);
		// Label buttons appear only after this request succeeds; if it fails, mLabelChecks stays
		// empty and submit keeps failing the label check.
		getLabelData();
	}
	public void showProgressDialog() {
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
	 * Length filter that also shows a toast each time it has to shorten or reject typed or pasted
	 * text.
	 */
	public static class TitleLengthFilter extends InputFilter.LengthFilter {

		private int mMax;
		private Context mContext;
		private Toast mtToast;

		public TitleLengthFilter(Context context, int max) {
			super(max);
			mContext = context;
			mMax = max;
			// The toast is built once here and reused, so repeated rejections re-show one toast
			// instead of stacking new ones.
			mtToast = ToastMaster.toastShort(mContext, "标题不能超过 "+mMax+"个字符");
		}

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The parent returns null when the edit fits unchanged and a shortened or empty
			// sequence otherwise. For example, with max 10, 9 characters present and 3 pasted, it
			// keeps 1 character, so the result is non-null and the toast shows.
			CharSequence result = super.filter(source, start, end, dest, dstart,
					dend);
			if (result != null) {
				mtToast.show();
			}
			return result;
		}

	}
	// Lays labels out in rows of four; unused slots of the last row are hidden
	private void setLabelView(List<Object> labels) {
		if (labels != null) {
			LinearLayout llayout_upload_Label = (LinearLayout) findViewById(R.id.llayout_upload_Label);
			// i advances once per slot, not per label. With 6 labels, row one takes indices 0–3
			// and row two fills slots 0 and 1, while i = 6 and 7 give slots 2 and 3, which are
			// hidden.
			for (int i = 0; i < labels.size();) {
				LinearLayout label_row = (LinearLayout) LayoutInflater.from(
						this).inflate(R.layout.activity_upload_label_row, null);
				for (int j = 0; j < 4; j++) {
					if (i < labels.size()) {
						setlabelView(i % 4,
								(MtVideoLabelEntity)labels.get(i), label_row, false);
					} else {
						setlabelView(i % 4, null, label_row, true);
					}
					i++;
				}
				llayout_upload_Label.addView(label_row);
			}
		}
	}
	/**
	 * Binds one slot of a row, chosen by viewIndex 0–3. The row layout must define ids named
	 * rlayout_upload_Label0–3, btn_upload_Label_0–3 and iv_upload_Label_0–3, because ids are
	 * looked up by name.
	 */
	private void setlabelView(int viewIndex, MtVideoLabelEntity labelEntity,
			LinearLayout rowtView, boolean isInvisible) {
		String rlayoutUploadLabelIdStr = "rlayout_upload_Label" + viewIndex;
		int rlayoutUploadLabelId = getResources().getIdentifier(
				rlayoutUploadLabelIdStr, "id", getPackageName());
		final View rlayoutUploadLabelView = rowtView
				.findViewById(rlayoutUploadLabelId);
		if (isInvisible) {
			rlayoutUploadLabelView.setVisibility(View.INVISIBLE);
		} else {
			String btnUploadLabelIdStr = "btn_upload_Label_" + viewIndex;
			int btnUploadLabelId = getResources().getIdentifier(
					btnUploadLabelIdStr, "id", getPackageName());
			final TextView btnUploadLabelView = (TextView) rowtView
					.findViewById(btnUploadLabelId);

			String ivUploadLabelIdStr = "iv_upload_Label_" + viewIndex;
			int ivUploadLabelId = getResources().getIdentifier(
					ivUploadLabelIdStr, "id", getPackageName());
			final ImageView ivUploadLabelView = (ImageView) rowtView
					.findViewById(ivUploadLabelId);

			// Each new slot starts with the unticked background, matching a label that is not yet
			// in mLabelChecks.
			ivUploadLabelView.setBackgroundResource (R.drawable.upload_label_check1);
			btnUploadLabelView.setText(labelEntity.getLabelName());
			rlayoutUploadLabelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// contains and remove rely on the entity's equals. A tick toggles off, and a
					// fifth pick is refused with a toast while the current four stay.
					if (mLabelChecks.contains(labelEntity)) {
						ivUploadLabelView
								.setBackgroundResource(R.drawable.upload_label_check1);
						mLabelChecks.remove(labelEntity);
					} else {
						if (mLabelChecks.size() < 4) {
							ivUploadLabelView
									.setBackgroundResource(R.drawable.upload_label_check2);
							mLabelChecks.add(labelEntity);
						} else {
							ToastMaster.popTextToast(
									UploadVideo1Activity.this, "最多选择4个标签");
						}
					}
				}
			});
		}
	}
	
	private void getLabelData() {

		// Posts with no parameters; the body is parsed as a list of MtVideoLabelEntity and passed
		// to setLabelView. Failures are only logged.
		DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				"http://api.example/app/mt/videolabel/search.do", null,

				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						SLog.d("DaldevikHttpUtils", "onFailure errorCode:"
								+ error.getExceptionCode() + " msg:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resResult = responseInfo.result;
						SLog.e("DaldevikHttpUtils", "resResult=" + resResult);

						// An empty or whitespace-only body builds no labels; parse errors are
						// printed and also leave the area empty.
						if (!StringUtil.isNullWithTrim(resResult)) {
							try {
								JsonUtil jUtil = new JsonUtil();
								List<Object> labelList = jUtil.getArrayList(
										resResult, MtVideoLabelEntity.class);
								setLabelView(labelList);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});

	}

	public void uploadVideo2AS(String videoName, String filePath, String videoImg) {
		File file=new File(filePath);
		// Checked before any request, so a missing recording never reaches the add endpoint.
		if (!file.exists()) {
			ToastMaster.popTextToast(this, "文件不存在");
			return;
		}	
		parameters = new ArrayList<String[]>(3);
        String encoding="utf-8";
		parameters.add(new String[] { "videoTitle",
				switch_coding(videoName,encoding) });
		parameters.add(new String[] { "videoFile",
				switch_coding(filePath,encoding) });
		parameters.add(new String[] { "videoImg",
				switch_coding(videoImg,encoding) });
		// With two labels ticked, the request carries labels[0].id and labels[1].id after the
		// three fixed fields, five entries in all.
		for (int i = 0; i < mLabelChecks.size(); i++) {
			parameters.add(new String[] { "labels[" + i + "].id",
					mLabelChecks.get(i).getId() });
		}
		new UploadVideoTask("http://api.example/app/mt/videoopus/add.do") {
			@Override
			public void doNOResult() {
				ToastMaster.popTextToast(UploadVideo1Activity.this, "服务器远离地球了！");
				pb1.setVisibility(View.GONE);
				if (m_pDialog != null) {
					m_pDialog.dismiss();
				}
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				String re = result.getContent();
				Log.i("Video_result", result.getContent());
				try {
					JSONObject json = new JSONObject(re);
					// getJSONObject throws JSONException when uploadValidate is absent, which is
					// caught below and routed to doNOResult.
					JSONObject json1 = json.getJSONObject("uploadValidate");

					if (json1 != null) {
						category = json1.getString("category");
						relativeId = json1.getString("relativeId");
						uuid = json1.getString("uuid");
						clientFilename = json1.getString("clientFilename");
						createdBy = json1.getString("createdBy");
						createdDate = json1.getString("createdDate");
					}
					File inFile = new File(localvideoUr);
					FileInputStream fis = new FileInputStream(inFile);
					// available() on a freshly opened file stream serves as the byte size stored
					// in the video row.
					int fileSize = fis.available();
					fis.close();

					// Falls back to the recorded first-frame image when no thumbnail can be made
					// from the video; the frame file is deleted either way once a bitmap is in
					// hand.
					Bitmap bitmap = ImageUtil.createVideoThumbnail(localvideoUr);
					if (bitmap == null) {
						bitmap = ImageLoader.getInstance().loadImageSync(
								"file://" + picUrl);
					}
					ImageUtil.deleteFile(picUrl);
					// The thumbnail is saved under relativeId.jpg, so each video's image file is
					// keyed by the id the server returned.
					imagerUrl = ImageUtil.saveBitmap(bitmap, relativeId+".jpg");
					bitmap.recycle();

					UpLoadVideosDB upLoadVideosDB = UpLoadVideosDB
							.getInstance(context);
					// relativeId fills both the first and the ninth constructor argument; the two
					// "0" strings are fixed initial values for new rows.
					UploadVideos uploadVideo = new UploadVideos(relativeId, videoName, // 视频名称
							imagerUrl, createdBy, createdDate, "0", uuid,
							category, relativeId, clientFilename, "0",
							fileSize + "");
					upLoadVideosDB.insertone(uploadVideo);

				} catch (JSONException e1) {
					e1.printStackTrace();
					doNOResult();
					return;
				} catch (Exception e1) {
					e1.printStackTrace();
					doNOResult();
					return;
				}

				// Splitting starts only when parsing above succeeded and the response body is
				// non-empty.
				if (!StringUtil.isNullWithTrim(re)) {
					AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
						}

						@Override
						protected Void doInBackground(Void... params) {
							try {

								// Assigning count here is what marks success. If it returns 3,
								// rows with piece indexes "0", "1" and "2" are inserted, each with
								// "0" as its third value.
								count = VideoUtils.qiegeVideo(localvideoUr, relativeId);

								for (int i = 0; i < count; i++) {
									UploadVideoFiles entity = new UploadVideoFiles(
											relativeId, i + "", "0");
									UpLoadVideoFilesDB.getInstance(context)
											.insertone(entity);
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
							if(m_pDialog!=null){
								m_pDialog.dismiss();
							}
							// On success, the existing MyUploadActivity instance is closed and a
							// new one is started so it reopens with the new entry, then this
							// screen closes.
							if (count != -1) {
								Intent intent = new Intent(
										UploadVideo1Activity.this,
										MyUploadActivity.class);
								MyUploadActivity.instance.finish();
								startActivity(intent);
								finish();
							} else {
								ToastMaster
										.popTextToast(UploadVideo1Activity.this, "文件切割异常");
							}
						}
					};
					asyncTask.execute();
				}
			}
		}.execute(parameters);

	}

	/**
	 * Resumes or aborts the submit flow according to the image-post outcome broadcast; it acts
	 * only on the two actions registered in onCreate.
	 */
	class MyRB1 extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("upload_pic_ok".equals(intent.getAction())) {
				// Stores the image name before posting message 1, because the handler passes
				// videoImg to uploadVideo2AS.
				videoImg = intent.getStringExtra("outputFileName");
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			} else if ("upload_fail".equals(intent.getAction())) {
				ToastMaster.popTextToast(context,
						"网络异常,上传失败");
				m_pDialog.dismiss();
			}
			
		}
		
	}
	/**
	 * AsyncTask that posts a list of form fields to url and calls CorrectResult or doNOResult on
	 * the main thread; callers supply both by subclassing.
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
			List<String[]> strlist = null;
			
			HttpResponseWrapper result = null;
			// Only the first list passed to execute is sent; a call with no lists posts null
			// parameters.
			if (params != null && params.length > 0) {
				strlist = params[0];
			}

			// Any of the caught exceptions leaves result null, which onPostExecute turns into
			// doNOResult.
			try {
				result = HttpHandler.post(UploadVideo1Activity.this, url,
						AppConfig.SSO_SYNC_COOKIE_URL,strlist).get();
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

			// A missing body counts as failure even with status 200, so CorrectResult always gets
			// a wrapper whose content is non-null.
			if (result == null || result.getContent() == null
					|| result.getStatusCode() != 200) {
				doNOResult();
			} else {
				CorrectResult(result);
			}
		}

		public abstract void CorrectResult(Object obj);

		public abstract void doNOResult();

	}

	/**
	 * Encodes origin with the platform default charset, then decodes the bytes as coding. On
	 * Android the default is UTF-8, so a "utf-8" call returns an equal string. An unsupported
	 * charset name returns null.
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
}
