/*
 * Shows one page of market categories as a grid and opens CEOActivity when a cell's image is
 * tapped. onCreateView inflates the layout once and builds the GridView and a UI-thread Handler.
 * initData then starts a thread that parses cached JSON from DBHelper, then the server reply for
 * the same page and city, and stores each result in the shared mData field. The thread posts
 * message 1001 so the Handler calls update, which gives mData.list to the adapter, or it posts
 * 1004 to show an error toast. The keys mOldtype and mParttype, built from "market_", the stored
 * city number and the page, name both the cache rows and the parsed items.
 */
package com.zalbetix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.entity.DensityUtil;
import com.zalbetix.part_activiy.CEOActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.exceptions.DataException;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint is told to allow the constructor that takes arguments. After re-creation the framework uses
 * the empty one, so onCreateView restores the page values from the saved Bundle.
 */
@SuppressLint("ValidFragment")
public class MarketViewpager extends Fragment{
	public  RelativeLayout mContainers;
	/**
	 * This is inflated only once. If it is still set on a later onCreateView call, the layout and
	 * its data are reused instead of reloaded.
	 */
	public View mMain_layout;
	public Data mData;
	public int count = 0;
	private int grad_num = 3; // 每页列数
	public Context mContext; //Context 容器
	private GridView mGridView;
	private ProfessionalItemAdapter adapter;
	public Resources res;
	/**
	 * pageNo is the page sent to the server and put into the keys. pageNum is the requested item
	 * count and also the adapter's minimum cell count.
	 */
	int pageNo= 1,pageNum=1;
	boolean data_is_fail=true;
	String mOldtype="market_";
	public String mParttype ="market_";
	
	public MarketViewpager(){
		
	}

	public MarketViewpager(int page,int pageNum, int grad_num){
		this.pageNo = page;
		this.pageNum = pageNum;
		this.grad_num=grad_num;
		mParttype  = mParttype+PerfHelper.getStringData("p_city_no")+page;
		mOldtype= mOldtype+PerfHelper.getStringData("p_city_no")+page;
	}
	
 
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			this.pageNo = savedInstanceState.getInt("pageNo");
			this.pageNum = savedInstanceState.getInt("pageNum");
			this.grad_num=savedInstanceState.getInt("grad_num");
			mParttype  = mParttype+PerfHelper.getStringData("p_city_no")+pageNo;
			mOldtype= mOldtype+PerfHelper.getStringData("p_city_no")+pageNo;
		}
		
		mContext=inflater.getContext();
		if(mMain_layout==null){
			mContainers =new  RelativeLayout(mContext);
			mMain_layout = inflater.inflate(R.layout.professionalmarket_item_layout, null);
			initListFragment(inflater);
			mContainers.addView(mMain_layout);
		}else{
			// mMain_layout still sits in the old wrapper. Removing it first lets it be added to
			// the new parent, because a View that already has a parent cannot be added again.
			mContainers.removeAllViews();
			mContainers = new RelativeLayout(getActivity());
			mContainers.addView(mMain_layout);
		}
		setRetainInstance(false);
		return mContainers;
	};
	
	public void initListFragment(LayoutInflater inflater) {
		res = ShareApplication.share.getResources();
		mGridView = (GridView) mMain_layout.findViewById(R.id.professionalmarket_item_gridview);
		mGridView.setNumColumns(grad_num);
		// The Handler is created on the UI thread, so messages posted by the loader thread are
		// handled there and may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mMain_layout.findViewById(R.id.refurbish_linear).setVisibility(View.GONE);
				switch (msg.what) {
				// 跟新页面
				case 1001:
					if (ShareApplication.debug)
						System.out.println("跟新::" + mData.list);
					update();
					break;
				//加载完毕从服务器 得到数据，更新完成
				case 1011:
					update();
					break;
				// With no network, the generic network error wins over any message text. Otherwise
				// the DataException text from initData is shown when present.
				case 1004:
					if(!Utils.isNetworkAvailable(mContext)){
						Utils.showToast(com.palmtrends.dao.R.string.network_error);
					}else{
						if (msg.obj != null) {
							Utils.showToast(msg.obj.toString());
						} else {
							Utils.showToast(com.palmtrends.dao.R.string.network_error);
						}
					}
					
					break;
				case 1007:
					// 1002 has no case here, so it falls to the default branch and only hides the
					// refresh indicator again.
					mHandler.sendEmptyMessage(1002);
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(com.palmtrends.wb.R.string.no_data);
					}
					break;
				default:
					break;
				}
			}
		};
		initData();
	}

	/**
	 * 更新主页的每个项
	 * */
	private void update() {
		ArrayList<Listitem> list = (ArrayList<Listitem>) mData.list;
		if (ShareApplication.debug)
			System.out.println("跟新2::" + mParttype + "{来}" + adapter);
		// The first update creates the adapter. Later updates swap in the new list and recount the
		// padded cells.
		if (adapter == null) {
			adapter = new ProfessionalItemAdapter(list);
			mGridView.setAdapter(adapter);
		} else {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
	}
    //切换到指定页,需要跟新数据
	public void update_new(int page){
		// Unlike the constructor, this rebuilds the keys from the bare prefix, so repeated page
		// switches do not keep appending to them.
		this.pageNo=page;
		mParttype  = "market_"+PerfHelper.getStringData("p_city_no")+page;
		mOldtype  = "market_"+PerfHelper.getStringData("p_city_no")+page;
		if(adapter!=null){
			// This clears the list shared with mData, but getCount keeps its old padded value.
			// Every cell therefore renders hidden until the reload calls setData.
			adapter.adapter_list.clear();
			adapter.notifyDataSetChanged();
		}
		initData();
	}
	
	
	@Override
	public  void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageNo", this.pageNo);
		outState.putInt("pageNum", this.pageNum);
		outState.putInt("grad_num", this.grad_num);
	};
	

	/**
	 * Pads the grid with hidden cells so that rows stay full, and binds each visible cell to one
	 * Listitem.
	 */
	class ProfessionalItemAdapter extends BaseAdapter {
		private ArrayList<Listitem> adapter_list;
		private int img_bg = R.drawable.market_button_item;
		int[] color_sz = new int[] { R.color.gridView_for_itembgcolor01, R.color.gridView_for_itembgcolor02,
				R.color.gridView_for_itembgcolor03, R.color.gridView_for_itembgcolor04, R.color.gridView_for_itembgcolor05,
				R.color.gridView_for_itembgcolor06, R.color.gridView_for_itembgcolor07, R.color.gridView_for_itembgcolor08,
				R.color.gridView_for_itembgcolor09, R.color.gridView_for_itembgcolor010 };
		RelativeLayout.LayoutParams rla;
		int count;
		
		/**
		 * count is the list size, raised to pageNum when smaller; otherwise it is rounded up to a
		 * multiple of 3.
		 */
		public ProfessionalItemAdapter(ArrayList<Listitem> adapter_list) {
			this.adapter_list = adapter_list;
			count=adapter_list.size();
			if(count<pageNum){
				count = pageNum;
			}else{
				if(PerfHelper.getIntData(PerfHelper.P_PHONE_H)>880){
					rla = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 107), DensityUtil.dip2px(mContext, 107));
					rla.addRule(RelativeLayout.CENTER_IN_PARENT);
				}else if(PerfHelper.getIntData(PerfHelper.P_PHONE_H)<879 && PerfHelper.getIntData(PerfHelper.P_PHONE_H)>810){
					rla = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 99), DensityUtil.dip2px(mContext, 99));
					rla.addRule(RelativeLayout.CENTER_IN_PARENT);
				}else{
					rla = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 105), DensityUtil.dip2px(mContext, 105));
					rla.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
				//将count 设为3的倍数
				int m = count%3;
				// Example: 10 items give m = 1, so count becomes 10 - 1 + 3 = 12; 9 items stay at
				// 9.
				if(m>0){
					count=count-m;
					count=count+3;
				}
			}
		}
		
		/**
		 * Uses the same count rule as the constructor. For example, pageNum 9 with 4 items gives 9
		 * cells, 5 of them hidden.
		 */
		public void setData(ArrayList<Listitem> adapter_list){
			this.adapter_list = adapter_list;
			count=adapter_list.size();
			if(count<pageNum){
				count = pageNum;
			}else{
				//将count 设为3的倍数
				int m = count%3;
				if(m>0){
					count=count-m;
					count=count+3;
				}
			}
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return adapter_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				rla = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 100), DensityUtil.dip2px(mContext, 100));
				rla.addRule(RelativeLayout.CENTER_IN_PARENT);
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.home_page_grid_msg, null);
					viewHolder = new ViewHolder();
					viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.imagev_img);
					viewHolder.text_linear=(LinearLayout) convertView.findViewById(R.id.text_linear);
					viewHolder.mheadTextView = (TextView) convertView.findViewById(R.id.head_text);
					viewHolder.mTextView = (TextView) convertView.findViewById(R.id.textv_name);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Positions at or past the list size are padding: they are hidden but still take
				// up grid space.
				if(position==adapter_list.size()){ 
					convertView.setVisibility(View.INVISIBLE);
				}else{
					if(position>adapter_list.size()){
						convertView.setVisibility(View.INVISIBLE);
					}else{
						convertView.setVisibility(View.VISIBLE);
						Listitem entity = adapter_list.get(position);
						// author holds the isRegister value from parseJson. "1" gives bold text in
						// the marked colour; anything else gives normal text in the other colour.
						if(entity.author.equals("1")){
							viewHolder.mheadTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
							viewHolder.mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
							viewHolder.mheadTextView.setTextColor(getResources().getColor(R.color.pager_mark_color));
							viewHolder.mTextView.setTextColor(getResources().getColor(R.color.pager_mark_color));
						}else{
							viewHolder.mheadTextView.setTextColor(getResources().getColor(R.color.pager_mark_color_n));
							viewHolder.mTextView.setTextColor(getResources().getColor(R.color.pager_mark_color_n));
							viewHolder.mheadTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
							viewHolder.mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
						}
						String current_str = entity.title;
						if( current_str.length()>3){ //长文字折行
							viewHolder.text_linear.setOrientation(LinearLayout.VERTICAL);
						}else{
							viewHolder.text_linear.setOrientation(LinearLayout.HORIZONTAL);
						}
						// The first character goes to the head text and the rest to the second
						// view. For example, "ABCDE" gives "A" above "BCDE", stacked vertically.
						// The title must not be empty.
						viewHolder.mheadTextView.setText(current_str.substring(0, 1));
						viewHolder.mTextView.setText(current_str.substring(1));
					}
				}
				viewHolder.mImageView.setImageResource(img_bg);
				viewHolder.mImageView.setLayoutParams(rla);
				// A new listener is made on each bind and captures this position. onClick checks
				// the position again against the current list, which may have changed since the
				// bind.
				viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(position!=adapter_list.size()){ 
							if(position<=adapter_list.size()){
								//采集数据  传递下一个页面
								Listitem item = adapter_list.get(position);
								Intent intent = new Intent(mContext,CEOActivity.class);
								intent.putExtra("id", item.nid);
								intent.putExtra("title", item.title);
								intent.putExtra("applyType", item.other2);
								intent.putExtra("isShow", item.other3);
								getActivity().startActivity(intent);
							}
						}
					}
				});
				return convertView;
			}
		
		public class ViewHolder {
			public ImageView mImageView;
			public TextView mTextView, mheadTextView;
			LinearLayout text_linear;
		}

	}

	Handler mHandler; 
	public void initData() {
        // Background load: cached rows post 1001 at once if non-empty, then the network result
        // replaces mData and posts 1001 or 1004 (also when a load throws).
        new Thread(){
        	String old;
			@Override
			public void run() {
				old=pageNo+"";
				try {
					// The fields are read when the thread runs, so a page switched by update_new
					// loads with its new keys.
					Data d = getDataFromDB(mOldtype,pageNo, pageNum,mParttype);
					if (d != null) {
						if (d.list != null && d.list.size() > 0) {
							mData = d;
							mHandler.sendEmptyMessage(1001);
						}
					}
					// Passing true makes getDataFromNet delete this type's earlier cache rows
					// before it stores the new reply.
					d = getDataFromNet(res.getString(R.string.citylife_market_list_url), mOldtype, pageNo, pageNum, true,mParttype);
					// The network result replaces mData even if it is null; onDataLoadComplete
					// then chooses 1001 or 1004.
					mData = d;
					onDataLoadComplete(d, true);
				} catch (Exception e) {
					// Either load failing, including DataException from parseJson (its text is
					// shown), posts 1004.
					e.printStackTrace();
					mHandler.obtainMessage(1004, e instanceof DataException ? e.getMessage() : null).sendToTarget();
				}
			};
		}.start();
	}
	
	/**
	 * 获得网络数据完成后，更新界面数据.
	 * 
	 * @param data
	 *            the data
	 */
	public void onDataLoadComplete(Data data, boolean isFirst) {
			// A null Data or a null list posts 1004. A list, even an empty one, posts 1001, and
			// the grid then shows only padding cells.
			if (data != null && null != data.list) {
				if (ShareApplication.debug)
					System.out.println("解析完毕:更新");
				mHandler.sendEmptyMessage(1001);
			} else {
				mHandler.sendEmptyMessage(1004);

			}
	}
	/**
	 * 从网络获取数据.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,String parttype) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
		param.add(new BasicNameValuePair("pageNum", String.valueOf(count)));
		param.add(new BasicNameValuePair("cityId", PerfHelper.getStringData("p_city_no")));
		String json = DNDataSource.list_FromNET(url, param);
		Data data = parseJson(json);
		// Only a reply that has items is cached, so an empty fetch leaves the earlier cache in
		// place.
		if (data != null && data.list != null && data.list.size() > 0) {
			if (isfirst)
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
			// Rows are stored under listtype oldtype, with key oldtype plus the page. For example,
			// "market_212" and page 2 give "market_2122".
			DBHelper.getDBHelper().insert(oldtype+page, json, oldtype);
		}

		if (ShareApplication.debug)
			System.out.println("解析完毕:");
		return data;
	}

	/**
	 * 从数据库获取数据
	 * 
	 * @throws Exception
	 *             the exception
	 */
	public Data getDataFromDB(String oldtype, int page, int count,String parttype) throws Exception {
		String json = DNDataSource.list_FromDB(oldtype, page, count,parttype);
		// A null, empty or "null" string counts as no cache, and the caller then goes straight to
		// the network.
		if (json == null || "".equals(json) || "null".equals(json)) {
			return null;
		}
		Data data = parseJson(json);
		return data;
	}

	/**
	 * 解析json数据.
	 * 
	 * @param json
	 *            网络返回数据
	 * @return Data data
	 * @throws Exception
	 *             the exception
	 */
	public Data parseJson(String json) throws Exception {
		if (ShareApplication.debug) {
			System.out.println("请求返回:" + json);
		}
		Data data = new Data();
		// Malformed JSON throws here. initData catches it and posts 1004 with no text, because
		// only a DataException passes its message on.
		JSONObject jsonobj = new JSONObject(json);
		// A missing responseCode is accepted; a non-zero one throws a DataException carrying the
		// no-data text.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {
				throw new DataException(res.getString(com.palmtrends.wb.R.string.no_data));
			}
		}
		if (jsonobj.has("countNum")) {
			data.obj = jsonobj.getString("countNum");
		}

		// results, id and type are required. If any one is missing, the call throws and the whole
		// parse is aborted.
		JSONArray jsonay = jsonobj.getJSONArray("results");
		int count = jsonay.length();
		Listitem o;
		JSONObject obj;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj = jsonay.getJSONObject(i);
			o.nid = obj.getString("id");
			o.title = obj.getString("type");
			// sa appends pageNo to a key that already ends in the page, so "market_212" becomes
			// "market_2122".
			o.sa=mParttype+pageNo;
			// These fields are optional. A failure here is swallowed, so the item is kept with
			// whatever was read before the failure.
			try {
				if (obj.has("cityId")) {
					o.other1 = obj.getString("cityId");
				}
				if (obj.has("sort")) {
					o.other = obj.getString("sort");
				}
				if (obj.has("applyType")) {
					o.other2 = obj.getString("applyType");
				}
				if (obj.has("isShow")) {
					o.other3 = obj.getString("isShow");
				}
				if (obj.has("isRegister")) {
					o.author = obj.getString("isRegister");
				}
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

}
