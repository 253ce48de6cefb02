/*
 * Lists entries fetched for the current type and city, each row showing a name, a description, a
 * Volley-loaded logo and a download button. `findView` creates the Volley queue and image loader,
 * sizes layout params and looks up `part_name`. `getDataFromNet` serves each page: favourites for
 * FAV_TAG types, otherwise JSON that `parseJson` maps onto `Listitem` fields. Non-empty network
 * pages are then cached in the database. The download button opens the entry's "url" value in a
 * browser, and `onDestroy` stops the request queue that `findView` started.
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

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of entries from the yingyonghui URL, each row with a download button. The up() callback
 * from HuojiangListActivity.resume_up does nothing.
 */
public class SearchYingYongHuiListFragment extends LoadMoreListFragment<Listitem> implements HuojiangListActivity.resume_up {

	
	/**
	 * Layout params sized in `findView` from the stored phone width, using the same ratios as the
	 * other list fragments.
	 */
	RelativeLayout.LayoutParams mLa;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams relal;
	private HuojiangListActivity.resume_up re_up;

	@Override
	public void findView() {
		super.findView();
		isShowAD=false;
		// The queue and loader are built here, so `getListItemview` depends on `findView` having
		// run first; `onDestroy` stops this queue.
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache()); 
		csl_r = getResources().getColorStateList(
				R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(
				R.color.list_item_title_n);
		
		// For a 1080 px width the header height is 1080*330/640 = 556 after integer division.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, h);

		// At 1080 px wide the icon box is 286 by 219, from 170/640 and 130/640 of the width.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 170 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 130 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		
		mLa = new RelativeLayout.LayoutParams(w,h);
		frla = new LinearLayout.LayoutParams(w,h);
		
		// These params use a 480 base: at 1080 px wide they are 270 by 207, aligned right with a
		// 10 px margin.
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 92 / 480;
		relal = new RelativeLayout.LayoutParams(w,h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		mListview.setBackgroundColor(getResources().getColor(com.palmtrends.wb.R.color.white));
		// On a failed lookup `part_name` stays null, and `parseJson` writes `sa` as "type_null".
		try {
			part_name = DBHelper.getDBHelper().select(
					"part_list", "part_name", "part_sa=?", new String[]{mOldtype});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	ColorStateList csl_r, csl_n;
	private String part_name;
	/**
	 * The type and part type are passed to `initType`, so `findView` and `getDataFromNet` see
	 * `mOldtype` already set.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SearchYingYongHuiListFragment tf = new SearchYingYongHuiListFragment();
		tf.initType(type, partType);
		return tf;
	}
	
	Handler bar_ani_hanHandler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				

				break;
			}
		}
	};
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	@Override
	public View getListItemview(View view, final Listitem item, int position) {
		

		// A recycled view keeps its old content until the lines below overwrite it.
		if (view==null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_yingyonghui, null);
		}
		
		ImageView icon=(ImageView) view.findViewById(com.palmtrends.wb.R.id.listitem_icon);
		
		TextView title=(TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_title);
		TextView des=(TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_des);
		
		
		title.setText(item.title);
		des.setText(item.des);
	
		// The same drawable is shown while loading and on failure.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(icon, R.drawable.touming_logo_bg,R.drawable.touming_logo_bg);
		mImageLoader.get(item.icon, listener);
		// the download button opens the app's link in a browser
		view.findViewById(R.id.download_btn_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.other == null || !item.other.matches("https?://.*")) {
					Utils.showToast("参数错误");
					return ;
				}
				Uri uri = Uri.parse(item.other);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// With no activity able to handle the view intent, `startActivity` throws and the
				// user gets the browser toast instead of a crash.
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
	public void getDistance(Listitem item){
		
		
		
				
				
			}
	int[] p_count={R.id.listitem_tag,R.id.listitem_tag_1,R.id.listitem_tag_2};
	TextView tags[]=new TextView[5];

	View.OnClickListener oncilc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * One header view is inflated lazily and reused by both `getListHeadview` overloads.
	 */
	View headview;
	@Override
	public View getListHeadview(Object obj,int type) {
		System.out.println(type+"===");
		if (headview==null) {
			headview = LayoutInflater.from(mContext)
					.inflate(com.palmtrends.wb.R.layout.listhead, null);
		}
		TextView tv =(TextView) headview.findViewById(com.palmtrends.wb.R.id.head_title);
		ImageView iv=(ImageView) headview.findViewById(com.palmtrends.wb.R.id.head_icon);
			   iv.setLayoutParams(mHead_Layout);
			   tv.setText("========");
			   
		
		
		
		return headview;
	}
	/**
	 * Builds the list header for the given item.
	 */
	@Override
	public View getListHeadview(Listitem item) {
		if (headview==null) {
			headview = LayoutInflater.from(mContext)
					.inflate(com.palmtrends.wb.R.layout.listhead, null);
		}
		TextView tv =(TextView) headview.findViewById(com.palmtrends.wb.R.id.head_title);
		ImageView iv=(ImageView) headview.findViewById(com.palmtrends.wb.R.id.head_icon);
		TextView des=(TextView) headview.findViewById(R.id.head_title_des);
		des.setText(item.des);
			   iv.setLayoutParams(mHead_Layout);
		// The header loads its image from `Urls.main` plus `item.icon`, while rows pass
		// `item.icon` to Volley as is.
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon,iv);
		tv.setText(item.title.trim());
		return headview;
	}
	
	@Override
	public void addListener() {
		super.addListener();
		// favourites can be deleted with a long press
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Positions include header rows, so with one header a
											// long press at position 2 removes `datas[1]`. The
											// list is redrawn before the favourite row is deleted
											// by `n_mark`.
											mlistAdapter.datas.remove(position
													- mListview
															.getHeaderViewsCount());
											mlistAdapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete(
													"listitemfa",
													"n_mark=?",
													new String[] { li.n_mark });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					// Unlike a true return, false leaves the long press unconsumed, so the list
					// may still go on to treat the touch as a click.
					return false;
				}
			});
		}
	}

	
	/**
	 * Reports a click as handled when the list has data and an item was hit.
	 */
	@Override
	public boolean dealClick(Listitem item, int index) {
		if (null != mlistAdapter&&mlistAdapter.datas.size() > 0
				&& item!=null) {
			return true;
		}
		return false;
	}
	
	@Override
	public Data getDataFromDB(String type, int page, int count,
			String fromString) throws Exception {
		
		return null;
	}
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
	
		if (jsonobj.has("responseCode")) {
			int code=jsonobj.getInt("responseCode");
			if(code!=0){
				// Any non-zero code sends message 1004 and returns an empty `Data`, so nothing is
				// cached for that page.
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("results");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			// ===添加对象=============================================
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			
			o.nid = obj.getString("id");
			o.sa =mOldtype+"_"+part_name;
			
			try {
				// Response keys map to item fields: "url" feeds the download button via `other`,
				// "logo" the row icon, and "bife" the description. If one read throws, the
				// remaining optional fields of that entry stay unset, but it is still added.
				if (obj.has("name")) {
					o.title = obj.getString("name");
				}
				if (obj.has("lucky")) {
					o.vip_id = obj.getString("lucky");
				}
				
				if (obj.has("logo")) {
					o.icon = obj.getString("logo");
				}
				if (obj.has("bife")) {
					o.des = obj.getString("bife");
				}
				if (obj.has("addtime")) {
					o.u_date = obj.getString("addtime");
				}
				if (obj.has("url")) {
					o.other = obj.getString("url");
				}
				if (obj.has("rules")) {
					o.other1 = obj.getString("rules");
				}
				if (obj.has("prize")) {
					o.other2 = obj.getString("prize");
				}
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}
				
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
	/**
	 * The city stored at creation; `onResume` reloads when the saved city no longer matches it.
	 */
	String nowcity =PerfHelper.getStringData("p_city");
	
	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// Favourites drop FAV_TAG from the type and use `page` unchanged; the network branch sends
		// `page+1`.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(
					oldtype.replace("FAV_TAG",""), page, count);
		} else {
			// The request adds &isIos=2, the stored city number and the URL-encoded type as "name"
			// to the resource URL.
			String json = DNDataSource
					.CityLift_list_FromNET(ShareApplication.share.getResources().getString(R.string.citylife_getyingyonghui_url)+"&isIos=2"+"&cityId="+PerfHelper.getStringData("p_city_no")+"&name="+URLEncoder.encode(oldtype, "UTF-8"), oldtype, page+1, count,
							parttype, isfirst);
			data = parseJson(json);
			// cache the page; a first load replaces the old cache
			if (data!=null&&data.list!=null&&data.list.size()>0) {
				if(isfirst){
					DBHelper.getDBHelper().delete("listinfo","listtype=?",new String[]{oldtype});
				}
				
				DBHelper.getDBHelper().insert(
						oldtype + page, json, oldtype);
				
			}
			
		}
		return data;
	}
	
	/**
	 * Reloads the list when the selected city has changed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!nowcity.equals(PerfHelper.getStringData("p_city"))){
			nowcity=PerfHelper.getStringData("p_city");
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}
	}
	/**
	 * Required by HuojiangListActivity.resume_up and intentionally empty.
	 */
	@Override
	public void up() {
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) { // findView makes it with the first view
			// Stopping the queue halts its dispatchers, so images still pending from
			// `mImageLoader` are not delivered after destruction.
			mQueue.stop();
		}
	}
}
