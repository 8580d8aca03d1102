/*
 * Lists the device's videos that are shorter than ten minutes, loads their thumbnails in pages of
 * twenty, and passes the tapped video on to an upload screen. onCreate starts MyAsyncTask, which
 * queries the media store off the main thread into parallel url, time and title lists and then
 * starts MyAsyncTask2 for the first page of thumbnails. When the list stops scrolling at its last
 * row, MyAsyncTask3 loads the next page. The adapter's row count follows list_bitmaps, so all four
 * lists must stay aligned by index. Tapping a row saves its thumbnail as a jpg and opens the
 * masker screen for voice_type CVVO, otherwise the plain upload screen.
 */
package cn.daldevik.latte.activity.myupload;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.myupload.record.UploadVideo1Activity;
import cn.daldevik.latte.activity.myupload.record.UploadVideoMaskerActivity;
import cn.daldevik.latte.entity.LocalVideo;
import cn.daldevik.latte.utils.DateUtil;
import cn.daldevik.latte.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NavigationConfig(titleId = R.string.listMenu_7)
public class VideoLocalActivity extends BaseActivity {

	private ListView lv_show;
	private View view_nodata;
	private MyAdpater adapter;
	/**
	 * Filled by getLocalVideo in step with list_times and list_titles, so one index names the same
	 * video in all three and in list_bitmaps.
	 */
	private List<String> list_urls;
	private List<String> list_times;
	private List<String> list_titles;
	/**
	 * One slot per loaded video, null where a thumbnail failed; its size is the adapter's row
	 * count.
	 */
	private List<Bitmap> list_bitmaps;
	private LocalVideo localvideo;
	private ProgressDialog m_pDialog;

	private String type = "";
	private String mName = "";

	/**
	 * End index (exclusive) of the latest thumbnail page; paging caps it at the number of urls.
	 */
	int maxPage = 20;
	/**
	 * Start index of the latest page requested by scrolling.
	 */
	int startIndex = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localvideo);

		// type picks the next screen; mName is forwarded only to the masker screen.
		type = getIntent().getStringExtra("voice_type");
		mName = getIntent().getStringExtra("voice_name");

		lv_show = (ListView) findViewById(R.id.lv_show);
		view_nodata = findViewById(R.id.view_nodata);
		list_urls = new ArrayList<String>();
		list_times = new ArrayList<String>();
		list_titles = new ArrayList<String>();
		list_bitmaps = new ArrayList<Bitmap>();
		adapter = new MyAdpater();

		new MyAsyncTask().execute();

		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				localvideo = new LocalVideo();
				String url = list_urls.get(position);
				localvideo.setLocalUrl(url);
				Bitmap pic = list_bitmaps.get(position);
				// A row whose thumbnail failed (null slot) does nothing when tapped.
				if (pic == null) {
					return;
				}
				File file = new File(localvideo.getLocalUrl());
				// The image name is the video file name up to its first dot plus .jpg, e.g.
				// clip.v2.mp4 gives clip.jpg.
				localvideo.setVideoImg(file.getName().split("\\.")[0] + ".jpg");
				String picUrl = ImageUtil.saveBitmap(pic, localvideo.getVideoImg());
				// The bitmap is recycled once saved; finish() below closes this screen.
				pic.recycle();

				if ("CVVO".equals(type)) {
					Intent intent = new Intent(VideoLocalActivity.this,
							UploadVideoMaskerActivity.class);
					intent.putExtra("picUrl", picUrl);
					intent.putExtra("localvideoUrl", localvideo.getLocalUrl());
					intent.putExtra("voice_name", mName);
					startActivity(intent);
				} else {
					Intent intent = new Intent(VideoLocalActivity.this,
							UploadVideo1Activity.class);
					intent.putExtra("picUrl", picUrl);
					intent.putExtra("localvideoUrl", localvideo.getLocalUrl());
					startActivity(intent);
				}
				finish();
			}
		});

		setPage();
	}

	private void setPage() {
		lv_show.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int position = view.getLastVisiblePosition();
					int count = adapter.getCount();
					// Worked example with 45 videos: the first page loads 0 to 20. At the bottom,
					// startIndex becomes 20 and maxPage 40. Next time startIndex is 40 and maxPage
					// 60, capped to 45. After that, startIndex 60 is not below 45, so nothing
					// loads.
					if (position == count - 1) {// 最后一条数据
						startIndex += 20;
						if (startIndex < list_urls.size()) {
							maxPage += 20;
							if (maxPage > list_urls.size()) {
								maxPage = list_urls.size();
							}
							// m_pDialog already exists here, because MyAsyncTask.onPreExecute
							// creates it synchronously inside execute(), before the list has any
							// rows to scroll.
							m_pDialog.show();
							new MyAsyncTask3().execute(startIndex, maxPage);
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Nulling the field lets the tasks' null checks skip the dismiss if they finish after
		// destruction.
		if (m_pDialog != null) {
			m_pDialog.dismiss();
			m_pDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取本地视频列表
	 */
	private void getLocalVideo() {

		ContentResolver contentResolver = getContentResolver();
		String[] projection = new String[] { MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION };
		Cursor cursor = contentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, "_id desc ");
		cursor.moveToFirst();
		int fileNum = cursor.getCount();
		// Walks every row once; rows are logged and then filtered by duration.
		for (int counter = 0; counter < fileNum; counter++) {
			Log.w("localvideo", "----------------------file is: "
					+ cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DATA)));
			Log.w("localvideo", "----------------------file is: "
					+ cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DURATION)));
			Log.w("localvideo", "----------------------file is: "
					+ cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.TITLE)));

			String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
			// A missing duration becomes 0, which the filter below drops.
			long time = duration == null ? 0 : Long.parseLong(duration);
			String time1 = DateUtil.getHoursMinute(time);

			String urlString = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			String titleString = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));

			// Keeps videos with a known length under 600000 ms, so 125000 is kept and 600000 is
			// not. The three lists are appended together to stay aligned.
			if (time != 0 && time < 600000) {
				list_times.add(time1);
				list_urls.add(urlString);
				list_titles.add(titleString);
			}
			cursor.moveToNext();
		}
		cursor.close();
	}

	public void showProgressDialog() {
		// Each call replaces m_pDialog with a new dialog; the scroll listener later reshows this
		// one.
		m_pDialog = new ProgressDialog(VideoLocalActivity.this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("数据载入中...");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		m_pDialog.setCanceledOnTouchOutside(false);
		m_pDialog.show();
	}

	/**
	 * 显示视频列表或空值页面视图，re = true：显示视频列表 re = false：显示空值页面；<br/>
	 * 
	 * @param re
	 */
	public void showView(boolean re) {
		if (re) {
			lv_show.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_show.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getLocalVideo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (list_urls == null || list_urls.size() == 0) {
				showView(false);
			} else {
				showView(true);
			}
			lv_show.setAdapter(adapter);
			// With more than 20 videos the first 20 thumbnails load; otherwise all of them, e.g. 7
			// videos gives the range (0, 7).
			if (list_urls.size() > maxPage) {
				maxPage = 20;
				new MyAsyncTask2().execute(0, maxPage);
			} else {
				new MyAsyncTask2().execute(0, list_urls.size());
			}
		}
	}

	class MyAsyncTask2 extends AsyncTask<Integer, Void, Void> {

		/**
		 * Filled in the background and copied into list_bitmaps on the main thread.
		 */
		List<Bitmap> list = new ArrayList<Bitmap>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			// The list the adapter shows changes on the main thread only.
			list_bitmaps.clear();
			list_bitmaps.addAll(list);
			if (adapter != null) {
				lv_show.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Integer... t) {
			try {
				// Only t[1] is read; this task is started only with a start of 0.
				for (int i = 0; i < t[1]; i++) {
					list.add(ImageUtil
							.createVideoThumbnail(list_urls.get(i)));
				}
			} catch (Exception e) {
				// Thumbnails added before the exception stay in the list; the rest of the page is
				// left empty so indexes still match the urls.
				while (list.size() < t[1]) {
					list.add(null);
				}
				e.printStackTrace();
			}
			return null;
		}
	}

	class MyAsyncTask3 extends AsyncTask<Integer, Void, Void> {

		List<Bitmap> list = new ArrayList<Bitmap>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_pDialog != null) {
				m_pDialog.dismiss();
			}
			list_bitmaps.addAll(list);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Integer... t) {
			// Decodes indexes t[0] up to t[1] (exclusive), e.g. (20, 40) yields 20 slots.
			list.clear();
			try {
				for (int i = t[0]; i < t[1]; i++) {
					list.add(ImageUtil
							.createVideoThumbnail(list_urls.get(i)));
				}
			} catch (Error e) {
				while (list.size() < t[1] - t[0]) {
					list.add(null);
				}
				e.printStackTrace();
			}
			// Thumbnails are gathered locally and appended in one step after the earlier ones (on the
			// main thread, in onPostExecute), so each lands at the index of its url.
			return null;
		}
	}

	class MyAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are counted by thumbnail slots, so a video shows up only once its page has
			// been loaded.
			return list_bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; row data is read by index from the activity's lists.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its holder stored in the tag; a recycled row reuses the
			// holder kept in its tag.
			if (convertView == null) {
				convertView = View.inflate(VideoLocalActivity.this,
						R.layout.item_local_video, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (list_bitmaps.size() > position) {
				holder.imageView.setImageBitmap(list_bitmaps.get(position));
				holder.tv_title.setText(list_titles.get(position));
				holder.tv_time.setText(list_times.get(position));
			} else {
				holder.imageView.setBackgroundResource(R.drawable.defeat_bg);
				holder.tv_title.setText(list_titles.get(position));
				holder.tv_time.setText(list_times.get(position));
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView tv_title;
		TextView tv_time;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.iv_show);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
		}
	}
}
