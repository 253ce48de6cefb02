/*
 * Shows a paged list of app entries fetched as JSON, each row with a logo, name, description and a
 * download button that opens the entry's url in a browser. getDataFromNet either reads a local
 * favourites list (type prefixed "FAV_TAG") or builds the request URL from a string resource plus
 * the stored city number, runs the response through parseJson, and caches non-empty pages in the
 * database. findView must run before rows are built, since it creates the image queue, sizes the
 * layout params from the stored screen width and looks up part_name, which parseJson puts into
 * each item's sa. onResume reloads the list on a background thread when the stored city has
 * changed.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.part_activiy.HuojiangListActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.basefragment.LoadMoreListFragment;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.dao.Urls;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用汇
 * 
 */
public class YingYongHuiListFragment extends
		LoadMoreListFragment<Listitem> implements
		HuojiangListActivity.resume_up {
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	View headview;
	ColorStateList csl_r;
	ColorStateList csl_n;
	Handler bar_ani_hanHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		};
	};
	RelativeLayout.LayoutParams mLa;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams relal;
	int p_count[] = { R.id.listitem_tag, R.id.listitem_tag_1,
			R.id.listitem_tag_2 };
	TextView tags[] = new TextView[5];

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		YingYongHuiListFragment tf = new YingYongHuiListFragment();
		tf.initType(type, partType);
		return tf;
	}

	View.OnClickListener oncilc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Captured when the fragment is constructed; onResume compares it with the stored "p_city" to
	 * detect a city switch.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void findView() {
		super.findView();
		isShowAD = false;
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		csl_r = getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(R.color.list_item_title_n);
		// Sizes scale from a 640-wide design with integer division: on a 1080-pixel wide screen
		// the header is 1080*330/640 = 556 high and the icon 286 x 219.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 170 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 130 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);
		frla = new LinearLayout.LayoutParams(w, h);
		// This block scales from a 480-wide design instead: 1080 wide gives 270 x 207, pinned to
		// the parent's right edge.
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		mListview.setBackgroundColor(getResources().getColor(com.palmtrends.wb.R.color.white));
		// If the lookup throws, part_name stays null and string concatenation in parseJson turns
		// each sa into the type followed by "_null".
		try {
			part_name = DBHelper.getDBHelper().select("part_list", "part_name",
					"part_sa=?", new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String part_name;

	@Override
	public View getListItemview(View view, final Listitem item, int position) {
		// A recycled row is reused as is; only a missing row is inflated.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_yingyonghui, null);
		}
		ImageView icon = (ImageView) view
				.findViewById(com.palmtrends.wb.R.id.listitem_icon);
		TextView title = (TextView) view
				.findViewById(com.palmtrends.wb.R.id.listitem_title);
		TextView des = (TextView) view
				.findViewById(com.palmtrends.wb.R.id.listitem_des);
		title.setText(item.title);
		des.setText(item.des);

		// The transparent logo drawable shows while the image loads and stays if the load fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(icon,
				R.drawable.touming_logo_bg,
				R.drawable.touming_logo_bg);
		mImageLoader.get(item.icon, listener);
		view.findViewById(R.id.download_btn_view).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!item.other.matches("https?://.*")) {
							Utils.showToast("参数错误");
							return;
						}
						Uri uri = Uri
								.parse(item.other);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						// startActivity throws when no installed app handles the view intent, so
						// that case is caught and reported as a missing browser.
						try {
							startActivity(it);
						} catch (Exception e) {
							Utils.showToast("请安装浏览器");
							e.printStackTrace();
						}

					}
				});
		return view;
	}

	public void getDistance(Listitem item) {

	}

	@Override
	public void addListener() {
		super.addListener();
		// Long-press delete is installed only on favourites lists.
		if (mOldtype.startsWith("FAV_TAG"))// 收藏列表长按删除
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(position);

							new AlertDialog.Builder(getActivity())
									.setMessage("您确认要删除本条记录吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The click position counts header views, so they
													// are subtracted to index the adapter data: with one
													// header, position 3 removes datas[2]. The in-memory
													// row goes first, then the matching listitemfa row
													// by n_mark.
													mlistAdapter.datas
															.remove(position
																	- mListview
																			.getHeaderViewsCount());
													mlistAdapter
															.notifyDataSetChanged();
													DBHelper.getDBHelper()
															.delete("listitemfa",
																	"n_mark=?",
																	new String[] { li.n_mark });
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// True only when the adapter holds at least one item and the clicked item is non-null.
		if (mlistAdapter == null || mlistAdapter.datas.size() <= 0
				|| item == null) {
			return false;
		}
		return true;
	}

	@Override
	public void up() {

	}

	@Override
	public View getListHeadview(final Object obj, int type) {
		System.out.println(type + "===");
		// One header view is cached in headview and shared by both overloads, so each call
		// rewrites the same view.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.palmtrends.wb.R.layout.listhead,
					null);
		}

		TextView tv = (TextView) headview.findViewById(com.palmtrends.wb.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.palmtrends.wb.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.palmtrends.wb.R.layout.listhead,
					null);
		}

		TextView tv = (TextView) headview.findViewById(com.palmtrends.wb.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.palmtrends.wb.R.id.head_icon);
		TextView des = (TextView) headview.findViewById(R.id.head_title_des);
		des.setText(item.des);
		iv.setLayoutParams(mHead_Layout);
		// The item's icon is a path joined to Urls.main.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title.trim());
		return headview;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A present, non-zero responseCode sends message 1004 to mHandler and returns an empty
		// Data; a missing responseCode counts as success.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (0 != code) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		// A missing "results" array or item "id" throws to the caller, while the optional fields
		// sit in a try whose failure leaves later fields unset but still adds the item.
		JSONArray jsonay = jsonobj.getJSONArray("results");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();

			JSONObject obj = jsonay.getJSONObject(i);
			o.nid = obj.getString("id");
			o.sa = mOldtype + "_" + part_name;
			try {
				if (obj.has("name"))
					o.title = obj.getString("name");
				if (obj.has("lucky"))
					o.vip_id = obj.getString("lucky");
				if (obj.has("logo"))
					o.icon = obj.getString("logo");
				if (obj.has("bife"))
					o.des = obj.getString("bife");
				if (obj.has("addtime"))
					o.u_date = obj.getString("addtime");
				if (obj.has("url"))
					o.other = obj.getString("url");
				if (obj.has("rules"))
					o.other1 = obj.getString("rules");
				if (obj.has("prize"))
					o.other2 = obj.getString("prize");
				if (obj.has("address"))
					o.address = obj.getString("address");

			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}

		return data;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data data;
		// Favourites are read locally with the prefix stripped and page passed unchanged, while
		// the network call sends page + 1, so the server gets one-based pages.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page,
					count);
		} else {// 非收藏
			// The url argument is ignored and rebuilt from the resource and the stored city
			// number.
			url = ShareApplication.share.getResources().getString(
					R.string.citylife_getyingyonghui_url)
					+ "&isIos=2" + "&cityId="
					+ PerfHelper.getStringData("p_city_no");

			String json = DNDataSource.CityLift_list_FromNET(url, oldtype,
					page + 1, count, parttype, isfirst);
			data = parseJson(json);
			// An empty or missing result leaves the cache untouched, so a failed first page keeps
			// the previously cached data.
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isfirst) {// 第一页
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });// 清除同一类型之前的缓存
				}
				// The cache key joins type and page, e.g. type "app" page 0 gives "app0".
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}

		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();

		// nowcity is updated before the reload starts, so a later resume with the same city
		// doesn't reload again.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			nowcity = PerfHelper.getStringData("p_city");
			new Thread(new Runnable() {
				@Override
				public void run() {

					reFlush();
				}
			}).start();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) { // findView makes it with the first view
			mQueue.stop();
		}
	}
}
