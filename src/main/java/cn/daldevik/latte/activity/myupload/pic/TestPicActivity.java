/*
 * Builds a picker over the device's pictures. onCreate reads the chapter extras, and loadPaths
 * fills paths before the grid's adapter is set. The grid and the 完成 button then share two lists:
 * paths for every picture, and chosen for the marked ones in the order they were tapped. The grid
 * reads chosen to show marks, taps change it, and addChosen writes it out before the screen
 * closes. showCount keeps the button's count and enabled state in step with chosen.
 */
package cn.daldevik.latte.activity.myupload.pic;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.activity.myupload.Pic;
import cn.daldevik.latte.activity.myupload.PicDB;
import cn.daldevik.latte.utils.ImageLoaderSetting;
import cn.daldevik.latte.widget.FTApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图: the device's pictures (MediaStore, newest first) in a grid; a tap marks or unmarks one, and
 * 完成 adds the marked ones to the chapter given by the extra "index" (the chapter id), whose title
 * is the extra "title". The upload screen does not start this for a result, so the pictures are
 * written here: a PicDB row each, Bimp.drr, and the chapter's entry in FTApplication.map_paths
 * ({"title": title, "path": every picture of the chapter}), which the upload sends.
 */
@NavigationConfig(titleId = R.string.xiangce)
public class TestPicActivity extends BaseActivity {

	private String index;
	private String title;
	private List<String> paths = new ArrayList<String>();
	private List<String> chosen = new ArrayList<String>();
	private BaseAdapter adapter;
	private Button bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_activity_image_grid);
		index = getIntent().getStringExtra("index");
		title = getIntent().getStringExtra("title");
		loadPaths();

		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new ImageGridAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// remove returns false when the path was not marked, so one tap marks a picture
				// and a second tap unmarks it.
				if (!chosen.remove(path)) {
					chosen.add(path);
				}
				// The grid is redrawn so the mark shows or hides, then the button's count follows.
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addChosen();
				finish();
			}
		});
		showCount();
	}

	/** 相册里的图片 */
	private void loadPaths() {
		// Only the file path column is requested, so column 0 is that path; a null cursor leaves
		// the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void showCount() {
		bt.setText("完成(" + chosen.size() + ")");
		// Disabled at zero, so 完成 only closes the screen after at least one picture is added.
		bt.setEnabled(chosen.size() > 0);
	}

	private void addChosen() {
		PicDB db = PicDB.getInstance(this);
		for (String path : chosen) {
			db.insertone(new Pic(index, path));
			Bimp.drr.add(path);
		}
		List<String> chapterPaths = new ArrayList<String>();
		// The chapter is read back from PicDB after the inserts, so its path list holds pictures
		// added earlier as well as these. The map entry is replaced by a new one each time.
		for (Pic p : db.queryWb(index)) {
			chapterPaths.add(p.getImg());
		}
		Map<String, Object> chapter = new HashMap<String, Object>();
		chapter.put("title", title);
		chapter.put("path", chapterPaths);
		((FTApplication) getApplication()).map_paths.put(index, chapter);
	}

	class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TestPicActivity.this).inflate(R.layout.cp_item_image_grid, parent,
						false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView isselected = (ImageView) convertView.findViewById(R.id.isselected);
			String path = paths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, image, ImageLoaderSetting.options_yuepu);
			// The mark is set both ways on every call because the cell may be reused from another
			// picture.
			isselected.setVisibility(chosen.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
