/*
 * Shows a merchant's payment transaction records for a chosen date range as a paged list. findView
 * loads the stored merchant record from the local database and wires the preset range buttons and
 * the two date fields. Each date-field edit converts the shown yyyy-MM-dd text back into the
 * star_time/end_time strings and calls onRefresh. getDataFromNet turns those strings into a signed
 * request carrying the merchant id, token, page and time bounds. parseJson maps the returned
 * records onto orgmsgitem fields that getListItemview renders, and the merchant record in item
 * must be loaded by findView before any fetch.
 */
package com.zalbetix.wxpay;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.bean.orgmsgitem;
import com.zalbetix.part_activiy.HuojiangListActivity;
import com.zalbetix.view.DateTimeDialogUtil;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.basefragment.LoadMoreListFragment;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.dao.MySSLSocketFactory;
import com.palmtrends.entity.Data;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShangJiaLiusui_Fragment extends LoadMoreListFragment<orgmsgitem> implements HuojiangListActivity.resume_up,View.OnClickListener{
	ColorStateList csl_r, csl_n;
	View headview;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private HuojiangListActivity.resume_up re_up;
	TextView time1, time2, time3, time4 ,star_time_text,end_time_text;
	/**
	 * Range bounds are kept in the yyyy年MM月dd日 form, while the on-screen fields show the same day
	 * as yyyy-MM-dd; the watchers and setChoseDate convert one side to the other.
	 */
	String star_time = "",end_time = "";
	private String part_name;
	TextView[] tags = new TextView[5];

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
		ShangJiaLiusui_Fragment tf = new ShangJiaLiusui_Fragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place when the superclass's
		// onCreate runs.
		layout_id = R.layout.list_loadmoresinglerlist_liusui;
		super.onCreate(savedInstanceState);
	}
	RelativeLayout.LayoutParams mLa,relal;
	LinearLayout.LayoutParams frla;
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	public void findView() {
		super.findView();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日");
		SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd");
		// Both bounds start as today, so the first load covers a single day.
		star_time = sDateFormat.format(new Date());
		end_time = sDateFormat.format(new Date());
		
		isShowAD = false;
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		csl_r = getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(R.color.list_item_title_n);

		// Sizes are scaled from the stored phone width against a 640-wide base with integer
		// division; a 720-pixel width gives a head height of 720*330/640 = 371 and icons of 191 by
		// 146.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 170 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 130 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);
		frla = new LinearLayout.LayoutParams(w, h);
		// This pair uses a 480-wide base instead, so a 720 width gives 180 by 138.
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		
		try {
			// Takes the first stored merchant record; an empty table or any read error is caught
			// and leaves item null.
			item = (orgmsgitem) DBHelper.getDBHelper().select("orgmsgitem", orgmsgitem.class, "", 0, 10).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a merchant record the date fields and range buttons are never wired, so setup
		// stops here after the toast asking the user to log in again.
		if(item == null)
		{
			Utils.showToast("商家信息过期，重新登录");
			return;
		}
		
		star_time_text = (TextView) mMain_layout.findViewById(R.id.time2_2);
		end_time_text = (TextView) mMain_layout.findViewById(R.id.time2_4);
		// Set before the watchers are attached below, so this initial text fills the fields
		// without triggering a refresh.
		star_time_text.setText(sDateFormat2.format(new Date()));
		end_time_text.setText(sDateFormat2.format(new Date()));
		star_time_text.setOnClickListener(this);
		end_time_text.setOnClickListener(this);
		time1 = (TextView) mMain_layout.findViewById(R.id.time1);
		time2 = (TextView) mMain_layout.findViewById(R.id.time2);
		time3 = (TextView) mMain_layout.findViewById(R.id.time3);
		time4 = (TextView) mMain_layout.findViewById(R.id.time4);
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		time3.setOnClickListener(this);
		time4.setOnClickListener(this);
		
		end_time_text.addTextChangedListener(new TextWatcher() {
	
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
	
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日");
				SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd");
				try {
					// Converts the picked yyyy-MM-dd text back to the bound format; on a parse
					// failure end_time keeps its previous value, but the list still refreshes.
					end_time  =   sDateFormat.format(sDateFormat2.parse(end_time_text.getText().toString().trim()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				onRefresh();
			}
		
		});
		
		star_time_text.addTextChangedListener(new TextWatcher() {
	
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
	
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
	
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy年MM月dd日");
				SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd");
				try {
					// Same conversion as the end field, applied to star_time.
					star_time  =   sDateFormat.format(sDateFormat2.parse(star_time_text.getText().toString().trim()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				onRefresh();
			}
	
		});
	}
	/**
	 * Merchant record loaded in findView; its orgid and token go into each list request.
	 */
	orgmsgitem item = null;
	
	@Override
	public View getListItemview(View view, orgmsgitem item, int position) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_wx_pay_liusui,
					null);
			TextView title = (TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_title);
			TextView des = (TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_des);
			TextView date = (TextView) view.findViewById(com.palmtrends.wb.R.id.listitem_date);
			TextView jine = (TextView) view.findViewById(R.id.listitem_jine);
			ImageView icon = (ImageView) view.findViewById(com.palmtrends.wb.R.id.listitem_icon);
			// Fields follow parseJson's mapping: name is the record name, appkey the yeepaynumber,
			// other the money and mac the trade status.
			title.setText(item.name);
			des.setText(item.appkey);
			// createtime is taken as seconds since the epoch and scaled to milliseconds for Date.
			// For example, "1000" becomes 1,000,000 ms. A record without it shows no time.
			date.setText(item.other2.length() == 0 ? "" : timeFormat .format(new Date(Long.parseLong(item.other2)*1000)));
			jine.setText(item.other +"元");
			// Only the exact status string SUCCESS gets the success icon; any other status shows
			// the other icon.
			if(item.mac.equals("SUCCESS"))
			{
				icon.setBackgroundResource(R.drawable.img_wxpay_yes);
			}else{
				icon.setBackgroundResource(R.drawable.img_wxpay_no);
			}
			
		return view;
	}

	@Override
	public boolean dealClick(orgmsgitem item, int position) {
		// Returns true without any further action whenever the adapter has rows and a record was
		// tapped.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && item != null) {
	       return true; 
		}
		return false;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code other than 1 posts message 1004 to the handler and returns an empty Data; a reply
		// with no code at all is read as a success.
		if (jsonobj.has("code") && jsonobj.getInt("code") != 1) {
			mHandler.sendEmptyMessage(1004);
		} else {
			JSONArray jsonay = jsonobj.getJSONArray("listtraderecord");
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				orgmsgitem o = new orgmsgitem();
				JSONObject obj = jsonay.getJSONObject(i);
				try {
					// Each key is copied only if present, so missing keys keep the orgmsgitem
					// defaults; statustrade goes both into mac, which drives the row icon, and
					// into other1. An exception partway through leaves the remaining fields unset,
					// yet the record is still added.
					if (obj.has("yeepaynumber"))
				    o.appkey = obj.getString("yeepaynumber"); 
					if (obj.has("name"))
				    o.name = obj.getString("name"); 
					if (obj.has("statustrade"))
					    o.mac = obj.getString("statustrade");
					if (obj.has("money"))// 交易金额
					o.other = obj.getString("money"); 
					if (obj.has("statustrade"))//交易状态
					o.other1 = obj.getString("statustrade"); 
					if (obj.has("createtime"))//交易时间
					o.other2 = obj.getString("createtime"); 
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
		// item must have been loaded by findView, since its orgid and token identify the merchant.
		map.put("orgid", item.orgid);
		map.put("pageNo", page + "");
		map.put("pageSize", count + "");
		 map.put("token", item.token + "");
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日");
		SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd");
		// The stored bounds are turned back into yyyy-MM-dd and widened to whole days: the start
		// is 00:00:00 of its day and the end is 24:00:00 of its day, so a single-day range covers
		// the full day.
		String  startDay  =   sDateFormat2.format(sDateFormat.parse(star_time));
		String  endDay =   sDateFormat2.format(sDateFormat.parse(end_time));
		map.put("startTime",startDay+ " 00:00:00");
		map.put("endTime",endDay+ " 24:00:00");
		// The signature is computed over the entries already in the map and added last, so it
		// never covers itself; any new request field has to be put before this line to be signed.
		map.put("sign", MD5.sign(map));
		// All fields travel as one JSON string in a single form parameter named data.
		param.add(new BasicNameValuePair("data", new JSONObject(map)
				.toString()));
		String json = MySSLSocketFactory.getinfo(ShareApplication.share
				.getResources().getString(R.string.citylife_wxpay_liusui_url),
				param);
		if(ShareApplication.debug)
		System.out.println("未绑定设备:"+json);
		// Parsing here means a non-1 code in the reply reaches the handler from this fetch.
		Data data = parseJson(json);
		return data;
	}

	@Override
	public void up() {
	}
	
	@Override
	public void onClick(View v) {
		// The current year, month and day are read as numbers to build the preset start dates by
		// hand; each preset keeps today's day of month, moves only the month or year back, and
		// highlights its own button.
		Date date = new Date();
		int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
		int month = Integer.parseInt(new SimpleDateFormat("MM").format(date));
		int day = Integer.parseInt(new SimpleDateFormat("dd").format(date));
		System.out.println("--:" + day);
		String days;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日");
		SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd");
		switch (v.getId()) {
		case R.id.time1:
			time1.setTextColor(getResources().getColor(R.color.lvse));
			time2.setTextColor(getResources().getColor(R.color.huise));
			time3.setTextColor(getResources().getColor(R.color.huise));
			time4.setTextColor(getResources().getColor(R.color.huise));
			
			// Setting the field texts fires both watchers, each of which re-derives its bound and
			// refreshes the list.
			star_time_text.setText(sDateFormat2.format(new Date()));
			end_time_text.setText(sDateFormat2.format(new Date()));
			star_time = sDateFormat.format(new Date());
			end_time = sDateFormat.format(new Date());
			
			break;

		case R.id.time2:
			//一月前的日期
			if (day < 9) {
				days = "0" + day;
			} else {
				days = day + "";
			}
			// Moves back one month; for example month 3 day 15 gives month 02 day 15 of the same
			// year, while January wraps to December of the previous year.
			if (month != 1) {
				if ((month - 1) > 9) {
					star_time = year + "年" + (month - 1) + "月" + days + "日";
				} else {
					star_time = year + "年0" + (month - 1) + "月" + days + "日";
				}
			} else {
				star_time = (year - 1) + "年12月" + days + "日";
			}
			end_time = sDateFormat.format(new Date());
			time1.setTextColor(getResources().getColor(R.color.huise));
			time2.setTextColor(getResources().getColor(R.color.lvse));
			time3.setTextColor(getResources().getColor(R.color.huise));
			time4.setTextColor(getResources().getColor(R.color.huise));
			// setChoseDate writes the bounds into the fields, and the watchers then refresh the
			// list.
			setChoseDate();

			break;

		case R.id.time3:
			//二月前的日期
			if (day < 9) {
				days = "0" + day;
			} else {
				days = day + "";
			}
			// Moves back two months: March or later stays in this year, February wraps to the
			// previous December and January to the previous November.
			if (month > 2) {
				if ((month - 2) > 9) {
					star_time = year + "年" + (month - 2) + "月" + days + "日";
				} else {
					star_time = year + "年0" + (month - 2) + "月" + days + "日";
				}
			} else if (month == 2) {
				star_time = (year - 1) + "年12月" + days + "日";
			} else if (month == 1) {
				star_time = (year - 1) + "年11月" + days + "日";
			}
			end_time = sDateFormat.format(new Date());
			time1.setTextColor(getResources().getColor(R.color.huise));
			time2.setTextColor(getResources().getColor(R.color.huise));
			time3.setTextColor(getResources().getColor(R.color.lvse));
			time4.setTextColor(getResources().getColor(R.color.huise));
			setChoseDate();

			break;

		case R.id.time4:
			//一年前的日期
			if (day < 9) {
				days = "0" + day;
			} else {
				days = day + "";
			}
			// Same month and day one year back; months below 10 get a leading zero.
			if (month > 9) {
				star_time = (year - 1) + "年" + month + "月" + days + "日";
			} else {
				star_time = (year - 1) + "年0" + month + "月" + days + "日";
			}
			end_time = sDateFormat.format(new Date());
			time1.setTextColor(getResources().getColor(R.color.huise));
			time2.setTextColor(getResources().getColor(R.color.huise));
			time3.setTextColor(getResources().getColor(R.color.huise));
			time4.setTextColor(getResources().getColor(R.color.lvse));
			setChoseDate();

			break;
			
		case R.id.time2_2: //开始日期
			// The picker is given the current bound and the start field; any change to that
			// field's text goes through its watcher, which updates star_time and refreshes.
			DateTimeDialogUtil starttimePicKDialog = new DateTimeDialogUtil(getActivity(), star_time);
			starttimePicKDialog.dateTimePicKDialog(star_time_text,"");
			break;
			
		case R.id.time2_4://结束日期
			DateTimeDialogUtil endtimePicKDialog = new DateTimeDialogUtil(getActivity(), end_time);
			endtimePicKDialog.dateTimePicKDialog(end_time_text,"");
			break;
		
		default:
			break;
		}
					
	}
	/**
	 * Copies both bounds into the fields as yyyy-MM-dd; each setText fires a watcher, so one call
	 * triggers two refreshes. If star_time fails to parse, the end field is not updated either.
	 */
	public void setChoseDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日");
		SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd");
			try {
				 star_time_text.setText(sDateFormat2.format(sDateFormat.parse(star_time)));
				 end_time_text.setText(sDateFormat2.format(sDateFormat.parse(end_time)) );
			} catch (ParseException e) {
				e.printStackTrace();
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
