/*
 * Lists the payment terminals registered under an org code and hands the tapped one back to the
 * calling screen. getDataFromNet sends a signed request carrying the org code, taken from the
 * oldtype argument, and a value read from the p_app_setting preference. parseJson turns the
 * terminallist array into orgmsgitem records, and each row shows a record's name and appkey. A tap
 * puts the record into an intent as the item extra and ends the activity with result code 101.
 */
package com.zalbetix.wxpay;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.bean.orgmsgitem;
import com.zalbetix.part_activiy.DetailActivity;
import com.zalbetix.part_activiy.HuojiangListActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.basefragment.LoadMoreListFragment;
import com.palmtrends.dao.MySSLSocketFactory;
import com.palmtrends.entity.Data;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShangJiaZDID_Fragment extends LoadMoreListFragment<orgmsgitem> implements HuojiangListActivity.resume_up {
	ColorStateList csl_r, csl_n;
	View headview;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private HuojiangListActivity.resume_up re_up;
	private String part_name;

	// Opens the keyword activity for the part type stored in the clicked view's tag
	View.OnClickListener oncilc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(mContext.getResources().getString(R.string.activity_keyword));
			intent.putExtra("parttpye", v.getTag().toString());
			startActivity(intent);
			getActivity().overridePendingTransition(com.palmtrends.wb.R.anim.init_in,
					com.palmtrends.wb.R.anim.init_out);
		}
	};

	public static BaseFragment<orgmsgitem> newInstance(String type,
			String partType) {
		ShangJiaZDID_Fragment tf = new ShangJiaZDID_Fragment();
		tf.initType(type, partType);
		return tf;
	}

	RelativeLayout.LayoutParams mLa,relal;
	LinearLayout.LayoutParams frla;

	@Override
	public void findView() {
		super.findView();
		isShowAD = false;
		// A Volley queue with a bitmap cache is made here; onDestroy stops it.
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		csl_r = getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(R.color.list_item_title_n);

		// Sizes are fractions of the stored phone width on a 640-wide base; a 720 width gives a
		// 371-high head area and icons of 191 by 146.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 170 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 130 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);
		frla = new LinearLayout.LayoutParams(w, h);
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
	}
	
	@Override
	public View getListItemview(View view, orgmsgitem item, int position) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_wxzhongduanid,
					null);
			TextView title = (TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_title);
			TextView des = (TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_des);
			title.setText(item.name);
			des.setText(item.appkey);
		return view;
	}

	@Override
	public boolean dealClick(orgmsgitem item, int position) {
		// With rows present, the tapped record goes back to the caller as the item extra with
		// result code 101 and the activity closes; the intent names DetailActivity but is
		// delivered only as result data, not started.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && item != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, DetailActivity.class);
			intent.putExtra("item", item);
			getActivity().setResult(101, intent);
			getActivity().finish();
			return true; 
		}
		return false;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code other than 1 posts message 1004 to the handler and returns an empty Data; a reply
		// without a code is read as a success.
		if (jsonobj.has("code") && jsonobj.getInt("code") != 1) {
			mHandler.sendEmptyMessage(1004);
		} else {
			JSONArray jsonay = jsonobj.getJSONArray("terminallist");
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				orgmsgitem o = new orgmsgitem();
				JSONObject obj = jsonay.getJSONObject(i);
				try {
					// Keys are copied only when present; appsecret is kept on the record but not
					// shown in the row, so it reaches the caller only through the returned item.
					if (obj.has("appkey"))
				    o.appkey = obj.getString("appkey"); 
					if (obj.has("appsecret"))
				    o.appsecret = obj.getString("appsecret");  
					if (obj.has("name"))
					o.name =obj.getString("name");
				} catch (Exception e) {
				}
				data.list.add(o);
			}
		}
		return data;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		HashMap<String, String> map = new HashMap<String, String>();
		// oldtype carries the org code here; the request holds only this, the preference value and
		// the signature.
		map.put("orgcode", oldtype);
		map.put("mac", PerfHelper.getStringData("p_app_setting"));
		// The signature is computed over the two entries above and added last, so it does not
		// cover itself.
		map.put("sign", MD5.sign(map));
		param.add(new BasicNameValuePair("data", new JSONObject(map)
				.toString()));
		String json = MySSLSocketFactory.getinfo(ShareApplication.share
				.getResources().getString(R.string.citylife_wxpay_getzhongduanid_url),
				param);
		if(ShareApplication.debug)
		System.out.println("未绑定设备:"+json);
		Data data = parseJson(json);
		return data;
	}
	
	TextView tags[] = new TextView[5];
	@Override
	public void up() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) { // findView makes it with the first view
			mQueue.stop();
		}
	}
}
