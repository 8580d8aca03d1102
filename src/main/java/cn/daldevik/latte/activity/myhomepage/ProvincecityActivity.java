/*
 * Lists provinces fetched from the server so the user can pick one, then passes the choice on to
 * CityActivity. getData sends a request with no parameters, parses the reply body as a JSON array
 * of Province, and gives the list to the adapter. showView toggles between the list and the empty
 * placeholder.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.Province;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省
 * 
 */
@NavigationConfig(titleId = R.string.chose_sheng)
public class ProvincecityActivity extends BaseActivity {
	private ListView lv_sheng;
	private View view_nodata;
	private ProvincecityAdapter adapter;
	/**
	 * Replaced with a new list on every non-empty reply.
	 */
	private List<Province> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhome_provincecity);
		initView();
	}

	public void initView() {
		lv_sheng = (ListView) findViewById(R.id.lv_sheng);
		view_nodata = findViewById(R.id.view_nodata);
		adapter = new ProvincecityAdapter(this);
		lv_sheng.setAdapter(adapter);
		getData();
		lv_sheng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ProvincecityAdapter tags every row it builds with its Province under
				// tag_myhome_sheng.
				Province pe = (Province) view
						.getTag(R.id.tag_myhome_sheng);
				CityActivity.launch(ProvincecityActivity.this, pe);
				// Finishing this screen means that going back from the city screen skips the
				// province list.
				finish();
			}
		});
	}

	public void getData() {
		// The list stays empty, so the endpoint is called without filters.
		List<String[]> parameters = new ArrayList<String[]>(6);
		DaldevikTask task = new DaldevikTask(this,
				"http://app.sample.example/app/gd/provincecityinfo/search.do", true) {
			@Override
			public void doNOResult() {
				showView(false);
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					showView(true);
					list = new ArrayList<Province>();
					JsonUtil util = new JsonUtil();
					try {
						List<Object> objlist = util.getArrayList(
								result.getContent(), Province.class);
						if (objlist.size() > 0) {
							for (int i = 0; i < objlist.size(); i++) {
								Province pe = (Province) objlist.get(i);
								list.add(pe);
							}
						}
					} catch (Exception e) {
						// A parse failure shows the placeholder, but the provinces gathered before
						// it are still handed to the adapter below.
						e.printStackTrace();
						showView(false);
					}
					adapter.setList(list);
				}
			}
		};
		task.execute(parameters);
	}

	public void showView(boolean re) {
		if (re) {
			lv_sheng.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_sheng.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, ProvincecityActivity.class);
		context.startActivity(intent);
	}
}
