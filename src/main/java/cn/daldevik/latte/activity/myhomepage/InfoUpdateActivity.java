/*
 * Lets the user view and edit their profile (nickname, sex, bio, microblog, region and avatar),
 * starting from a UserInfo passed in the launching intent. On save, non-empty form values are
 * copied into update_info and posted as form parameters. If a new avatar was picked or
 * photographed, a request to the upload-init URL runs first, then a multipart image upload whose
 * returned file name becomes the icon, and only then the profile post. Region values come from two
 * preference files: area_cache holds the profile's original region and the "sheng_city" file holds
 * a later choice, which takes precedence. Both files are cleared when the activity is created and
 * when it is destroyed.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.UserInfo;
import cn.daldevik.latte.http.DaldevikHttpUtils;
import cn.daldevik.latte.local.ImageSize;
import cn.daldevik.latte.local.MediaImage;
import cn.daldevik.latte.request.BaseRequest;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpHandler;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.DensityUtil;
import cn.daldevik.latte.utils.FileDeskAllocator;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.utils.ImageUtil;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.MediaUtil;
import cn.daldevik.latte.utils.SLog;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ToastMaster;
import cn.daldevik.latte.widget.FTApplication;
import cn.daldevik.latte.widget.RemoteImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * 用户资料更改页面
 */
@NavigationConfig(titleId = R.string.info_update_title)
public class InfoUpdateActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private EditText et_nickname, et_jj, et_weibo;

	private TextView tv_diqu, tv_userId;

	/**
	 * Holds the on-screen label "男" or "女", set by initData and the radio group listener and
	 * mapped to "M"/"F" on save; stays null if the profile had no known sex and the user never
	 * touched the group.
	 */
	private String sex;

	private RemoteImageView iv_himg;

	private PopupWindow mPopupWindow;;

	private static final String[] sex_choose = new String[] { "男", "女" };

	private ArrayAdapter<String> adapter;

	private Display display;

	/**
	 * Set by camerar just before the camera is launched and read back in onActivityResult; being
	 * static, it is shared by all instances in the process and kept if this instance is recreated
	 * there.
	 */
	private static String camerPath;

	private RadioButton mRd_men, mRd_women;
	private RadioGroup mRadioGroup_sex;
	private String jj, weibo, nickname;

	/**
	 * settings is read under keys "sheng"/"city" in onStart and on save; area_cache holds
	 * "area_sheng"/"area_city" from the loaded profile and serves as the fallback for those reads.
	 */
	private SharedPreferences settings, area_cache;

	private HttpHandler handler;

	private List<String[]> parameters;
	/**
	 * Collects only the values to send; it is reused across save clicks, so a field set by an
	 * earlier click keeps that value even if the form field is later emptied.
	 */
	private UserInfo update_info;

	/**
	 * Non-null only after a picked or captured image was saved locally; the save handler uses it
	 * to decide whether the avatar must be uploaded before the profile data.
	 */
	private String icon_path, diqu;

	private static final String FOR_USERINFO = "for_userinfo";

	private UserInfo info;

	private static final String IC = "Ic图片路径";

	// Json返回数据
	protected static final String HEAD = "Json返回数据";

	protected static final String RESULT = "用户信息";

	protected static final String INFO = "用户";

	protected static final String PATH = "图片路径";

	/**
	 * Target size, 300dp per side, passed when the picked or captured image is saved to local
	 * storage.
	 */
	private ImageSize isImageSize;

	private FTApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoupdate);

		settings = getSharedPreferences("sheng_city", MODE_PRIVATE);

		info = (UserInfo) getIntent().getSerializableExtra(FOR_USERINFO);
		area_cache = getSharedPreferences("area_cache", MODE_PRIVATE);
		// Clearing both files at start means any region shown or sent reflects only this session,
		// either the loaded profile or a choice made while this screen is open.
		settings.edit().clear().commit();
		area_cache.edit().clear().commit();
		update_info = new UserInfo();
		handler = new HttpHandler();
		// initView must run before initData, which writes into the views it looks up; the radio
		// listener is already registered when initData checks a button.
		initView();
		initData();
		initDisplay();
		initPopWindow();

		// 调整用户头像的比例
		isImageSize = new ImageSize(DensityUtil.dip2px(this, 300),
				DensityUtil.dip2px(this, 300));
		getTopNavigation().getRightTxt().setVisibility(View.VISIBLE);
		getTopNavigation().getRightTxt()
				.setText(getResources().getString(R.string.save));
		getTopNavigation().getRightTxt().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All fields are read at click time, so edits made after the last click
						// are always picked up.
						nickname = et_nickname.getText().toString().trim();
						diqu = tv_diqu.getText().toString().trim();
						jj = et_jj.getText().toString().trim();
						weibo = et_weibo.getText().toString().trim();
						// 判断昵称是否有修改，昵称不得为空
						if (!StringUtil.isNullWithTrim(nickname)) {
							update_info.setUserName(nickname);
						}
						// 判断用户性别是否发生修改
						if (!StringUtil.isNullWithTrim(sex)) {
							if ("男".equals(sex)) {
								update_info.setSex("M");
							} else if ("女".equals(sex)) {
								update_info.setSex("F");
							}
						}

						// 判断用户简介是否发生修改
						if (!StringUtil.isNullWithTrim(jj)) {
							update_info.setPersonalized(jj);
						}
						// 判断用户微博是否发生修改
						if (!StringUtil.isNullWithTrim(weibo)) {
							update_info.setMicroblog(weibo);
						}

						// 判断省市是不是null或者空
						if (!StringUtil.isNullWithTrim(settings.getString(
								"sheng",
								area_cache.getString("area_sheng", "")))) {
							update_info.setProvinceName(settings.getString(
									"sheng",
									area_cache.getString("area_sheng", "")));
						}
						if (!StringUtil.isNullWithTrim(settings.getString("city",
								area_cache.getString("area_city", "")))) {
							update_info.setCityName(settings.getString("city",
									area_cache.getString("area_city", "")));
						}

						// The nickname check runs after update_info was filled, so a rejected
						// click still leaves the other values stored in update_info for the next
						// attempt.
						if (StringUtil.isNullWithTrim(nickname)) {
							// 弹出提示
							ToastMaster.popTextToast(
									InfoUpdateActivity.this,
									"请填写完整信息更新");
						} else {
							// 判断用户头像是否发生修改
							if (null == icon_path) {
								// 头像没有更改的时候就直接上传数据
								saveData(update_info);
							} else {
								// 头像有修改的时候，先上传头像到服务器，然后从服务器拿到该图片路径，然后上传其他数据
								File file = new File(icon_path);
								// The image path goes first; saveData is then reached from
								// uploadHeadPortrait or MultipartPost once the upload finishes or
								// fails.
								uploadHeadPortrait(file);
							}

						}

					}
				});

	}

	@Override
	public void back() {
		SLog.i(InfoUpdateActivity.class.getSimpleName(), "back");
		// Leaves without sending anything; edits are discarded.
		finish();

	}

	public void initView() {
		this.mRd_men = (RadioButton) findViewById(R.id.radioButton_men);
		this.mRd_women = (RadioButton) findViewById(R.id.radioButton_women);
		mRadioGroup_sex = (RadioGroup) findViewById(R.id.radioGroup_sex);
		mRadioGroup_sex.setOnCheckedChangeListener(this);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sex_choose);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);

		tv_diqu = (TextView) findViewById(R.id.tv_diqu);

		tv_diqu.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nickname);

		et_jj = (EditText) findViewById(R.id.et_jj);
		et_weibo = (EditText) findViewById(R.id.et_weibo);
		iv_himg = (RemoteImageView) findViewById(R.id.iv_himg);
		iv_himg.setOnClickListener(this);
		tv_userId = (TextView) findViewById(R.id.tv_userId);
	}

	public void initData() {

		// info is null when the intent carried no UserInfo, and the form then stays empty.
		if (null != info) {
			Log.i(INFO, "性别" + info.getSex());
			Log.i(INFO, "地区" + info.getProvinceName() + " "
					+ info.getCityName());
			Log.i(INFO, "邮箱" + info.getEmail());
			Log.i(INFO, "微博" + info.getMicroblog());

			Log.i(INFO, "简介" + info.getCategory());

			// 用户的id
			tv_userId.setText(info.getId() + "");

			// 用户的性别
			if (!StringUtil.isNullWithTrim(info.getSex())) {
				// setChecked fires onCheckedChanged, which sets sex to the same label; a code
				// other than "F" or "M" leaves no button checked and sex null.
				if ("F".equals(info.getSex())) {
					this.mRd_women.setChecked(true);
					sex = "女";
				} else if ("M".equals(info.getSex())) {
					this.mRd_men.setChecked(true);
					sex = "男";
				}
			}

			// 用户的简介
			if (!StringUtil.isNullWithTrim(info.getPersonalized())) {
				et_jj.setText(info.getPersonalized());
			}
			// 用户的微博
			if (!StringUtil.isNullWithTrim(info.getMicroblog())) {
				et_weibo.setText(info.getMicroblog());
			}

			// 用户的昵称

			if (!StringUtil.isNullWithTrim(info.getUserName())) {
				et_nickname.setText(info.getUserName());
			} else {
				et_nickname.setText(info.getUserName());
			}
			// 用户的头像
			if (!StringUtil.isNullWithTrim(info.getIcon())) {
				// 显示用户头像
				String himg = "http://static.example/logo/"
						+ info.getIcon();
				ImageLoader.getInstance().displayImage(himg, iv_himg,
						ImageLoaderSetting.optionsRound,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								String defaultHimg = "http://static.example/logo/default.png";
								ImageLoader.getInstance().displayImage(
										defaultHimg, iv_himg,
										ImageLoaderSetting.optionsRound);

							}
						});

			}
			// 用户地区
			if (!StringUtil.isNullWithTrim(info.getProvinceName())
					&& !StringUtil.isNullWithTrim(info.getCityName())) {
				area_cache.edit().putString("area_sheng", info.getProvinceName()).commit();
				area_cache.edit().putString("area_city", info.getCityName()).commit();

				tv_diqu.setText(info.getProvinceName() + " "
						+ info.getCityName());
			}
		}

	}

	public void initDisplay() {
		display = this.getWindowManager().getDefaultDisplay();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate and every time the activity returns to the foreground; the label is
		// replaced only when both a province and a city are stored in settings.
		String Province = settings.getString("sheng", "");

		String city = settings.getString("city", "");
		if (!StringUtil.isNullWithTrim(Province)
				&& !StringUtil.isNullWithTrim(city)) {
			tv_diqu.setText(Province + " " + city);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		settings.edit().clear().commit();
		area_cache.edit().clear().commit();
	}

	// 修改个人信息中的数据
	@SuppressLint("NewApi")
	public void saveData(UserInfo info) {
		// userName, personalized, provinceName and cityName go through switch_coding, which turns
		// null into ""; sex, microblog and icon are passed as they are and may be null when unset.
		parameters = new ArrayList<String[]>(7);
		String encoding = "utf-8";
		parameters.add(new String[] { "userName",
				switch_coding(info.getUserName(), encoding) });
		parameters.add(new String[] {"sex", info.getSex() });
		parameters.add(new String[] { "personalized",
				switch_coding(info.getPersonalized(), encoding) });
		parameters.add(new String[] {"microblog", info.getMicroblog() });
		parameters.add(new String[] {"provinceName",
				switch_coding(info.getProvinceName(), encoding) });
		parameters.add(new String[] {"cityName",
				switch_coding(info.getCityName(), encoding) });
		parameters.add(new String[] { "icon", info.getIcon() });
		new DaldevikTask(this, "http://app.example/app/ci/userinfo/merge.do", true) {

			@Override
			public void doNOResult() {
				// Called when the task gets no result; the activity stays open.
				ToastMaster.popTextToast(InfoUpdateActivity.this,
						"服务器远离地球了！");

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				String re = result.getContent();
				Log.i(RESULT, result.getContent());
				if (!StringUtil.isNullWithTrim(re)) {
					JsonUtil util = new JsonUtil(re);
					try {
						String reuslt = util.getString("result");
						// Only a "result" of "Y" counts as success: it shows a toast, raises
						// FTApplication.save_update and closes the screen. Any other value or a
						// JSON error leaves the screen open with no message.
						if ("Y".equals(reuslt)) {
							ToastMaster.popTextToast(InfoUpdateActivity.this,
									"保存成功！");
							FTApplication.save_update = true;
							InfoUpdateActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}.execute(parameters);
	}

	public void initPopWindow() {
		View popupView = LayoutInflater.from(this)
				.inflate(R.layout.update_himg, null);
		popupView.findViewById(R.id.btn_nowps).setOnClickListener(this);
		popupView.findViewById(R.id.btn_bd).setOnClickListener(this);
		popupView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		if (mPopupWindow == null) {
			this.getWindowManager().getDefaultDisplay().getWidth();

			// The popup fills the screen and is created only once; its three buttons report to
			// this activity's onClick.
			mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
		}
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
	}

	/**
	 * 显示popWindow
	 */
	public void showPopWindow() {
		// Shows the popup only if it is not already visible, anchored to the bottom of the
		// avatar's window.
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(iv_himg, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setFocusable(false);
		}
	}

	/**
	 * 关闭popWindow
	 */
	public void dismissPopWindow() {
		// Relies on initPopWindow having run in onCreate, since mPopupWindow is not null-checked
		// here; dispatchKeyEvent and dispatchTouchEvent rely on it too.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Request codes that tell a gallery pick apart from a camera capture in onActivityResult.
	 */
	private final static int USER_HEAD_IMAGES = 0x65;

	private final static int PHOTORESOULT = 0x66;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(INFO, "onActivityResult方法执行~");
		super.onActivityResult(requestCode, resultCode, data);
		// 单张图片返回的结果
		if (requestCode == USER_HEAD_IMAGES && resultCode == RESULT_OK) {
			if (data != null) {

				Uri uri = data.getData();
				SLog.i(InfoUpdateActivity.class.getSimpleName(), "data.getData() "
						+ uri.toString());
				File fileDir = FileDeskAllocator.allocateMsgDir(this,
						true);

				// 从选择相册返回的uri中取出媒体数据库中图片id
				String id = null;
				try {
					String uriStr = uri.toString();
					// Parses the media row id from the returned URI. If it contains "%3A" (an
					// encoded colon), the digits after the last one are used, e.g. "…image%3A42"
					// gives "42". Otherwise ContentUris.parseId takes the last path segment, e.g.
					// "…/media/17" gives "17". A parse failure leaves id null.
					int index = uriStr.lastIndexOf("%3A");
					if (index != -1) {
						id = Long.toString(Long.parseLong(uriStr.substring(
								index + 3, uriStr.length())));
					} else {
						id = Long.toString(ContentUris
								.parseId(uri));
					}
				} catch (Exception e) {
					// 不用关注任何异常。
				}

				// 定义查询出要保存的图片信息：图片id，图片路径
				String whereClause = null;
				// With an id, the query is redirected to the external images table filtered by
				// _ID; without one, the returned URI is queried unfiltered.
				if (id != null) {
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					whereClause = MediaStore.Images.Media._ID + "=" + id;
				}

				// 查询图片的id，和路径
				MediaImage mImage = MediaUtil
						.getMediaImageSource(
								this.getApplicationContext(),
								uri, whereClause);
				// If the image lookup or the message directory fails, nothing is shown and
				// icon_path keeps its previous value.
				if (null != mImage && null != fileDir) {
					// 保存到默认的手机内存卡的位置下
					icon_path = ImageUtil.saveImageToLocal(mImage.getPath(),
							fileDir.toString(), isImageSize);
					if (null != icon_path) {
						Bitmap bp = ImageUtil.convertToBitmap(icon_path,
								DensityUtil.dip2px(this, 300),
								DensityUtil.dip2px(this, 300));

						// 显示图片
						iv_himg.setImageBitmap(ImageUtil.toRoundBitmap(bp));
					} else {
						ToastMaster.popTextToast(this, "获取图像失败..");
					}
					dismissPopWindow();

				}
			}
		} else if (requestCode == PHOTORESOULT && resultCode == RESULT_OK
				&& null != InfoUpdateActivity.camerPath) {
			File fileDir = FileDeskAllocator.allocateMsgDir(this,
					true);
			if (null == fileDir) {
				ToastMaster.popTextToast(this, "获取图像失败..");
				return;
			}

			// 保存到默认的手机内存卡的位置下
			icon_path = ImageUtil.saveImageToLocal(InfoUpdateActivity.camerPath,
					fileDir.toString(), isImageSize);

			Log.i(PATH, String.valueOf(icon_path));
			if (null != icon_path) {
				Bitmap bp = ImageUtil.convertToBitmap(
						icon_path, 300, 300);
				iv_himg.setImageBitmap(ImageUtil.toRoundBitmap(bp));

			} else {
				ToastMaster.popTextToast(this, "获取图像失败..");
			}
			dismissPopWindow();
		}
	}

	/**
	 * 上传用户头像
	 */
	public void uploadHeadPortrait(final File file) {
		// Posts to the upload-init URL with no parameters and ignores its response body. On
		// failure the profile is saved without a new icon; on success the image itself is
		// uploaded.
		DaldevikHttpUtils.getHttpUtils().send(HttpRequest.HttpMethod.POST,
						BaseRequest.UPLOADAPPINIT, null,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								SLog.d(DaldevikHttpUtils.class.getSimpleName(),
										"onFailure errorCode:"
												+ error.getExceptionCode()
												+ " msg:" + msg);
								// 头像上传失败，但是其他信息正常更改
								saveData(update_info);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// 上传头像文件
								MultipartPost(file);
							}

						});

	}

	@SuppressLint("NewApi")
	public void MultipartPost(final File file) {
		Log.i(INFO, "执行MultipartPost方法~");
		FTApplication.pic = "update_data";
		HttpHandler.HttpMultipartPost multipartPost = handler.new HttpMultipartPost(
				this, file, BaseRequest.UPLOADIMAGE, "", "", "", "");
		// The upload runs as an AsyncTask; a separate thread blocks on get() so the UI thread is
		// not held while waiting.
		final AsyncTask<String, Integer, String> execute = multipartPost.execute();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String re = execute.get();
					Log.i(HEAD, "这是serverResponse吗？？？" + re);
					// If the response is empty or has no "outputFileName", the icon is left unset
					// but the profile is still saved. If waiting is interrupted or the task fails,
					// saveData is never called.
					if (!StringUtil.isNullWithTrim(re)) {
						JsonUtil util = new JsonUtil(re);
						try {
							String icon_path = util.getString("outputFileName");
							Log.i(HEAD, "这是icon_path吗？？？" + icon_path);
							update_info.setIcon(icon_path);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// saveData shows toasts and starts another task, so it is posted back to the
					// UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							saveData(update_info);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_himg:
			// 当用户点击用户头像的时候
			showPopWindow();
			break;

		case R.id.tv_diqu:
			// 更改地区，进入省份选择页面
			// 进入相应的城市选择页面
			ProvincecityActivity.launch(this);
			break;
		// Cancel only closes the popup; an already chosen avatar stays selected.
		case R.id.btn_cancel:
			dismissPopWindow();
			break;
		// 调用系统相机，进行拍照的操作
		case R.id.btn_nowps:
			// 现在拍摄
			camerar();
			dismissPopWindow();
			break;
		// 本地选择照片
		case R.id.btn_bd:
			SelectPhoto();
			dismissPopWindow();
			break;
		}
	}

	private void SelectPhoto() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, USER_HEAD_IMAGES);
	}

	public void camerar() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 获取目录
		File fileDir = FileDeskAllocator.allocateCamerDir(this,
				true);
		if (fileDir == null) {
			ToastMaster.popTextToast(this,
					this.getString(R.string.creat_fail));
		} else {

			// 配置文件名
			String name = System.currentTimeMillis() + ".JPG";

			// 根据目录fileDir和文件名name构造一个文件实例。
			File realFile = new File(fileDir, name);
			// camerPath is stored before the camera starts, because the result handler needs it to
			// find the captured file.
			camerPath = realFile.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(realFile));

			startActivityForResult(intent, PHOTORESOULT);
		}

	}

	public static void launch(Context context, UserInfo userinfo) {
		Intent intent = new Intent(context, InfoUpdateActivity.class);
		// onCreate reads this UserInfo back under the same FOR_USERINFO key.
		intent.putExtra(FOR_USERINFO, userinfo);
		context.startActivity(intent);
	}

	/**
	 * Encodes the text with the platform default charset and decodes the bytes as coding. When the
	 * default is UTF-8 and coding is "utf-8", the text comes back unchanged. Null input gives "",
	 * and an unsupported coding gives null.
	 */
	public static String switch_coding(String origin, String coding) {
		String new_String = null;
		if (null == origin) {
			new_String = "";
		} else {
			try {
				if (origin.getBytes() != null) {
					new_String = new String(origin.getBytes(), coding);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return new_String;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back while the popup is visible only closes the popup and consumes the key; otherwise it
		// falls through to normal handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPopupWindow.isShowing()) {
			dismissPopWindow();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch-down reaching this window while the popup is visible only dismisses the popup
		// and is consumed, so it reaches no view underneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mPopupWindow.isShowing()) {
			dismissPopWindow();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 开关按键
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the men button sets "女", including -1, which RadioGroup reports when
		// the selection is cleared.
		if (checkedId == mRd_men.getId()) {

			sex = "男";
		} else {

			sex = "女";
		}

		Log.d("star", "sex : " + this.sex);

	}

}
