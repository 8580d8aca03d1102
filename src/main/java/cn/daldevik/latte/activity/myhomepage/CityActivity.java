/*
 * Lists the cities of a province passed in the launch intent and lets the user pick one. The
 * province id is sent to the server; the reply is parsed into City objects for CityAdapter, or the
 * no-data view is shown when the reply is empty or malformed. Tapping a row reads the City from
 * the row's keyed tag, saves the province and city names to the "sheng_city" preferences and
 * closes the screen.
 */
package cn.daldevik.latte.activity.myhomepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.activity.BaseActivity;
import cn.daldevik.latte.activity.NavigationConfig;
import cn.daldevik.latte.entity.City;
import cn.daldevik.latte.entity.Province;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

@NavigationConfig(titleId = R.string.chose_city)
public class CityActivity extends BaseActivity {
	private List<City> list;
	private ListView lv_city;
	private CityAdapter adapter;
	private View view_nodata;
	/**
	 * Intent extra key shared by launch, which writes the Province, and onCreate, which reads it.
	 */
	public static final String TO_PRO = "to_pro";
	private Province pe;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhome_city);
		// Mode 0 is private mode; the click listener writes the chosen names here.
		settings = getSharedPreferences("sheng_city", 0);
		// Must be read before initView, because initView decides from pe whether to request data.
		pe = (Province) getIntent().getSerializableExtra(TO_PRO);
		initView();
	}

	public void initView() {
		lv_city = (ListView) findViewById(R.id.lv_city);
		view_nodata = findViewById(R.id.view_nodata);
		adapter = new CityAdapter(this);
		lv_city.setAdapter(adapter);
		// The list starts visible; if pe is null no request is made and the empty list stays
		// showing.
		showView(true);
		if (pe != null) {
			// A blank province id switches to the no-data view without any request.
			if (!StringUtil.isNullWithTrim(pe.getId())) {
				getData(pe.getId());
			} else {
				showView(false);
			}
		}
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// CityAdapter.getView stores the row's City under this tag id.
				City c = (City) arg1.getTag(R.id.tag_myhome_city);
				String sheng = pe.getName();
				String city = c.getName();
				// Each value uses its own editor and a synchronous commit, so both names are saved
				// before finish returns control to the caller.
				settings.edit().putString("sheng", sheng).commit();
				settings.edit().putString("city", city).commit();
				finish();
			}
		});

	}

	public void getData(String id) {
		// The capacity of 6 only sizes the list; a single "id" parameter is sent.
		List<String[]> parameters = new ArrayList<String[]>(6);
		parameters.add(new String[] { "id", id });
		DaldevikTask task = new DaldevikTask(this,
				"http://app.musicschool.example/app/gd/provincecityinfo/searchcity.do", true) {

			@Override
			public void doNOResult() {
				showView(false);
			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result = (HttpResponseWrapper) obj;
				// A blank reply body is treated like no data.
				if (StringUtil.isNullWithTrim(result.getContent())) {
					showView(false);
				} else {
					showView(true);
					list = new ArrayList<City>();
					// A parse failure is logged and switches to the no-data view. The adapter then
					// gets an empty list.
					try {
						String content = result.getContent();
						JsonUtil util = new JsonUtil();
						List<Object> objlist = util.getArrayList(content,
								City.class);
						if (objlist.size() > 0) {
							// Each parsed element is cast to City and copied into the list handed
							// to the adapter.
							for (int i = 0; i < objlist.size(); i++) {
								City c = (City) objlist.get(i);
								list.add(c);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showView(false);
					}
					adapter.setList(list);
				}

			}
		};
		task.execute(parameters);
	}

	/**
	 * Shows exactly one of the two views: true shows the list and hides the no-data view, false
	 * does the reverse.
	 */
	public void showView(boolean re) {
		if (re) {
			lv_city.setVisibility(View.VISIBLE);
			view_nodata.setVisibility(View.GONE);
		} else {
			lv_city.setVisibility(View.GONE);
			view_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the screen with the Province that onCreate reads back under TO_PRO.
	 */
	public static void launch(Context context, Province pe) {
		Intent intent = new Intent(context, CityActivity.class);
		intent.putExtra(TO_PRO, pe);
		context.startActivity(intent);
	}
}
