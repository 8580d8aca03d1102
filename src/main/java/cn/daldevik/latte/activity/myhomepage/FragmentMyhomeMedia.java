/*
 * Shows a list of media entries in a fragment, backed by MyInfoMediaAdapter. The entries are built
 * locally when the view is created, with no network request. The view is inflated first, the list
 * view is found next, and only then does initView attach the adapter and fill it.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.InfoMedia;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyhomeMedia extends Fragment {

	private View view;
	private ListView lv_infomedia;
	private MyInfoMediaAdapter adapter;
	private List<InfoMedia> infomedia;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.home_mypage_media, container, false);
		lv_infomedia = (ListView) view.findViewById(R.id.lv_infomedia);
		// Must run after lv_infomedia is found, because initView sets the adapter on it.
		initView();
		return view;
	}

	public void initView() {

		adapter = new MyInfoMediaAdapter(getActivity());
		lv_infomedia.setAdapter(adapter);
		getData();
	}

	public void getData() {
		infomedia = new ArrayList<InfoMedia>();
		// Builds ten entries whose titles append the index 0 to 9 to a fixed word. The like count
		// and duration texts are the same for every entry, and the last field is an empty string.
		for (int i = 0; i < 10; i++) {
			InfoMedia infoMedia = new InfoMedia("孤岛" + i, "11111人赞", "1:55分钟",
					"");
			infomedia.add(infoMedia);
		}
		adapter.setList(infomedia);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
