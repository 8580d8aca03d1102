/*
 * An ImageView that shows a picture from a remote URL or a local file path and fills the memory
 * cache, a disk cache and its database as it goes. setImageUrl shows the default image, then uses
 * the memory cache or starts a DownloadTask through executeTask. In the background the task
 * decodes a local path directly, reuses a disk copy recorded in FileManagerDB, or downloads the
 * bytes over HttpURLConnection and decodes them. onPostExecute runs on the UI thread, caches the
 * bitmap, shows it only if the view still wants that URL, and saves downloaded bytes to disk. The
 * static urlmap tracks pending tasks by URL across all instances.
 */
package cn.daldevik.latte.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.daldevik.latte.R;
import cn.daldevik.latte.local.FileManager;
import cn.daldevik.latte.local.FileManagerDB;
import cn.daldevik.latte.local.ImageSize;
import cn.daldevik.latte.utils.FileDeskAllocator;
import cn.daldevik.latte.utils.ImageMemoryCache;
import cn.daldevik.latte.utils.ImageUtil;
import cn.daldevik.latte.utils.StringUtil;
import cn.daldevik.latte.utils.ThreadCounter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * This is the purpose of remote ImageView, that support
 * the set image url and automatic loading image.
 * 
 */
public class RemoteImageView extends ImageView implements AbsListView.OnScrollListener {
	private static String TAG = RemoteImageView.class.getSimpleName();
	private BaseAdapter mAdapter = null;
	private static final String SPLIT = "http://";
	private static final int BITMAP_GET = 1;
	private static final int BITMAP_FINISH = 2;
	private Bitmap bigBitmap;
	/**
	 * Handles only BITMAP_FINISH by showing bigBitmap; any other message code is ignored.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case BITMAP_FINISH:
				RemoteImageView.this.setImageBitmap(bigBitmap);
				break;
			}
		}
	};

	/**
	 * The simple image url.
	 */
	public String mUrl;

	/**
	 * The current task of grabbing.
	 */
	protected DownloadTask mCurrentTask;
	/**
	 * The default image.
	 */
	private Integer mDefaultImage;
	public int mFailure;

	/**
	 * The number of retries.
	 */
	private static int MAX_FAILURES = 1;

	/**
	 * Updated by onScrollStateChanged when this view is registered as a list's scroll listener;
	 * starts at idle.
	 */
	protected int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public DownloadListener mDownloadListener;

	private String mCurrentlyGrabbedUrl;
	protected boolean mExecuted;
	/**
	 * Downloads in progress, keyed by url.
	 */
	private static final Hashtable<String, AsyncTask> urlmap = new Hashtable<String, AsyncTask>();
	private int flag;
	private boolean scale;
	private ScaleType mScaleType;
	private ImageSize imgSize;
	private Context mContext;
	private Toast toast;
	private boolean isAngency;
	private final int cornerAngle;

	public RemoteImageView(Context context) {
		super(context);
		cornerAngle = 10;
		mContext = context;
	}

	/**
	 * @see android.widget.ImageView#ImageView(android.content.Context,
	 *      android.util.AttributeSet)
	 */
	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerAngle = 10;
		mContext = context;
	}

	/**
	 * @see android.widget.ImageView#ImageView(android.content.Context,
	 *      android.util.AttributeSet, int)
	 */
	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cornerAngle = 10;
		mContext = context;
	}

	/**
	 * -1 means no list position has been set; the value is only used in log output.
	 */
	private int mPosition = -1;

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public String getRemoteImageUrl() {
		return mUrl;
	}

	public void setImageUrl(String url) {
		setImageUrl(null, url);
	}

	/**
	 * Sets the image url to act upon.
	 * 
	 * @param url
	 */
	public void setImageUrl(BaseAdapter adapter, String url) {

		// The default image goes up first so a reused list row does not keep showing the previous
		// row's bitmap while loading; when StringUtil.isNull reports the url as empty, the view
		// stops there.
		this.mAdapter = adapter;
		mUrl = url;

		loadDefaultImage();

		if (StringUtil.isNull(url))
			return;
		ImageMemoryCache imageCache = FTApplication.getInstance()
				.getImageCache();
		// Scale type priority is MATRIX when scale is set, else the caller's mScaleType, else
		// FIT_XY; executeTask and onPostExecute use the same order.
		if (imageCache.isCached(url)) {
			if (scale) {
				setScaleType(ScaleType.MATRIX);
			} else if (mScaleType != null) {
				setScaleType(mScaleType);
			} else {
				setScaleType(ScaleType.FIT_XY);

			}
			setImageBitmap(imageCache.get(url));
		} else {
			// urlmap is static, so a pending task may belong to another view. Only this view's own
			// pending task is cancelled, and a fresh task is started for this view.
			if (urlmap.containsKey(url)) {
				DownloadTask task = (DownloadTask) urlmap.get(url);
				if (task != null && task == mCurrentTask) {
					task.cancel();
					urlmap.remove(url);
				}
			}
			executeTask(url);
		}

	}

	/**
	 * flag, like scale, imgSize and mScaleType, is kept in a field and never reset, so it also
	 * applies to later calls on the same view; for local files, 1 keeps the decoded bitmap as is
	 * and any other value resizes it with talkBitmap.
	 */
	public void setImageUrl(BaseAdapter adapter, String url, int flag) {
		this.flag = flag;
		setImageUrl(adapter, url);
	}

	public void setImageUrl(BaseAdapter adapter, String url, ScaleType mScaleType) {
		this.mScaleType = mScaleType;
		setImageUrl(adapter, url);
	}

	/**
	 * A non-null imageSize makes local files go through setRealLocalImage and disk-cached copies
	 * through ImageUtil's sampled decode.
	 */
	public void setImageUrl(BaseAdapter adapter, String url, ImageSize imageSize,
			boolean scale) {
		this.scale = scale;
		this.imgSize = imageSize;
		setImageUrl(adapter, url);
	}

	public void setImageUrl(BaseAdapter adapter, String url, boolean isCorner) {
		setImageUrl(adapter, url);

	}

	/**
	 * Runs on the background thread; on OutOfMemoryError it clears the memory cache, requests GC
	 * and returns null, so the default image stays.
	 */
	private Bitmap setLocalImage(String url, int flag) {
		Bitmap bitmaptmp = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(url);
			if (bitmap != null) {
				if (flag == 1) {
					bitmaptmp = bitmap;
				} else {
					bitmaptmp = talkBitmap(bitmap);
				}
			}
		} catch (OutOfMemoryError e) {
			FTApplication.getInstance().getImageCache().clear();
			System.gc();
		}
		return bitmaptmp;
	}

	/**
	 * 固定的大小显示
	 * 
	 * @param url
	 * @param imageSize
	 * @return
	 */
	private Bitmap setRealLocalImage(String url, ImageSize imageSize) {
		Bitmap bitmaptmp = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(url);
			if (bitmap != null) {
				bitmaptmp = talkNeedSizeBitmap(bitmap, imageSize);
			}
		} catch (OutOfMemoryError e) {
			FTApplication.getInstance().getImageCache().clear();
			System.gc();
			bitmaptmp = null;
		}
		return bitmaptmp;
	}

	/**
	 * Fits the longer side to the talk_img dimension and keeps the aspect ratio, e.g. 800x400 with
	 * a width of 200 gives 200x(200*400/800)=200x100, and 300x600 with a height of 240 gives
	 * 120x240. Multiplication happens before integer division. The source is recycled once a new
	 * bitmap exists.
	 */
	private Bitmap talkBitmap(Bitmap bitmap) {
		int imgW = bitmap.getWidth();
		int imgH = bitmap.getHeight();

		int normalW = (int) this.getContext().getResources()
				.getDimension(R.dimen.talk_img_w);
		int normalH = (int) this.getContext().getResources()
				.getDimension(R.dimen.talk_img_h);

		Bitmap bmpScale;
		if (imgW > imgH) {
			imgH = normalW * imgH / imgW;
			bmpScale = Bitmap.createScaledBitmap(bitmap, normalW, imgH, true);
		} else {
			imgW = normalH * imgW / imgH;
			bmpScale = Bitmap.createScaledBitmap(bitmap, imgW, normalH, true);
		}
		if (bmpScale != bitmap) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return bmpScale;
	}

	/**
	 * Shrinks the bitmap to fit inside imageSize by the larger ratio and never enlarges it;
	 * 1000x500 into 200x200 gives ratios 5 and 2.5, so it becomes 200x100, while 100x80 keeps its
	 * size. A zero target width or height returns null before any ratio is computed.
	 */
	private Bitmap talkNeedSizeBitmap(Bitmap bitmap, ImageSize imageSize) {
		Bitmap bmpScale = null;
		if (bitmap != null && imageSize != null) {

			int imgW = bitmap.getWidth();
			int imgH = bitmap.getHeight();

			int normalW = imageSize.getWidth();
			int normalH = imageSize.getHeight();
			if (normalH == 0 || normalW == 0) {// 为0 return null
				return bmpScale;
			}
			float divW = ((float) imgW) / ((float) normalW);
			float divH = ((float) imgH) / ((float) normalH);
			if (divW > 1 || divH > 1) {// 需要等比缩放
				float current;
				if (divW >= divH) {
					current = divW;
				} else {
					current = divH;
				}
				bmpScale = Bitmap.createScaledBitmap(bitmap,
						(int) (imgW / current), (int) (imgH / current), true);

			} else {// 不需要缩放
				bmpScale = Bitmap.createScaledBitmap(bitmap, imgW, imgH, true);
			}

			// Recycles the source only if a different object came back, so a bitmap returned
			// unchanged stays usable.
			if (bmpScale != bitmap) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		return bmpScale;
	}

	/**
	 * Checks the memory cache again because this method can be called on its own, not only from
	 * setImageUrl.
	 */
	protected void executeTask(String url) {

		ImageMemoryCache imageCache = FTApplication.getInstance()
				.getImageCache();
		if (imageCache.isCached(url)) {
			Log.i(TAG, "findCache:" + url + ",postion:" + mPosition);
			if (scale) {
				setScaleType(ScaleType.MATRIX);
			} else if (mScaleType != null) {
				setScaleType(mScaleType);
			} else {
				setScaleType(ScaleType.FIT_XY);

			}
			setImageBitmap(imageCache.get(url));
		} else {
			try {
				Log.i(TAG, "pre execute url:" + url);
				mCurrentTask = new DownloadTask();
				// The task is registered in urlmap after execute, and only for remote URLs; when
				// the executor throws RejectedExecutionException, the failure is logged and the
				// default image remains.
				mCurrentTask.execute(new String[] { url });
				if (url != null && url.contains(SPLIT)) {
					urlmap.put(url, mCurrentTask);
				}
			} catch (RejectedExecutionException e) {
				Log.e(TAG, "error pre execute url:" + url);
			}
		}
	}

	/**
	 * Sets the default image to display while this one loads.
	 * 
	 * @param resid
	 */
	public void setDefaultImage(Integer resid) {
		mDefaultImage = resid;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mDefaultImage = resId;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	/**
	 * Loads the default image, if present.
	 */
	protected void loadDefaultImage() {
		if (mDefaultImage != null) {
			setImageResource(mDefaultImage);
		}
	}

	/**
	 * Clears the URL and the tag and cancels the running task; the cancelled task's flag makes
	 * onPostExecute skip display and caching.
	 */
	public void recycle() {
		mUrl = null;
		setTag("");
		mCurrentlyGrabbedUrl = null;
		if (mCurrentTask != null) {
			mCurrentTask.cancel();
			mCurrentTask = null;

		}
	}

	private boolean isTalk = false;

	public boolean isTalk() {
		return isTalk;
	}

	public void setTalk(boolean isTalk) {
		this.isTalk = isTalk;
	}

	public boolean isAngency() {
		return isAngency;
	}

	public void setAngency(boolean isAngency) {
		this.isAngency = isAngency;
	}

	@SuppressLint("NewApi")
	class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * mBitmap is written in doInBackground and read in onPostExecute; mCancelTask is volatile
		 * because cancel() sets it on the UI thread while the download loop reads it in the
		 * background.
		 */
		private Bitmap mBitmap;
		private HttpURLConnection con;
		private Object cookieSyncManager;
		private volatile String mTaskUrl;
		/**
		 * Stays true only for bytes downloaded over the network; local-file and disk-cache hits
		 * set it false so they are not written to disk again.
		 */
		private boolean isSave = true;
		private volatile boolean mCancelTask = false;

		public DownloadTask() {

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		public String doInBackground(String... params) {

			// 已经被标记取消
			if (mCancelTask)
				return null;
			// Paired with decremen either in the cancelled branch below or in onPostExecute; a
			// task cancelled before this point returns without counting.
			ThreadCounter.increment(getClass().toString());
			mTaskUrl = params[0];
			Log.d("uu", mTaskUrl);
			if (!mTaskUrl.contains(SPLIT)) {// 本地加载
				if (imgSize != null)
					mBitmap = setRealLocalImage(mTaskUrl, imgSize);
				else
					mBitmap = setLocalImage(mTaskUrl, flag);
				isSave = false;
				return mTaskUrl;
			}
			// The database maps a remote URL to the file saved by an earlier onPostExecute; a
			// decodable bitmap wider than 0 returns early, and anything else falls through to a
			// fresh download.
			FileManagerDB db = FileManagerDB.getInstance(mContext);
			FileManager obj = db.queryLocalUrl(mTaskUrl);
			if (obj != null && obj.getLocalUrl() != null) {
				try {
					if (imgSize != null)
						mBitmap = ImageUtil.decodeSampledBitmapFromPath(
								obj.getLocalUrl(), imgSize.getWidth(),
								imgSize.getHeight());
					else
						mBitmap = BitmapFactory.decodeFile(obj.getLocalUrl());
				} catch (OutOfMemoryError e) {
					FTApplication.getInstance().getImageCache().clear();
					System.gc();
					isSave = false;
					mBitmap = null;
					return mTaskUrl;
				}
				if (mBitmap != null && mBitmap.getWidth() > 0) {
					isSave = false;
					return mTaskUrl;
				}

			}
			InputStream stream = null;
			try {
				URL url = new URL(mTaskUrl);
				try {
					con = (HttpURLConnection) url.openConnection();
					// Keeps the part of set-cookie before the first ';', e.g. "SID=abc; Path=/"
					// gives "SID=abc", and stores it in AppConfig.CODE_COOKIE, overwriting it with
					// null when the header is absent.
					String cookieval = con.getHeaderField("set-cookie");
					String sessionId = null;
					if (cookieval != null) {
						int semi = cookieval.indexOf(";");
						sessionId = semi >= 0 ? cookieval.substring(0, semi) : cookieval;
					}
					AppConfig.CODE_COOKIE = sessionId;
				} catch (MalformedURLException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					// bout is a field so onPostExecute can write the same raw bytes to the disk
					// cache.
					bout = new ByteArrayOutputStream();
					stream = con.getInputStream();
					// InpustStream获取数据
					byte[] buff = new byte[512];
					// The cancel flag is checked before every 512-byte read, so cancel() stops a
					// download part way; the partial buffer is then not decoded.
					while (!mCancelTask) {
						int len = stream.read(buff);

						if (-1 == len)
							break;
						bout.write(buff, 0, len);
					}
					// Bytes are counted as received traffic even when the loop stopped early on
					// cancellation.
					FTApplication.getInstance().addToReceiveTraffic(
							bout.toByteArray().length);
					// 转化为图片
					if (!mCancelTask) {
						mBitmap = BitmapFactory.decodeByteArray(bout.toByteArray(),
								0, bout.toByteArray().length);
					} else
						ThreadCounter.decremen(getClass().toString());
				} catch (OutOfMemoryError e) {
					FTApplication.getInstance().getImageCache().clear();
					System.gc();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
						}
					}
				}
			} catch (MalformedURLException e) {
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "out of memegroy");
			}
			return mTaskUrl;
		}

		private ByteArrayOutputStream bout;

		@Override
		public void onPostExecute(String url) {
			super.onPostExecute(url);
			if (!mCancelTask) {
				urlmap.remove(url);
				ThreadCounter.decremen(getClass().toString());
				if (mBitmap != null) {
					// 更新ListView中的
					if (scale) {
						setScaleType(ScaleType.MATRIX);
					} else if (mScaleType != null) {
						setScaleType(mScaleType);
					} else {
						setScaleType(ScaleType.FIT_XY);

					}
					// A reused row may now hold another URL, so the bitmap is shown and faded in
					// only when it matches mUrl, but it is cached under its own URL either way.
					if (url.equals(mUrl)) {
						RemoteImageView.this.startAnimation(AnimationUtils
								.loadAnimation(RemoteImageView.this
										.getContext(), R.anim.fade_in));
						RemoteImageView.this.setImageBitmap(mBitmap);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
					}

					FTApplication.getInstance().getImageCache()
							.put(url, mBitmap);
					if (isSave) {
						File file = FileDeskAllocator.allocateAvaterDir(
								mContext, true);
						// The file is named from the current millis with a ".des" extension and
						// recorded with equal first and last times; when allocateAvaterDir returns
						// null, clearCache runs instead and this download is not written.
						if (file != null) {
							if (bout != null) {
								long time = System.currentTimeMillis();
								String fileName = file.getPath() + "/" + time
										+ ".des";
								FileDeskAllocator.writeToFile(fileName,
										bout.toByteArray());
								FileManagerDB db = FileManagerDB
										.getInstance(mContext);
								FileManager obj = new FileManager();
								obj.setHttpUrl(url);
								obj.setLocalUrl(fileName);
								obj.setLastTime(time);
								obj.setFirstTime(time);
								db.insertOrUpdate(obj);
								try {
									bout.close();
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						} else {
							// 清除缓存
							RemoteImageView.this.clearCache();
						}
					}
				}
			}
			// Cleared on every completion path while this is still the view's current task, so a
			// new setImageUrl starts a fresh task.
			if (mCurrentTask == this)
				mCurrentTask = null;
		}

		/**
		 * The flag is set before cancel(true) so both the read loop and onPostExecute see it; any
		 * exception from cancel is ignored.
		 */
		public void cancel() {
			try {
				mCancelTask = true;
				cancel(true);
			} catch (Exception ex) {
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		Log.i(TAG, "scroll state:" + scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void setDownloadListener(DownloadListener mDownloadListener) {
		this.mDownloadListener = mDownloadListener;
	}

	public void showToast() {
		toast = Toast.makeText(getContext(), "开始加载图片", 1000);
		toast.show();
	}

	/**
	 * Must follow showToast, since toast is null until the first showToast call.
	 */
	public void dissmissToast() {
		toast.cancel();
	}

	@SuppressWarnings("unused")
	public synchronized void clearCache() {
		FileManagerDB db = FileManagerDB.getInstance(mContext);
		List<FileManager> fileList = db.queryAll();
		if (fileList == null || fileList.isEmpty())
			return;
		FileManager fileInfo;
		String path;

		for (int i = 0; i < fileList.size() / 2; i++) {
			fileInfo = fileList.get(i);
			path = fileInfo.getLocalUrl();
			File f = new File(path);
			if (f.exists()) {
				f.delete();
				db.delete(fileInfo.getId() + "");
			}
		}

	}
}
