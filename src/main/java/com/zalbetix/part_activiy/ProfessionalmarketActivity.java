/*
 * Loads the market list for the city stored in preferences and builds a swipeable screen: a nearby
 * page, market grid pages sized to the screen, and a VIP page. onCreate creates mhandler and then
 * starts CurrentAync. Its background step fetches and parses the list, and parseJson posts the
 * items to mhandler (1001), which builds the title index used by the search box. onPostExecute
 * then sizes the pages and fills or refreshes GridPagerAdapter. Three image buttons and the page
 * indicator stay in step with the current page. onPause records the city, and onResume reloads
 * when the city has changed since.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.entity.DensityUtil;
import com.zalbetix.fragment.MarketViewpager;
import com.zalbetix.part_fragment.NearByListFragment;
import com.zalbetix.part_fragment.TestAdapter;
import com.zalbetix.part_fragment.VIPListFragment;
import com.priravel.JazzyViewPager;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfessionalmarketActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView where;
	private JazzyViewPager mViewPager;
	private Handler mhandler;
	private Button btn_page_city;
	private GridPagerAdapter grid_pager_dapter;
	/**
	 *  存储数据 和其他信息
	 */

	private List<Listitem> mlist;
	// 存储自动补全的标题对应的位置
	private HashMap<String, Integer> mMap;
	AutoCompleteTextView actext;
	boolean isLogin;
	int count = 1;
	// 自动补全的集合
	String[] titles;
	// 记录切换过城市
	private String nowcity = PerfHelper.getStringData("p_city");
	private int griad_pager_h = 0;
	private int griad_pager_w = 0;

	// 记录有多少个页面
	int grid_page_count = 1;
	int pageNo = 1;
	int pageNum = 12;
	// 第一次获取不成功
	boolean data_is_fail = true;

	public int mPage = 1;
	public int mLength = 20;

	public int mFooter_limit = mLength;

	public String mOldtype = "citys_list";

	public String mParttype = "citys_list";
	PageIndicator mIndicator;

	View actionbar_title;
	// 第一页和第二页的跳转
	ImageView m_part_1;
	ImageView m_part_2;
	ImageView m_part_3;
	ArrayList<Listitem> adapter_list;

	/**
	 * Both messages reset pageNo to 1 first. Message 0 starts a new load, and message 1 shows the
	 * retry panel. onResume also uses this handler to post a delayed reload.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 默认刷新
			pageNo = 1;
			switch (msg.what) {
			case 0:
				new CurrentAync().execute();
				break;
			case 1:
				point_gate_internet_data();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ShareApplication.debug) {
			System.out.println("加载:市场");
		}
		setContentView(R.layout.professionalmarket_layout);
		// custom title part
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_back)).setText(PerfHelper.getStringData("p_city"));

		where = (TextView) findViewById(R.id.title_btn_right);
		getGradPagerSize();
		where.setVisibility(View.GONE);
		mViewPager = (JazzyViewPager) findViewById(R.id.listv_viewpager);
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input only shows a toast and never reaches the title
				// lookup.
				if (!((EditText) findViewById(R.id.et_sendmessage)).getText().toString().trim().equals("")) {
					String title = ((EditText) findViewById(R.id.et_sendmessage)).getText().toString().trim();
					// Only an exact match of the trimmed text against a loaded title opens a
					// market. mMap is built by message 1001 after a successful parse (null before).
					if (mMap != null && mMap.get(title) != null) {
						Listitem item = mlist.get(mMap.get(title));
						Intent intent = new Intent();
						intent.setClass(ProfessionalmarketActivity.this, CEOActivity.class);
						intent.putExtra("id", item.nid);
						intent.putExtra("title", item.title);
						intent.putExtra("applyType", item.other2);
						intent.putExtra("isShow", item.other3);
						startActivity(intent);
					} else {
						// 提示不存在这个商圈
						Utils.showToast("暂无该市场");
					}
				} else {
					Utils.showToast("关键词不能为空");
				}
			}
		});
		pageNo = 1;
		findViewById(R.id.title_left_view).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProfessionalmarketActivity.this, CityListActivity.class);
				startActivity(intent);
			}
		});

		// 处理数据加载完成后发来的消息
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					mlist = (List<Listitem>) msg.obj; // the list that mMap indexes
					// 设置自动补全数据
					int count = mlist.size();
					titles = new String[count];
					// Titles map to their index in mlist. If two entries share a title, the later
					// index overwrites the earlier, so only the last one can be opened by search.
					mMap = new HashMap<String, Integer>();
					for (int i = 0; i < count; i++) {
						String title = mlist.get(i).title;
						titles[i] = title;
						mMap.put(title, i);
					}
					TestAdapter av = new TestAdapter<String>(ProfessionalmarketActivity.this,
							android.R.layout.simple_list_item_activated_1, titles);

					AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.et_sendmessage);

					auto.setAdapter(av);
					break;
				}

			}
		};
		// First load. Later loads come from a city change in onResume or from the retry panel.
		new CurrentAync().execute();

		// The indicator is bound to the pager in onPostExecute, and this listener is registered on
		// the indicator, which passes page changes on to it.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages are laid out as 0 for nearby, 1 to grid_page_count for the market grids,
				// and grid_page_count + 1 for VIP. For example, grid_page_count 3 gives pages 0 to 4
				// with VIP at 4. Any grid page after the first still highlights the second button.
				int bigsize = grid_page_count + 1;
				if (position == 0) {
					m_part_1.setImageResource(R.drawable.main_part2_btn_1_h);
					m_part_2.setImageResource(R.drawable.main_part2_btn_2_n);
					m_part_3.setImageResource(R.drawable.main_part2_btn_3_n);

				} else if (position == 1) {
					m_part_1.setImageResource(R.drawable.main_part2_btn_1_n);
					m_part_2.setImageResource(R.drawable.main_part2_btn_2_h);
					m_part_3.setImageResource(R.drawable.main_part2_btn_3_n);

				} else if (bigsize == position) {
					m_part_1.setImageResource(R.drawable.main_part2_btn_1_n);
					m_part_2.setImageResource(R.drawable.main_part2_btn_2_n);
					m_part_3.setImageResource(R.drawable.main_part2_btn_3_h);
				} else {
					m_part_1.setImageResource(R.drawable.main_part2_btn_1_n);
					m_part_2.setImageResource(R.drawable.main_part2_btn_2_h);
					m_part_3.setImageResource(R.drawable.main_part2_btn_3_n);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Fills the m_part_* fields used by onPageSelected and onClick. Pages only exist once
		// onPostExecute sets the adapter, which runs after onCreate returns.
		findview();
	}

	public void findview() {
		m_part_1 = (ImageView) findViewById(R.id.m_part_1);
		m_part_2 = (ImageView) findViewById(R.id.m_part_2);
		m_part_3 = (ImageView) findViewById(R.id.m_part_3);

		m_part_1.setOnClickListener(this);
		m_part_2.setOnClickListener(this);
		m_part_3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m_part_1:
			m_part_1.setImageResource(R.drawable.main_part2_btn_1_h);
			m_part_2.setImageResource(R.drawable.main_part2_btn_2_n);
			m_part_3.setImageResource(R.drawable.main_part2_btn_3_n);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.m_part_2:
			m_part_1.setImageResource(R.drawable.main_part2_btn_1_n);
			m_part_2.setImageResource(R.drawable.main_part2_btn_2_h);
			m_part_3.setImageResource(R.drawable.main_part2_btn_3_n);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.m_part_3:
			m_part_1.setImageResource(R.drawable.main_part2_btn_1_n);
			m_part_2.setImageResource(R.drawable.main_part2_btn_2_n);
			m_part_3.setImageResource(R.drawable.main_part2_btn_3_h);
			// The VIP page follows the nearby page and all grid pages. For example, with 3 grid
			// pages it is item 4.
			mViewPager.setCurrentItem(grid_page_count + 1);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.title_back)).setText(PerfHelper.getStringData("p_city"));
		// A different city shows the loading panel, hides the retry panel and reloads after one
		// second.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			// 改变
			findViewById(R.id.refurbish_linear).setVisibility(View.VISIBLE);
			findViewById(R.id.add_internetdata_linaer).setVisibility(View.GONE);
			findViewById(R.id.linear_refurbish).setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					new CurrentAync().execute();
				}
			}, 1000);
		}
	}

	/**
	 * 网络数据错误
	 */
	public void point_gate_internet_data() {

		findViewById(R.id.add_internetdata_linaer).setVisibility(View.VISIBLE);
		findViewById(R.id.linear_refurbish).setVisibility(View.GONE);

		findViewById(R.id.add_internetdata_linaer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new CurrentAync().execute();
				findViewById(R.id.linear_refurbish).setVisibility(View.VISIBLE);
				findViewById(R.id.add_internetdata_linaer).setVisibility(View.GONE);
			}
		});
	}

	public void getGradPagerSize() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recording the city here means a change made on CityListActivity is caught by the
		// comparison in onResume.
		nowcity = PerfHelper.getStringData("p_city");
	}

	public void things(View view) {

	}

	/**
	 * 加载商场信息
	 * 
	 */
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

		public CurrentAync() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {

			List<NameValuePair> param = new ArrayList<NameValuePair>();

			// 加载跟多参数
			param.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
			param.add(new BasicNameValuePair("pageNum", "1000"));
			param.add(new BasicNameValuePair("cityId", PerfHelper.getStringData("p_city_no")));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			Data data = null;
			try {
				// The request URL comes from a string resource, so a missing resource throws
				// NotFoundException, which is caught below.
				String json = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_market_list_url), param);
				data = parseJson(json);
				mhashmap.put("countNum", data.obj);
				mhashmap.put("responseCode", data.obj1);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}

			return mhashmap;
		}

		/**
		 * 解析返回的 "responseCode"（0表示正确返回）、"countNum"（总条数）
		 * 和 "results" 列表（"id"、"type"、"applyType"、"isShow"）
		 */
		public Data parseJson(String json) throws Exception {
			if (ShareApplication.debug) {
				System.out.println("市场返回:" + json);
			}
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("responseCode")) {
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					// 代表无数据或者服务器关闭出现问题
					data.obj1 = jsonobj.getString("responseCode");
					data.obj = "0";
					return data;
				}
				data.obj1 = jsonobj.getString("responseCode");
			}
			if (jsonobj.has("countNum"))
				data.obj = jsonobj.getString("countNum");

			// A new list on each successful parse, handed to mlist on the UI thread with 1001. A
			// missing "id" in any entry throws and fails the whole load, while missing or bad
			// optional fields are skipped and the item is still kept.
			List<Listitem> list = new ArrayList<Listitem>();
			JSONArray jsonay = jsonobj.getJSONArray("results");
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = jsonay.getJSONObject(i);
				o.nid = obj.getString("id");

				try {
					if (obj.has("type"))
						o.title = obj.getString("type");
					if (obj.has("applyType"))
						o.other2 = obj.getString("applyType");
					if (obj.has("isShow"))
						o.other3 = obj.getString("isShow");// 是否显示

				} catch (Exception e) {
				}
				list.add(o);
			}
			// This runs on the background thread. Because the 1001 message is handled by mhandler
			// on the UI thread, it may be handled before or after onPostExecute.
			mhandler.obtainMessage(1001, list).sendToTarget();
			return data;
		}

		protected void onPostExecute(HashMap<String, Object> result) {

			super.onPostExecute(result);
			// A null result shows the retry panel. nowcity is updated either way, so onResume does
			// not reload again for the same city.
			if (result == null) {
				nowcity = PerfHelper.getStringData("p_city");
				data_is_fail = true;
				point_gate_internet_data();
				return;
			}

			// The code is compared as the string that parseJson stored. Any other code except "0"
			// falls through to the last branch and leaves the views unchanged.
			if ("-2".equals(result.get("responseCode")) || "-1".equals(result.get("responseCode"))) {
				nowcity = PerfHelper.getStringData("p_city");
				data_is_fail = true;
				Toast.makeText(ProfessionalmarketActivity.this, getResources().getString(com.palmtrends.wb.R.string.no_data), Toast.LENGTH_SHORT).show();
				point_gate_internet_data();
				return;
			}
			// 请求成功
			if ("0".equals(result.get("responseCode"))) {
				ArrayList<Fragment> frag = new ArrayList<Fragment>();

				int sizes = Integer.parseInt(result.get("countNum").toString());
				// The usable height in dp is the screen height converted from pixels, minus 148
				// and minus the status bar height. Each grid cell takes 100 dp in both directions.
				int pager_h_dp = DensityUtil.px2dip(getApplicationContext(), PerfHelper.getIntData(PerfHelper.P_PHONE_H)) - 148 - DensityUtil.getStatusBarHeightDp(ProfessionalmarketActivity.this);
				int pager_w_dp = DensityUtil.px2dip(getApplicationContext(), PerfHelper.getIntData(PerfHelper.P_PHONE_W));
				// For example, a 640 dp screen with a 24 dp status bar gives 468 dp, so 4 rows. A
				// width of 360 dp gives 3 columns, so 12 cells per page. Both must be at least 1,
				// or the division below throws.
				int count = pager_h_dp / 100;
				int count_w = pager_w_dp / 100;
				int size = 0;
				// Rounds up. With 12 cells per page, countNum 25 gives 3 pages and countNum 24
				// gives 2.
				if (sizes % (count * count_w) == 0) {
					size = sizes / (count * count_w);
				} else {
					size = (sizes / (count * count_w)) + 1;
				}
				grid_page_count = size;
				// The nearby and VIP fragments get the same key, built from the city number and
				// passed as both arguments.
				String type = "nearbypart" + PerfHelper.getStringData("p_city_no");
				// 加入附近
				frag.add(NearByListFragment.newInstance(type, type));

				for (int i = 0; i < size; i++) {
					// Each grid page gets its 1-based page number, the cells per page and the
					// column count.
					frag.add(new MarketViewpager((i + 1), count * count_w, count_w));
				}
				// Adds the nearby and VIP pages, so size matches frag.size().
				size = size + 2;
				// 加入VIP
				frag.add(VIPListFragment.newInstance(type, type));

				// The first success creates the adapter and binds the indicator. Later reloads
				// swap the fragments in the same adapter and go back to page 0.
				if (grid_pager_dapter == null) {
					grid_pager_dapter = new GridPagerAdapter(getSupportFragmentManager(), frag);
					mViewPager.setAdapter(grid_pager_dapter);
					grid_pager_dapter.notifyDataSetChanged();
					mIndicator.setViewPager(mViewPager);
				} else {
					grid_pager_dapter.setFragments(getSupportFragmentManager(), frag, size);
					mViewPager.setCurrentItem(0);
					mIndicator.notifyDataSetChanged();
				}
				findViewById(R.id.refurbish_linear).setVisibility(View.GONE);
				data_is_fail = false;
			} else {
				// 服务器出错
			}

		}
	}

	/**
	 * Serves pages from a fragment list. Returning POSITION_NONE from getItemPosition makes the
	 * pager drop and re-create every page after notifyDataSetChanged, so a reload shows the new
	 * fragments.
	 */
	public class GridPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private ArrayList<Fragment> fraglist = null;
		private int size; // 有多少个页面实例化

		/**
		 * Sets only the page count from an item count: 12 items per page when the screen is taller
		 * than 830 px, otherwise 9, rounded up. For example, 20 items on an 800 px screen give 3
		 * pages.
		 */
		public GridPagerAdapter(FragmentManager fm, int sizes) {
			super(fm);
			if (ShareApplication.debug) {
				System.out.println("屏幕高度:" + PerfHelper.getIntData(PerfHelper.P_PHONE_H));
			}
			if (PerfHelper.getIntData(PerfHelper.P_PHONE_H) > 830) {
				if (sizes % 12 == 0) {
					size = sizes / 12;
				} else {
					size = (sizes / 12) + 1;
				}
			} else {
				if (sizes % 9 == 0) {
					size = sizes / 9;
				} else {
					size = (sizes / 9) + 1;
				}
			}
		}

		public GridPagerAdapter(FragmentManager fm, ArrayList<Fragment> fraglist) {
			super(fm);
			this.fraglist = fraglist;
			size = fraglist.size();
		}

		public int getCount() {
			return size;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * Removes the old fragments in one transaction and runs it at once, before notifying.
		 * Otherwise FragmentPagerAdapter would find the old fragment still stored for a position
		 * and reattach it instead of calling getItem. The size passed in must equal
		 * fragments.size().
		 */
		public void setFragments(FragmentManager fm, ArrayList<Fragment> fragments, int size) {
			this.fm = fm;
			if (fraglist != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fraglist) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.size = size;
			fraglist = fragments;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Registers each page's fragment with the JazzyViewPager for its position, which that
			// pager uses for its transition effect.
			mViewPager.setObjectForPosition(fraglist.get(position), position);
			return fraglist.get(position);
		}

	}
}
