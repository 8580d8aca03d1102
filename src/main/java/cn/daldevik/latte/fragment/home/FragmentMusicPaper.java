/*
 * Fragment that shows a search bar, up to eight category tags and up to three hot music scores.
 * Building the view posts a category request using the shared cookie store, and only when that
 * store is non-null. A non-blank reply appends category names to list and calls addBiaoQian, which
 * lays out the tags and then requests one page of three scores. That second reply fills list1 and
 * shows one to three hot entries. A tag opens search for its name, the search bar opens top
 * search, and each hot image opens the detail screen for the score at its index in list1.
 */
package cn.daldevik.latte.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daldevik.latte.R;
import cn.daldevik.latte.entity.MusicPaperTag;
import cn.daldevik.latte.entity.Musicscore;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperDetailActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperSearchActivity;
import cn.daldevik.latte.fragment.home.musicpaper.MusicPaperTopSearchActivity;
import cn.daldevik.latte.request.MyCookieStore;
import cn.daldevik.latte.sso.DaldevikTask;
import cn.daldevik.latte.sso.HttpResponseWrapper;
import cn.daldevik.latte.utils.DensityUtil;
import cn.daldevik.latte.utils.JsonUtil;
import cn.daldevik.latte.utils.StringUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentMusicPaper extends Fragment implements OnClickListener {
	/**
	 * Category names in reply order; a tag view's id minus one indexes into this list.
	 */
	private List<String> list = new ArrayList<String>();
	private LinearLayout layout_bq,ll_search;
	private ImageView hot_yuepu_one,hot_yuepu_two,hot_yuepu_three;
	private TextView tv,tvHotName1,tvHotName2,tvHotName3;
	private MusicPaperDetailActivity hotm;
	/**
	 * Scores from the latest hot-score reply; it is replaced on every reply, and the hot image
	 * clicks read indices 0 to 2.
	 */
	private ArrayList<Musicscore> list1;

		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so list and list1, across activity recreation, while
		// onCreateView still runs again for the new view.
		setRetainInstance(true);
	}

		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.home_yuepuf, container, false);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		hot_yuepu_one = (ImageView) view.findViewById(R.id.hot_yuepu_one);
		hot_yuepu_two = (ImageView) view.findViewById(R.id.hot_yuepu_two);
		hot_yuepu_three = (ImageView) view.findViewById(R.id.hot_yuepu_three);
		tvHotName1 = (TextView)view.findViewById(R.id.tv_hot_yuepu_name1);
		tvHotName2 = (TextView)view.findViewById(R.id.tv_hot_yuepu_name2);
		tvHotName3 = (TextView)view.findViewById(R.id.tv_hot_yuepu_name3);

		layout_bq = (LinearLayout) view.findViewById(R.id.layout_bq);
		ll_search.setOnClickListener(this);
		hot_yuepu_one.setOnClickListener(this);
		hot_yuepu_two.setOnClickListener(this);
		hot_yuepu_three.setOnClickListener(this);
		// Runs after every view is bound, because both reply callbacks write into layout_bq and
		// the hot text and image views.
		getData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();

	}
	public void getData() {
		// Without a cookie store nothing is requested, so neither tags nor hot scores appear,
		// since the hot request starts only from addBiaoQian.
		if(MyCookieStore.cookieStore!=null)
		{
			HttpUtils http = new HttpUtils();
			http.configCookieStore(MyCookieStore.cookieStore);
			http.send(HttpRequest.HttpMethod.POST,
					"http://app.example/app/gd/operncategory/search.do", null,
					new RequestCallBack<String>() {

						// Failures are ignored, so the tag area stays empty.
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String re = arg0.result;
							// A null or blank body skips parsing, and the body is only logged.
							if(StringUtil.isNullWithTrim(re) == false)
							{
								JsonUtil util=new JsonUtil(re);
								try {
									// Reads the "items" array as MusicPaperTag objects; any
									// exception lands in the catch below, and addBiaoQian is then
									// skipped.
									List<Object> oblist = util.getList("items", MusicPaperTag.class);
									if(oblist.size()>0){
										for (int i=0;i<oblist.size();i++) {
											MusicPaperTag q=(MusicPaperTag)oblist.get(i);
											list.add(q.getCategoryName());
										}
									}
									addBiaoQian();
								} catch (Exception e) {
                                    e.printStackTrace();
								}
							}
							Log.d("sso", "momo" + re);
						}
					});
		}
	}
	/**
	 * Builds up to eight tag views from list indices 0 to 7, in rows of up to four, then starts the hot
	 * score request. Nothing happens when list is empty.
	 */
	public void addBiaoQian() {
		Log.d("sso", "list size()" + list.size());
		if(list.size()!=0){
			int hangshu = list.size() % 4;
			int ls;
			if(hangshu==0){
				ls=list.size()/4;
			}
			LinearLayout out=new LinearLayout(getActivity());
			// Caps the tag count at eight: 11 names give n = 8, and 3 names give n = 3.
			int n = Math.min(8, list.size());
			// j runs from 1 to at most 8 and stays 1-based because it doubles as the view id that the
			// click handler turns back into a list index.
			for (int j=1; j<=n;j++) {
				final TextView tv = new TextView(getActivity());
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,
						DensityUtil.dip2px(getActivity(), 35), 1);
				lp.setMargins(10, 10, 10, 10);
				tv.setLayoutParams(lp);
				
				// Because divisors are checked from 8 down, the first match for j from 1 to 8 is j
				// itself, so each of the eight tags gets its own background; for example j = 4
				// picks yp_bq_four rather than yp_bq_two.
				if(j%8==0){
					tv.setBackgroundResource(R.drawable.yp_bq_ba);
				}else if(j%7==0){
					tv.setBackgroundResource(R.drawable.yp_bq_qi);
				}else if(j%6==0){
					tv.setBackgroundResource(R.drawable.yp_bq_six);
				}else if(j%5==0){
					tv.setBackgroundResource(R.drawable.yp_bq_five);
				}else if(j%4==0){
					tv.setBackgroundResource(R.drawable.yp_bq_four);
				}else if(j%3==0){
					tv.setBackgroundResource(R.drawable.yp_bq_three);
				}else if(j%2==0){
					tv.setBackgroundResource(R.drawable.yp_bq_two);
				}else if(j%1==0){
					tv.setBackgroundResource(R.drawable.yp_bq_one);
				}
				tv.setTextSize(13);
				tv.setHeight(30);
				// the id is the 1-based position of the tag in list
				tv.setId(j);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(R.color.white));
				// The later setTextSize call wins, so tag text ends up at 15sp.
				tv.setTextSize(15);
				
				tv.setText(list.get(j-1));
				out.addView(tv);
				// Closes a row after the 4th and 8th tag and after the last tag, so rows hold tags 1 to 4 and 5 to 8.
				if(j%4==0||j==n){
					layout_bq.addView(out);
					out=new LinearLayout(getActivity());
				}
				
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {					
						// Turns the 1-based view id back into a list index: id 3 gives index 2,
						// and the size check keeps get within range.
						int pos=v.getId()-1;
						if(list.size()>pos){
							MusicPaperSearchActivity.launch(getActivity(), list.get(pos));
						}
					}
				});
			}
	        // Requests the hot scores only once tags exist: page 1, three records per page, empty
	        // keyword.
	        getData(1, 3, "");
		}
	}
	@Override
	public void onClick(View v) {
		// Tag views have their own listener, so only the search bar and the three hot images
		// arrive here.
		switch (v.getId()) {
		case R.id.ll_search:
			MusicPaperTopSearchActivity.launch(getActivity(),"");
			break;
		case R.id.hot_yuepu_one:
            // Reads list1, which exists only after a hot-score reply has arrived, and needs at
            // least as many entries as the image's position.
            MusicPaperDetailActivity.launch(getActivity(), list1.get(0).getId());
			break;
		case R.id.hot_yuepu_two:
            MusicPaperDetailActivity.launch(getActivity(), list1.get(1).getId());
			break;
		case R.id.hot_yuepu_three:
            MusicPaperDetailActivity.launch(getActivity(), list1.get(2).getId());
			break;
		default:
			break;
		}
		
	}
	public void getData(int pagenum,int perpage,String keyword) {
		// opernCategory is always sent as an empty string.
		String category = "";
		List<String[]> parameters = new ArrayList<String[]>(3);
		parameters.add(new String[] { "keyword", keyword });
		parameters.add(new String[] { "opernCategory", category });
		parameters.add(new String[] { "currentPageNum", pagenum + "" });
		parameters.add(new String[] { "recordsPerPage", perpage + "" });

		// The task is run with the four name/value pairs; CorrectResult receives an
		// HttpResponseWrapper whose content is the JSON body.
		new DaldevikTask(getActivity(),
				"http://app.example/app/mp/musicpaper/search.do",false) {
			@Override

			public void doNOResult() {

			}

			@Override
			public void CorrectResult(Object obj) {
				HttpResponseWrapper result=(HttpResponseWrapper)obj;
                // Replaced before parsing, so a parse failure leaves the hot list empty rather
                // than holding stale scores.
                list1 = new ArrayList<Musicscore>();

                JsonUtil object = new JsonUtil(result.getContent());
				try {
					// Reads and parses the paging values; a missing key throws JSONException and
					// skips everything below.
					String currentPageNum = object.getString("currentPageNum");
					String pageTotal = object.getString("pageTotal");
					int pt = Integer.parseInt(pageTotal);
					int ind = Integer.parseInt(currentPageNum);
					
					try {
						// Reads the "data" array as Musicscore objects in reply order.
						List<Object> objlist = object.getList("data", Musicscore.class);
						if(objlist.size()>0){
							for (int i=0;i<objlist.size();i++) {
                            Musicscore mc=(Musicscore)objlist.get(i);
								list1.add(mc);
                            }
						}
						// Fills only as many slots as there are entries: two scores show the first
						// two images and names, and sizes 0 or above 3 change nothing.
						if(list1.size()==1){
							tvHotName1.setText(list1.get(0).getOpernName());
							hot_yuepu_one.setVisibility(View.VISIBLE);
						}else if(list1.size()==2){
							tvHotName1.setText(list1.get(0).getOpernName());
							hot_yuepu_one.setVisibility(View.VISIBLE);
							tvHotName2.setText(list1.get(1).getOpernName());
							hot_yuepu_two.setVisibility(View.VISIBLE);
						}else if(list1.size()==3){
							hot_yuepu_one.setVisibility(View.VISIBLE);
							hot_yuepu_two.setVisibility(View.VISIBLE);
							hot_yuepu_three.setVisibility(View.VISIBLE);
							tvHotName1.setText(list1.get(0).getOpernName());
							tvHotName2.setText(list1.get(1).getOpernName());
							tvHotName3.setText(list1.get(2).getOpernName());
						}
					} catch (Exception e) {
                        e.printStackTrace();
                    }
				} catch (JSONException e) {
                    e.printStackTrace();
                }
			}
		}.execute(parameters);
	}

}
