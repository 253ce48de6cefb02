/*
 * Shows a paged list of places for the current type (`mOldtype`), built on `LoadMoreListFragment`.
 * `findView` sizes layout params from the stored phone width and looks up `part_name` for the
 * type. `getDataFromNet` then supplies each page. For a type starting with FAV_TAG it reads saved
 * favourites; otherwise it fetches JSON filtered by city number and `markName`, and `parseJson`
 * turns that into `Data`. `getListItemview` fills each row with a VIP badge, a distance from the
 * stored location and an icon. Favourites get long-press deletion, and a click opens
 * `DetailActivity`; `keyword_update` and a city change in `onResume` both re-run `reFlush` on a
 * new thread.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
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

import com.zalbetix.part_activiy.DetailActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.basefragment.LoadMoreListFragment;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.dao.Urls;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.daldato.citycommercialarea.R;
import com.utils.GpsUtils;
import com.utils.PerfHelper;

import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Layout params sized in `findView` from the stored phone width; `frla` is the one applied to
	 * each row's icon.
	 */
	RelativeLayout.LayoutParams mLa;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams relal;

	@Override
	public void findView() {
		super.findView();
		nodata_tip = R.string.search_no_date;
		csl_r = getResources().getColorStateList(
				R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(
				R.color.list_item_title_n);
		
		// The header image is full width with a height of width*330/640. For a 720 px width that
		// is 237600/640 = 371 after integer division.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, h);

		// The icon box keeps a 170:130 ratio of a 640 base: at 720 px wide it is 191 by 146.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 170 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 130 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		
		mLa = new RelativeLayout.LayoutParams(w,h);
		frla = new LinearLayout.LayoutParams(w,h);
		
		// These params use a 480 base instead: at 720 px wide they are 180 by 138, pinned to the
		// parent's right edge with a 10 px margin.
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				* 92 / 480;
		relal = new RelativeLayout.LayoutParams(w,h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		
		
		// If the lookup throws, `part_name` stays null, and `parseJson` then builds `sa` values
		// such as "type_null" through string concatenation.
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
	 * The type and part type are handed to `initType` here, so a fragment made this way already
	 * has `mOldtype` set when `findView` and `getDataFromNet` read it.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		SearchListFragment tf = new SearchListFragment();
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
	
	@Override
	public View getListItemview(View view, Listitem item, int position) {
		

		if (view==null) {
			// A recycled row view is reused as is; only a null view causes a fresh inflate, so
			// every field below is set on each call to clear old values.
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_nearbay, null);
		}
		
		ImageView icon=(ImageView) view.findViewById(com.palmtrends.wb.R.id.listitem_icon);
		ImageView vip=(ImageView) view.findViewById(R.id.listitem_vip);
		TextView title=(TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_title);
		TextView des=(TextView) view.findViewById(R.id.listitem_didian);
		TextView juli=(TextView) view.findViewById(R.id.listitem_juli);
		TextView youhui=(TextView) view.findViewById(R.id.listitem_youhui_how);
		TextView dianhua=(TextView) view.findViewById(R.id.listitem_photos_text);
		
		icon.setLayoutParams(frla);
		// Only "1" and "2" show a badge, each with its own drawable; "0" and any other value hide
		// it.
		if (item.vip_id.equals("0")) {
			vip.setVisibility(View.GONE);
		}else if (item.vip_id.equals("1")) {
			vip.setImageResource(R.drawable.iem_vip_1);
			vip.setVisibility(View.VISIBLE);
		}else if (item.vip_id.equals("2")) {
			vip.setImageResource(R.drawable.iem_vip_2);
			vip.setVisibility(View.VISIBLE);
		}else {
			vip.setVisibility(View.GONE);
		}
		youhui.setText(item.preferential);
		dianhua.setText(item.phone);
		
		title.setText(item.title);
	
		
		// The distance is computed only while the "p_location_yes" flag is stored as true;
		// otherwise the fallback text is shown.
		if (PerfHelper.getBooleanData("p_location_yes")) {
			
			// The item's longitude and latitude come first, then the saved device longitude and
			// latitude.
			Double distance = GpsUtils.getDistance(
					Double.parseDouble(item.longitude), 
					Double.parseDouble(item.latitude), 
					Double.parseDouble(PerfHelper.getStringData("p_location_long")), 
					Double.parseDouble(PerfHelper.getStringData("p_location_la")));
			String distance_str = null;
			if (null!=distance) {
				distance_str = distance.toString();
			}
			
			// keep only the whole metres
			if (null!=distance_str) {
				// Cutting at the first dot turns "1234.56" into "1234". A dot at index 0 is left
				// alone because of the >0 check.
				int first_index = distance_str.indexOf(".");
				if (first_index>0) {
					distance_str = distance_str.substring(0,first_index);
				}
			}
			// Values above 1000 m switch to kilometres with two decimals: 1234 becomes 1.234,
			// shown as "1.23km". Anything over 100 km, i.e. above 100000 m, shows the fallback
			// text instead. Up to 1000 m it shows, for example, "850m".
			if (Integer.valueOf(distance_str)>1000) {
				// `getInstance` uses the device's default locale, so the decimal separator follows
				// that locale even after the pattern is applied.
				DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
				dt.applyPattern("0.00"); 
				Double size =((Double.valueOf(distance_str)/1000.0));
				if (size>100) {
					juli.setText("未知");	
				}else {
					juli.setText(dt.format(size)+"km");	
				}
				
				juli.setTextSize(12);
			}else {
				juli.setText(distance_str+"m");
			}
			
		}else {
			juli.setText("未知");
		}
		
		
		// Icon strings of 10 characters or fewer are treated as missing, and the row shows the
		// default picture.
		if (null!=item.icon&&item.icon.length()>10) {
			ShareApplication.mImageWorker.loadImage(item.icon, icon);
		} else {
			icon.setImageResource(R.drawable.default_picture);
		}
		
		title.setText(item.title);
		
		des.setText(item.address);
		return view;
	}
	public void getDistance(Listitem item){
		
		
		
				
				
			}
	int[] p_count={R.id.listitem_tag,R.id.listitem_tag_1,R.id.listitem_tag_2};
	TextView tags[]=new TextView[5];

	/**
	 * Opens the keyword list for the tag stored on the clicked view.
	 */
	View.OnClickListener oncilc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(mContext.getResources().getString(R.string.activity_keyword));
			intent.putExtra("parttpye", v.getTag().toString());
			startActivity(intent);
			// Calling `overridePendingTransition` right after `startActivity` replaces the default
			// switch animation for this transition.
			getActivity().overridePendingTransition(com.palmtrends.wb.R.anim.init_in,
					com.palmtrends.wb.R.anim.init_out);
		}
	};

	/**
	 * One header view is inflated lazily and shared by both `getListHeadview` overloads, so each
	 * call rewrites the same views.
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
		// `item.icon` is used as a path appended to `Urls.main`, unlike the rows, which load it as
		// given.
		ShareApplication.mImageWorker.loadImage(Urls.main+item.icon,iv);
		tv.setText(item.title.trim());
		return headview;
	}
	@Override
	public void addListener() {
		super.addListener();
		// favourites can be deleted with a long press
		if (mOldtype.startsWith("FAV_TAG")) {
			// Long-press deletion is attached only when the type starts with FAV_TAG, so ordinary
			// search lists have no long-click handler.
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
											// Adapter positions count header rows, so they are
											// subtracted to index `datas`: with one header,
											// position 3 removes `datas[2]`. The in-memory list is
											// updated and redrawn before the favourite's row is
											// deleted by `n_mark`.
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
					// Consumed: the row's click (its detail page) does not follow the long press.
					return true;
				}
			});
		}
	}

	
	/**
	 * Handles a click on a list item by opening its detail page.
	 */
	@Override
	public boolean dealClick(Listitem item, int index) {
		// It navigates only when the adapter holds data and the item is non-null; it returns true
		// after starting `DetailActivity` and false when nothing was opened.
		if (null != mlistAdapter&&mlistAdapter.datas.size() > 0
				&& item!=null) {
			Intent intent = new Intent();
			intent.setClass(mContext, DetailActivity.class);
			intent.putExtra("item", item);
			intent.putExtra("title",item.title);
			startActivity(intent);
			return true;
		}
		return false;
	}
	/**
	 * Reloads the list for a new type.
	 */
	public void keyword_update(String type,String partType) {
		// The new type and part type are stored before the thread starts, so the `reFlush` call
		// running off the UI thread reads the new values. The loading view is shown first on the
		// calling thread.
		mOldtype = type;
		mParttype=partType;
		mLoading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				reFlush();
			}
		}).start();
		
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
			// -1 and -2 send message 1007, and 1 sends 1004, each returning an empty `Data`. Any
			// other non-zero code, or no code at all, goes on to parse "results".
			int code=jsonobj.getInt("responseCode");
			if(code!=0){
				if(code==-1||code==-2){
					mHandler.sendEmptyMessage(1007);
					return data;
				}
				if(code==1){
					mHandler.sendEmptyMessage(1004);
					return data;
				}
			}
		}
		// "results" and each entry's "id" are required: if either is missing, the exception leaves
		// this method.
		JSONArray jsonay = jsonobj.getJSONArray("results");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			// ===添加对象=============================================
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			
			o.nid = obj.getString("id");
			o.sa =mOldtype+"_"+part_name;
			
			// A failure reading the optional title ("titile") or brief only skips those fields;
			// the entry is still added.
			try {
				if (obj.has("titile")) {
					o.title = obj.getString("titile");
				}
				
				if (obj.has("brief")) {
					o.des = obj.getString("brief");
				}
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
	/**
	 * Holds the city seen when the fragment was created; `onResume` compares it with the stored
	 * city to detect a change.
	 */
	String nowcity =PerfHelper.getStringData("p_city");
	
	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// Favourites strip every FAV_TAG occurrence from the type and pass `page` unchanged, while
		// the network branch passes `page+1`.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(
					oldtype.replace("FAV_TAG",""), page, count);
		} else {
			// The query is built as the resource URL plus &cityId= and &markName=. The type is
			// URL-encoded, so "a b" is sent as "a+b".
			String json = DNDataSource
					.CityLift_list_FromNET(getResources().getString(R.string.citylife_search_tishi_list_url)+"&cityId="+PerfHelper.getStringData("p_city_no")+"&markName="+URLEncoder.encode(oldtype, "UTF-8"), oldtype, page+1, count,
							parttype, isfirst);
			 data = parseJson(json);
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
			// `nowcity` is updated before the reload starts, so later resumes with the same city
			// do not reload again.
			nowcity=PerfHelper.getStringData("p_city");
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}
	}
}
