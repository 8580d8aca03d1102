/*
 * Screen that lists the user's uploads and sends recorded video chunks or score image files to the
 * server. It shows either a video list (FragmentMedia) or a score list (FragmentMusicPaper). A
 * top-right drop-down offers a bottom sheet for recording or picking a video, or opens the score
 * upload screen. Every upload first posts to UPLOADAPPINIT with the shared cookie store. Video
 * chunks named <n>.3gp under external storage then go one at a time to UPLOADM3U8, and score files
 * go all at once to UPLOADUSERIMAGE, each followed by an UPLOADSUCCESS confirmation. Network
 * callbacks and the broadcast receiver share the metadata fields, counters and progress dialog,
 * and reach the UI through handler messages 1, 2 and 4.
 */
package cn.daldevik.latte.activity.myupload;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.myupload.record.RecordActivity;
import cn.daldevik.latte.db.UpLoadVideoFilesDB;
import cn.daldevik.latte.db.UpLoadVideosDB;
import cn.daldevik.latte.entity.UploadVideoFiles;
import cn.daldevik.latte.entity.UploadVideos;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.DHttpUtils;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.listMenu_3)
public class MyUploadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference assigned in onCreate, so the latest created instance is reachable from
	 * outside.
	 */
	public static MyUploadActivity instance;

	/**
	 * Set from the launching intent's extra. It picks FragmentMusicPaper in initView and starts
	 * the score upload, and is set back to false once every score is confirmed.
	 */
	private boolean is4UPloadMusicPaperActivity;
	/**
	 * uuid, clientFilename, category and relativeId hold the metadata of the upload in progress
	 * and are sent with every request. The score loop overwrites them per file, so after the loop
	 * they describe the last file in the list.
	 */
	private String uuid;
	private String clientFilename;
	private String category;
	private String relativeId;
	private PopupWindow pop;
	private View popup_view;
	/**
	 * Number of score files whose UPLOADSUCCESS answer had result Y; onLoading counts each of them
	 * as a full progress slice.
	 */
	protected int pic_confirmed_count;

	private String type = "";
	private String mName = "";
	private PopupWindow mPopupWindow;
	private boolean mIsDismissPushBottomPop;
	private int click_sign = 0;
	/**
	 * Progress dialog maximum, derived from the first byte total reported by onLoading.
	 */
	protected int sum;
	private ProgressDialog m_pDialog;
	/**
	 * True until the first onLoading of a video chain, which uses it to set the dialog maximum
	 * only once.
	 */
	protected boolean flag;
	private static final int PAISHE = 101;
	private FTApplication app;
	private Context context;
	private boolean isOver;
	private int video_sum1;
	private List<Integer> list_upload_id;

	private Intent intent1;
	private MyRB receiver;
	private List<UploadVideos> upList = new ArrayList<UploadVideos>();
	/**
	 * Created on the main thread, so messages posted from network callbacks and the receiver run
	 * their UI work there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts only the first item whose upload state is "0"; the break stops the scan so
			// one video uploads at a time.
			case 1:
				for (UploadVideos item : upList) {
					if ("0".equals(item.getUploadState())) {
						uploadVideo(item);
						break;
					}
				}
				break;
			// Sent from initView when returning from the score upload screen.
			case 2:
				uploadMusicPaper();
				break;
			// Posted when a whole video or score batch is confirmed: reloads the list fragment and
			// closes the progress dialog.
			case 4:
				FragmentMedia fmda = new FragmentMedia();
				Bundle args2 = new Bundle();
				fmda.setArguments(args2);
				// commitAllowingStateLoss because this message comes from a network callback and
				// may arrive after the activity saved its state. A fresh list of the kind shown
				// (videos or scores) reloads it.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_content, getSupportFragmentManager()
								.findFragmentById(R.id.fragment_content) instanceof FragmentMusicPaper
								? new FragmentMusicPaper() : fmda)
						.commitAllowingStateLoss();
				m_pDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Size of the current batch. For chunk rows from the database it is the row count. For the
	 * preference path it is the last chunk index, so that video has count + 1 chunks. For scores
	 * it is the file count.
	 */
	private int count;
	/**
	 * Counts answered score confirmations, whatever the result; both the receiver and the upload
	 * callbacks increment it.
	 */
	private int music_paper_ok_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myupload);
		context = this;
		// Both extras may be null when launched with launch(Context); onClick passes them on to
		// the next screens unchanged.
		type = getIntent().getStringExtra("voice_type");
		mName = getIntent().getStringExtra("voice_name");
		app = (FTApplication) getApplication();
		// Application-wide flag for this screen being alive; onDestroy clears it.
		app.isMyUploadActivity = true;
		instance = this;

		is4UPloadMusicPaperActivity = getIntent().getBooleanExtra(
				"is4UPloadMusicPaperActivity", false);
		// initView registers the receiver that onDestroy unregisters, and the two popup builders
		// must run before any click can show or dismiss them.
		initView();
		initPopWindow();
		initPopupWindowView();
		getTopNavigation().getRightTxt().setVisibility(View.VISIBLE);
		getTopNavigation().setRightIcon(
				getResources().getDrawable(R.drawable.ic_upload));
		getTopNavigation().getRightLayout()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the drop-down with the video and score rows under the top-right
						// icon.
						pop.showAsDropDown(arg0);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((FTApplication) getApplication()).isMyUploadActivity = false;
		// Matches the registerReceiver call in initView.
		this.unregisterReceiver(receiver);
	}

	public void initView() {
		// Back from the score upload screen: my scores, while the queued score files are sent.
		Fragment fmda = is4UPloadMusicPaperActivity ? new FragmentMusicPaper() : new FragmentMedia();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, fmda).commit();
		// Receiver registered here for the activity's lifetime.
		receiver = new MyRB();
		IntentFilter filter = new IntentFilter();
		filter.addAction("upload_exception");
		filter.addAction("upload_video_ok");
		filter.addAction("upload_music_paper_ok");
		filter.addAction("isCanUP");
		registerReceiver(receiver, filter);
		// Posted rather than called directly, so the score upload starts from the message queue
		// after onCreate has returned.
		if (is4UPloadMusicPaperActivity) {
			handler.sendEmptyMessage(2);
		}
	}

	protected int delete_sum;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Turns upload broadcasts into work on this screen. "isCanUP" queues handler message 1;
	 * "upload_music_paper_ok" confirms a score with UPLOADSUCCESS through DaldevikTask. Any other
	 * registered action matches neither branch and is ignored.
	 */
	class MyRB extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("isCanUP")) {
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			} else if ("upload_music_paper_ok".equals(intent.getAction())) {
				// Shares the counter with the in-activity confirmation path, so both kinds of
				// confirmation add up toward the same list size.
				music_paper_ok_count++;
				List<String[]> parameters = new ArrayList<String[]>(4);
				parameters.add(new String[] { "category", category });
				parameters.add(new String[] { "relativeId", relativeId });
				parameters.add(new String[] { "uuid", uuid });
				parameters.add(new String[] { "clientFilename", clientFilename });
				// Sends whatever metadata the fields hold at this moment, which is the last values
				// written by an upload loop.
				new DaldevikTask(MyUploadActivity.this,
						BaseRequest.UPLOADSUCCESS, false) {

					@Override
					public void doNOResult() {

					}

					@Override
					public void CorrectResult(Object obj) {
						HttpResponseWrapper result = (HttpResponseWrapper) obj;

						try {
							// The batch is finished only when the reply says Y and the counter
							// equals the queued list size; then the application's score lists are
							// emptied.
							if ("Y".equals(new JSONObject(result.getContent())
									.get("result"))) {
								if (music_paper_ok_count == app.uploadLists
										.size()) {
									ToastMaster.popTextToast(
											getApplicationContext(), "曲谱上传成功");
									app.map_paths.clear();
									app.uploadLists.clear();
									is4UPloadMusicPaperActivity = false;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute(parameters);
			}
		}

	}

	private int textNum = -1;

	/**
	 * Uploads one video whose chunks are tracked as database rows keyed by its video id. The row
	 * count becomes count and the first row's name becomes the starting chunk number. The session
	 * is opened with UPLOADAPPINIT before uploadVideoById walks the chunks.
	 */
	public void uploadVideo(UploadVideos item) {

		List<UploadVideoFiles> list = UpLoadVideoFilesDB.getInstance(
				MyUploadActivity.this).queryWbForId(item.getVideoId());
		// sum, flag and textNum are reset so progress and the start chunk come only from this
		// item.
		count = list.size();
		sum = 0;
		flag = true;
		textNum = -1;
		for (UploadVideoFiles uploadVideoFiles : list) {
			// Only the first chunk's file name is used. It must parse as an int, or
			// NumberFormatException is thrown. With no chunk rows, textNum stays -1.
			textNum = Integer.parseInt(uploadVideoFiles.getFileName());
			break;
		}
		category = item.getCategory();
		relativeId = item.getRelativeID();
		uuid = item.getUuId();
		clientFilename = item.getClientFileName();
		// All four metadata values are needed by every later request; if any is empty nothing is
		// sent.
		if (StringUtil.empty(category) || StringUtil.empty(relativeId)
				|| StringUtil.empty(uuid) || StringUtil.empty(clientFilename)) {
			ToastMaster.popTextToast(this, "上传异常");
			return;
		}
		// Without a cookie store no request is made at all, and no chunk is sent.
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST, BaseRequest.UPLOADAPPINIT,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// textNum stays -1 when the video has no chunk rows, so nothing is
							// uploaded and no dialog is shown.
							if (textNum != -1) {
								showProgressDialog("视频");
								uploadVideoById(textNum, item);
							}
						}
					});
		}
		ToastMaster.popTextToast(this, "视频成功上传");
	}

	/**
	 * Resumes a video whose progress lives in the app's shared preferences rather than the
	 * database. video_sum holds the last chunk index, and a key named after a chunk index exists
	 * once that chunk was uploaded.
	 */
	public void uploadVideo() {

		// A missing video_sum gives -1, so the scan below does not run and resumeIndex stays -1.
		count = app.sp.getInt("video_sum", -1);
		resumeIndex = -1;
		sum = 0;
		flag = true;
		// Finds the first index from 0 to count with no stored marker. For example, with count 3
		// and keys "0" and "1" present, resumeIndex becomes 2. If every index is marked, it stays
		// -1 and the init callback uploads nothing.
		for (int i = 0; i <= count; i++) {
			int k = app.sp.getInt(i + "", -1);
			if (k == -1) {
				resumeIndex = i;
				break;
			}
		}
		category = app.sp.getString("category", null);
		relativeId = app.sp.getString("relativeId", null);
		uuid = app.sp.getString("uuid", null);
		clientFilename = app.sp.getString("clientFilename", null);
		if (StringUtil.empty(category) || StringUtil.empty(relativeId)
				|| StringUtil.empty(uuid) || StringUtil.empty(clientFilename)) {
			ToastMaster.popTextToast(this, "上传异常");
			return;
		}
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST, BaseRequest.UPLOADAPPINIT,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// Starts the chunk chain at the first chunk not yet marked as sent.
							if (resumeIndex != -1) {
								showProgressDialog("视频");
								upload_video_by_id(resumeIndex);
							}
						}
					});
		}
		ToastMaster.popTextToast(this, "视频成功上传");
	}

	/**
	 * Sends every file in app.uploadLists in parallel after UPLOADAPPINIT succeeds. Each file is
	 * then confirmed at UPLOADSUCCESS, and the last confirmation decides between the success path
	 * and endMusicPaperUpload.
	 */
	public void uploadMusicPaper() {

		// While this is true, back() keeps the user on the screen and reopens the progress dialog.
		app.isuploading_pic = true;
		showProgressDialog("曲谱");
		if (MyCookieStore.cookieStore != null) {
			HttpUtils http = new HttpUtils();
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST, BaseRequest.UPLOADAPPINIT,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							endMusicPaperUpload();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The dialog maximum is set again by the first onLoading of this
							// batch, and confirmed slices restart at zero.
							flag_pic = true;
							count = app.uploadLists.size();
							pic_confirmed_count = 0;
							if (MyCookieStore.cookieStore != null) {
								// All requests are started in this loop without waiting, so their
								// callbacks can arrive in any order.
								for (int i = 0; i < app.uploadLists.size(); i++) {
									category = app.uploadLists.get(i).category;
									relativeId = app.uploadLists.get(i).relativeId;
									uuid = app.uploadLists.get(i).uuid;
									clientFilename = app.uploadLists.get(i).clientFilename;
									File file = new File(
											app.uploadLists.get(i).path);
									final DHttpUtils dhttp = new DHttpUtils();

									dhttp.http = new HttpUtils();
									// Each request carries its own list index, because the shared
									// metadata fields are overwritten by later iterations before
									// the callbacks run.
									dhttp.upload_id = i;

									RequestParams params = new RequestParams();
									params.addBodyParameter("category", category);
									params.addBodyParameter("relativeId",
											relativeId);
									params.addBodyParameter("uuid", uuid);
									params.addBodyParameter("clientFilename",
											clientFilename);
									params.addBodyParameter("fileData", file);
									dhttp.http.configCookieStore(MyCookieStore.cookieStore);
									dhttp.http
											.send(HttpRequest.HttpMethod.POST,
													BaseRequest.UPLOADUSERIMAGE,
													params,
													new RequestCallBack<String>() {

														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {
															endMusicPaperUpload();
														}

														@Override
														public void onLoading(
																long total,
																long current,
																boolean isUploading) {
															// The maximum comes from whichever file reports
															// first, so each file is given a slice equal to that
															// file's size.
															if (flag_pic) {
																sum = (int) (count * total);
																m_pDialog
																		.setMax(sum);
																flag_pic = false;
															}
															// Confirmed files (pic_confirmed_count) count as full slices.
															// With count 4, a first total of 1000 and pic_confirmed_count 2,
															// the max is 4000 and 300 bytes sent gives 2300. The
															// value is capped at the max and never moves
															// backwards, because parallel files report their own
															// byte counts.
															int current_sum = (int) current
																	+ (int) (pic_confirmed_count * ((float) sum / count));
															if (current_sum >= sum) {
																current_sum = sum;
															}
															if (current_sum < m_pDialog
																	.getProgress()) {
																current_sum = m_pDialog
																		.getProgress();
															}
															m_pDialog
																	.setProgress(current_sum);
														}

														@Override
														public void onSuccess(
																ResponseInfo<String> arg0) {
															// Reads the metadata back by this request's own
															// upload_id so the confirmation names the file that
															// was just sent, not the last one in the loop.
															HttpUtils http = new HttpUtils();
															RequestParams params = new RequestParams();
															category = app.uploadLists
																	.get(dhttp.upload_id).category;
															relativeId = app.uploadLists
																	.get(dhttp.upload_id).relativeId;
															uuid = app.uploadLists
																	.get(dhttp.upload_id).uuid;
															clientFilename = app.uploadLists
																	.get(dhttp.upload_id).clientFilename;
															params.addBodyParameter(
																	"category",
																	category);
															params.addBodyParameter(
																	"relativeId",
																	relativeId);
															params.addBodyParameter(
																	"uuid",
																	uuid);
															params.addBodyParameter(
																	"clientFilename",
																	clientFilename);
															http.configCookieStore(MyCookieStore.cookieStore);
															http.send(
																	HttpRequest.HttpMethod.POST,
																	BaseRequest.UPLOADSUCCESS,
																	params,
																	new RequestCallBack<String>() {

																		@Override
																		public void onFailure(
																				HttpException arg0,
																				String arg1) {
																			endMusicPaperUpload();
																		}

																		@Override
																		public void onLoading(
																				long total,
																				long current,
																				boolean isUploading) {

																		}

																		@Override
																		public void onSuccess(
																				ResponseInfo<String> arg0) {
																			// Incremented on every answered confirmation;
																			// pic_confirmed_count grows only when the answer is
																			// Y.
																			music_paper_ok_count++;
																			String result = arg0.result;
																			try {
																				if ("Y".equals(new JSONObject(
																						result)
																						.get("result"))) {
																					pic_confirmed_count++;
																					if (music_paper_ok_count == app.uploadLists
																							.size()) {
																						// Reset so the next batch or the receiver starts
																						// counting from zero.
																						music_paper_ok_count = 0;
																						ToastMaster
																								.popTextToast(
																										getApplicationContext(),
																										"曲谱上传成功");
																						app.map_paths
																								.clear();
																						app.uploadLists
																								.clear();
																						if (m_pDialog != null) {
																							Message msg = Message
																									.obtain();
																							msg.what = 4;
																							handler.sendMessage(msg);
																						}

																						is4UPloadMusicPaperActivity = false;
																						app.isuploading_pic = false;
																					}
																				} else if (music_paper_ok_count == app.uploadLists
																						.size()) {
																					endMusicPaperUpload();
																				}
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																		}
																	});
														}

													});
								}
							}
						}
					});
		} else {
			endMusicPaperUpload();
		}
	}

	/**
	 * Common failure exit for the score path. It resets the counter and the busy flag, then closes
	 * the dialog, which uploadMusicPaper opened before any request.
	 */
	private void endMusicPaperUpload() {
		music_paper_ok_count = 0;
		app.isuploading_pic = false;
		m_pDialog.dismiss();
		ToastMaster.popTextToast(getApplicationContext(), "上传异常");
	}

	/**
	 * Each call replaces m_pDialog with a new dialog; later progress updates and the message 4
	 * handler act on the latest one.
	 */
	public void showProgressDialog(String title) {
		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		m_pDialog.setProgressDrawable(getResources().getDrawable(
				R.drawable.progress_diy));
		m_pDialog.setMessage(title + "上传....");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(false);
		// Back on the dialog goes to back() on key-down only, so a single press does not trigger
		// it twice.
		m_pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						back();
				}
				// Returning false leaves the key to the dialog, which is cancelable and closes;
				// back() can show it again.
				return false;
			}
		});

		m_pDialog.show();

	}

	private int resumeIndex;
	protected boolean flag_pic;// 标示首次进入更新播放条的数度标志

	private int uploadIndex; // 根据上一次断掉的切片从而继续当前剩余的切片上传
	public int index1;
	/**
	 * Chunks finished in the uploadVideoById chain, starting at 1; compared with count to detect
	 * the last chunk and reset to 1 when the video completes.
	 */
	private int upCount = 1;
	/**
	 * Shared across instances and only ever reset to -1 here.
	 */
	private static int index = -1;

	/**
	 * Sends chunk number textNum of a database-tracked video, then calls itself for textNum + 1
	 * until upCount reaches count. Chunk files must therefore be numbered consecutively from the
	 * first row's name.
	 */
	private void uploadVideoById(int textNum, UploadVideos item) {
		uploadIndex = textNum;
		if (MyCookieStore.cookieStore != null) {
			final DHttpUtils dHttp = new DHttpUtils();
			dHttp.http = new HttpUtils();
			dHttp.upload_id = textNum;
			RequestParams params = new RequestParams();
			params.addBodyParameter("category", category);
			params.addBodyParameter("relativeId", relativeId);
			params.addBodyParameter("uuid", uuid);
			params.addBodyParameter("clientFilename", clientFilename);

			// The chunk file is built from the external storage root, the daldevik folder and the
			// chunk number.
			params.addBodyParameter("fileData", new File(Environment
					.getExternalStorageDirectory()
					+ "/daldevik/"
					+ textNum
					+ ".3gp"));
			dHttp.http.configCookieStore(MyCookieStore.cookieStore);
			dHttp.http.send(HttpRequest.HttpMethod.POST,
					BaseRequest.UPLOADM3U8, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Keeping this flag true makes back() warn that the upload will
							// continue next time. The server is told with UPLOADFAILED, and the
							// chain stops here.
							app.isuploading_video = true;
							ToastMaster.popTextToast(getApplicationContext(),
									"上传异常 下次进入继续上传");
							HttpUtils http = new HttpUtils();
							RequestParams params = new RequestParams();
							params.addBodyParameter("category", category);
							params.addBodyParameter("relativeId", relativeId);
							params.addBodyParameter("uuid", uuid);
							params.addBodyParameter("clientFilename",
									clientFilename);
							http.configCookieStore(MyCookieStore.cookieStore);
							http.send(HttpRequest.HttpMethod.POST,
									BaseRequest.UPLOADFAILED, params,
									new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException arg0, String arg1) {

										}

										@Override
										public void onSuccess(
												ResponseInfo<String> arg0) {

										}
									});
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// The first callback of the chain fixes the maximum at (count + 1)
							// times that chunk's size.
							if (flag) {
								sum = (int) ((count + 1) * total);
								m_pDialog.setMax(sum);
								flag = false;
							}
							// Earlier chunks count as full slices. With count 3 and a first total
							// of 1000 the maximum is 4000, and chunk index 2 with 250 bytes sent
							// shows 2250.
							int current_sum = (int) current
									+ (int) (uploadIndex * ((float) sum / (count + 1)));
							m_pDialog.setProgress(current_sum);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							File file = new File(
									Environment.getExternalStorageDirectory()
											+ "/daldevik/" + dHttp.upload_id
											+ ".3gp");
							// The local chunk and its database row are removed only after the
							// server accepted it, so a later retry resumes from the remaining
							// rows.
							if (file.exists()) {
								if (file.delete()) {
									UpLoadVideoFilesDB.getInstance(
											MyUploadActivity.this)
											.deleteForName(
													String.valueOf(uploadIndex));
								} else {
									Log.w("myuploadActivity", "file delete fail!");
								}
							}
							// For example, with count 3 starting at chunk 5, chunks 5, 6 and 7 are
							// sent and upCount reaches 3 after chunk 7.
							if (upCount == count) {
								m_pDialog.setProgress(m_pDialog.getMax());
								index = -1;
								upCount = 1;
								HttpUtils http = new HttpUtils();
								RequestParams params = new RequestParams();
								params.addBodyParameter("category", category);
								params.addBodyParameter("relativeId", relativeId);
								params.addBodyParameter("uuid", uuid);
								params.addBodyParameter("clientFilename",
										clientFilename);
								http.configCookieStore(MyCookieStore.cookieStore);
								// The item is marked "1" in the database before the final
								// confirmation is sent, so handler message 1 will not pick it
								// again.
								item.setUploadState("1");
								UpLoadVideosDB.getInstance(
										MyUploadActivity.this).updateOne(item);
								http.send(
										HttpRequest.HttpMethod.POST,
										BaseRequest.UPLOADSUCCESS,
										params,
										new RequestCallBack<String>() {
											@Override
											public void onFailure(HttpException arg0,
													String arg1) {
												app.isuploading_video = true;
												ToastMaster
														.popTextToast(
																getApplicationContext(),
																"上传异常 下次进入继续上传");
												// finish is delayed two seconds on a background
												// thread, leaving the failure toast time to show.
												new Thread(new Runnable() {
													@Override
													public void run() {
														SystemClock
																.sleep(2 * 1000);
														MyUploadActivity.this
																.finish();
													}
												}).start();
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> arg0) {
												String result = arg0.result;
												try {
													if ("Y".equals(new JSONObject(
															result)
															.get("result"))) {
														ToastMaster
																.popTextToast(
																		getApplicationContext(),
																		"上传成功");
														// Clearing the preferences drops video_sum, the
														// metadata and all chunk markers used by
														// uploadVideo().
														app.sp.edit().clear()
																.commit();
														app.isuploading_video = false;
														if (m_pDialog != null) {
															Message msg = Message
																	.obtain();
															msg.what = 4;
															handler.sendMessage(msg);
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							} else {
								// Advances both the finished-chunk count and the chunk number
								// before recursing.
								upCount++;
								uploadIndex++;
								uploadVideoById(uploadIndex, item);
							}
						}

					});
		}
	}

	/**
	 * Preference-tracked counterpart of uploadVideoById. Chunks run from i up to index count.
	 * After each accepted chunk a preference key named after its index is stored, which is what
	 * uploadVideo() scans on resume.
	 */
	private void upload_video_by_id(int i) {
		uploadIndex = i;
		if (MyCookieStore.cookieStore != null) {
			final DHttpUtils dHttp = new DHttpUtils();
			dHttp.http = new HttpUtils();
			dHttp.upload_id = i;
			RequestParams params = new RequestParams();

			params.addBodyParameter("category", category);
			params.addBodyParameter("relativeId", relativeId);
			params.addBodyParameter("uuid", uuid);
			params.addBodyParameter("clientFilename", clientFilename);
			params.addBodyParameter("fileData", new File(Environment
					.getExternalStorageDirectory()
					+ "/daldevik/"
					+ i
					+ ".3gp"));
			dHttp.http.configCookieStore(MyCookieStore.cookieStore);
			dHttp.http.send(HttpRequest.HttpMethod.POST,
					BaseRequest.UPLOADM3U8, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							app.isuploading_video = true;
							ToastMaster.popTextToast(getApplicationContext(),
									"上传异常 下次进入继续上传");
							HttpUtils http = new HttpUtils();
							RequestParams params = new RequestParams();
							params.addBodyParameter("category", category);
							params.addBodyParameter("relativeId", relativeId);
							params.addBodyParameter("uuid", uuid);
							params.addBodyParameter("clientFilename",
									clientFilename);
							http.configCookieStore(MyCookieStore.cookieStore);
							http.send(HttpRequest.HttpMethod.POST,
									BaseRequest.UPLOADFAILED, params,
									new RequestCallBack<String>() {

										@Override
										public void onFailure(
												HttpException arg0, String arg1) {

										}

										@Override
										public void onSuccess(
												ResponseInfo<String> arg0) {

										}
									});
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (flag) {
								sum = (int) ((count + 1) * total);
								m_pDialog.setMax(sum);
								flag = false;
							}
							int current_sum = (int) current
									+ (int) (uploadIndex * ((float) sum / (count + 1)));

							m_pDialog.setProgress(current_sum);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							File file = new File(
									Environment.getExternalStorageDirectory()
											+ "/daldevik/" + dHttp.upload_id
											+ ".3gp");
							if (file.exists()) {
								if (file.delete()) {
									// The marker is written only when the local file was deleted,
									// so a chunk whose file remains is sent again on resume.
									app.sp.edit()
											.putInt(""
													+ dHttp.upload_id,
													dHttp.upload_id).commit();
								} else {
									Log.w("myuploadActivity", "file delete fail!");
								}
							}
							// Here count is the last chunk index, so the chain ends when the chunk
							// numbered count is accepted.
							if (dHttp.upload_id == count) {
								m_pDialog.setProgress(m_pDialog.getMax());
								index = -1;
								HttpUtils http = new HttpUtils();
								RequestParams params = new RequestParams();
								params.addBodyParameter("category", category);
								params.addBodyParameter("relativeId", relativeId);
								params.addBodyParameter("uuid", uuid);
								params.addBodyParameter("clientFilename",
										clientFilename);
								http.configCookieStore(MyCookieStore.cookieStore);
								http.send(
										HttpRequest.HttpMethod.POST,
										BaseRequest.UPLOADSUCCESS,
										params,
										new RequestCallBack<String>() {
											@Override
											public void onFailure(HttpException arg0,
													String arg1) {
												app.isuploading_video = true;
												ToastMaster
														.popTextToast(
																getApplicationContext(),
																"上传异常 下次进入继续上传");
												new Thread(new Runnable() {
													@Override
													public void run() {
														SystemClock
																.sleep(2 * 1000);
														MyUploadActivity.this
																.finish();
													}
												}).start();
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> arg0) {
												String result = arg0.result;
												try {
													if ("Y".equals(new JSONObject(
															result)
															.get("result"))) {
														ToastMaster
																.popTextToast(
																		getApplicationContext(),
																		"上传成功");
														app.sp.edit().clear()
																.commit();
														app.isuploading_video = false;
														if (m_pDialog != null) {
															Message msg = Message
																	.obtain();
															msg.what = 4;
															handler.sendMessage(msg);
														}
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							} else {
								// The next chunk number follows this one, so chunk files 0 to
								// count must all exist.
								uploadIndex = uploadIndex + 1;
								upload_video_by_id(uploadIndex);
							}
						}

					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Handles the bottom sheet buttons. The first two pass the voice extras to the next screen and
	 * slide the sheet out, and cancel only slides it out.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_ps:
			Intent intent = new Intent(MyUploadActivity.this,
					RecordActivity.class);
			intent.putExtra("voice_type", type);
			intent.putExtra("voice_name", mName);
			// Started for a result, but onActivityResult only passes it to the superclass.
			startActivityForResult(intent, PAISHE);
			dismissPopWindow();
			break;
		case R.id.btn_xq:
			Intent intent1 = new Intent(MyUploadActivity.this,
					VideoLocalActivity.class);
			intent1.putExtra("voice_type", type);
			intent1.putExtra("voice_name", mName);
			startActivity(intent1);
			dismissPopWindow();
			break;
		case R.id.btn_cancel:
			dismissPopWindow();
			break;
		}
	}

	/**
	 * Builds the top drop-down with a video row and a score row, each routed through
	 * setChoselayoutValue.
	 */
	@SuppressLint("NewApi")
	private void initPopupWindowView() {
		popup_view = getLayoutInflater().inflate(R.layout.pop_upload, null);
		LinearLayout layout_video = (LinearLayout) popup_view
				.findViewById(R.id.layout_upvideo);

		layout_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChoselayoutValue(0);
			}
		});
		popup_view.findViewById(R.id.layout_upqupu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChoselayoutValue(1);
			}
		});
		pop = new PopupWindow(popup_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// 点击空白处时，隐藏掉pop窗口
		pop.setOutsideTouchable(true);
		// A background drawable is what lets the outside-touch setting dismiss the window on older
		// Android versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 弹LinearLayout出窗口时，点击蒙版popup_view dismiss弹出窗口
		popup_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	/**
	 * Sign 0 opens the bottom sheet for recording or picking a video, and sign 1 opens the score
	 * upload screen; either way the drop-down closes.
	 */
	private void setChoselayoutValue(int sign) {
		click_sign = sign;
		if (click_sign == 0) {
			showPopWindow();
		} else if (click_sign == 1) {
			// 上传曲谱
			UploadMusicPaperActivity.launch(MyUploadActivity.this);
		}
		pop.dismiss();
	}

	/**
	 * 初始化PushBottom弹窗
	 */
	public void initPopWindow() {
		// 获取自定义布局文件myupload_dialog.xml的视图
		View parentView = LayoutInflater.from(this).inflate(
				R.layout.myupload_dialog, null);
		// The three buttons all route to this activity's onClick.
		parentView.findViewById(R.id.btn_ps).setOnClickListener(this);
		parentView.findViewById(R.id.btn_xq).setOnClickListener(this);
		parentView.findViewById(R.id.btn_cancel).setOnClickListener(this);

		// The window is created only once; a second call would inflate and wire a new view that
		// never becomes the window's content.
		if (mPopupWindow == null) {
			// 参数为1.弹窗的布局文件，2.弹窗的宽度，3.弹窗的高度，4.弹窗是否可获取焦点
			mPopupWindow = new PopupWindow(parentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);// 获取焦点
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			mPopupWindow.setContentView(parentView);
			// 弹窗点击事件
			parentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPopWindow();
				}
			});
		}
	}

	/**
	 * 显示PushBottom弹窗
	 */
	public void showPopWindow() {
		// Anchored to the top navigation view only to get a window token; Gravity.BOTTOM places
		// the sheet at the bottom of the screen. Its first child is animated in.
		if (null != mPopupWindow && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(getTopNavigation(), Gravity.BOTTOM, 0,
					0);
			((ViewGroup) mPopupWindow.getContentView()).getChildAt(0)
					.startAnimation(
							AnimationUtils.loadAnimation(this,
									R.anim.push_bottom_in));
		}
	}

	/**
	 * 隐藏PushBottom弹窗
	 */
	public void dismissPopWindow() {
		// The flag keeps repeated taps from restarting the exit animation; the window is dismissed
		// only when that animation ends.
		if (mPopupWindow.isShowing() && !mIsDismissPushBottomPop) {
			mIsDismissPushBottomPop = true;
			Animation ou = AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_out);
			ou.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mPopupWindow.dismiss();
					mIsDismissPushBottomPop = false;
				}
			});
			((ViewGroup) mPopupWindow.getContentView()).getChildAt(0)
					.startAnimation(ou);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the screen without voice extras, so type and mName stay null.
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, MyUploadActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Passes the voice type and name that onCreate reads and onClick forwards to the record and
	 * local video screens.
	 */
	public static void launch(Context context, String CVVO, String mName) {
		Intent intent = new Intent(context, MyUploadActivity.class);
		intent.putExtra("voice_type", CVVO);
		intent.putExtra("voice_name", mName);
		context.startActivity(intent);
	}

	@Override
	public void back() {
		// A video upload in progress, or one left unfinished by a failure, makes leaving need
		// confirmation.
		if (app.isuploading_video) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定退出吗？ 上传将暂停 下次进入继续上传")
					.setCancelable(false)
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// The flag stays true so the unfinished upload is treated as
									// pending after leaving.
									app.isuploading_video = true;
									MyUploadActivity.this.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// The progress dialog was closed by the back press, so
									// cancelling brings it back.
									if (m_pDialog != null) {
										m_pDialog.show();
									}
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (app.isuploading_pic) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请稍等一会 和快就好了...").setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							m_pDialog.show();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// With no upload running, back simply closes the screen.
			finish();
		}
	}
}
