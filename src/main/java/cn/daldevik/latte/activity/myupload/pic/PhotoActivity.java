package cn.daldevik.latte.activity.myupload.pic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.myupload.Pic;
import cn.daldevik.latte.activity.myupload.PicDB;
import cn.daldevik.latte.widget.FTApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 乐章图片预览: pages through the pictures of one chapter (String extra "index", the chapter id),
 * starting at the one tapped (int extra "ID", its place in the chapter). 删除 takes the shown picture
 * out of the chapter: from PicDB, from the chapter's "path" list in FTApplication.map_paths (the
 * chapter's entry goes when its last picture does) and from Bimp.drr. 返回 closes the preview.
 */
public class PhotoActivity extends Activity {

	private PicDB db;
	private String index;
	private ArrayList<Pic> pics;
	private ViewPager pager;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cp_activity_photo);
		db = PicDB.getInstance(this);
		index = getIntent().getStringExtra("index");
		pics = db.queryWb(index);

		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(PhotoActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				try {
					iv.setImageBitmap(Bimp.revitionImageSize(pics.get(position).getImg()));
				} catch (IOException e) {
					e.printStackTrace();
				}
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Pages are rebuilt after a delete.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));

		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_bt_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pics.size() > 0) {
					delete(pager.getCurrentItem());
				}
			}
		});
	}

	/**
	 * 删除 the picture at position; the preview closes when the chapter has none left.
	 */
	private void delete(int position) {
		Pic pic = pics.remove(position);
		// PicDB removes by chapter only, so the chapter's other pictures are written back in order.
		db.deleteForType(index);
		db.insertAll(pics);
		Bimp.drr.remove(pic.getImg());

		FTApplication app = (FTApplication) getApplication();
		Map<String, Object> chapter = app.map_paths.get(index);
		if (pics.isEmpty()) {
			app.map_paths.remove(index);
		} else if (chapter != null) {
			List<String> paths = new ArrayList<String>();
			for (Pic p : pics) {
				paths.add(p.getImg());
			}
			chapter.put("path", paths);
		}
		setResult(RESULT_OK);
		if (pics.isEmpty()) {
			finish();
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
