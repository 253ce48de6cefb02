/*
 * Drives a three-panel flow for paying by scanned code: bind a device to a terminal (content1),
 * log in as the merchant (content2), then enter an amount and start a scan (content3). Button
 * clicks start AsyncTasks. Each task posts a signed JSON "data" field to a URL taken from string
 * resources, then in onPostExecute shows a toast and sends a code to mHandler, which switches
 * which panel is visible. The field item carries state between the steps: the search result in
 * onActivityResult, then the bind response, then the login response, which is stored in the
 * orgmsgitem table. The preference flags wxuserbind and wxuserlogin record progress, and at
 * start-up a stored login is checked again by Guoqi.
 */
package com.zalbetix.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetix.bean.orgmsgitem;
import com.zalbetix.view.MyDialog;
import com.example.qr_codescan.MipcaActivityCapture;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.dao.MySSLSocketFactory;
import com.palmtrends.entity.Data;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Main_WX_Pay_Fragment extends Fragment implements View.OnClickListener {
	/**
	 * Bundle key under which parttype is saved in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	private static final String KEY_CONTENT = "Main_WX_Pay_Fragment";
	/**
	 * Type given to newInstance; if the fragment is recreated, it is taken from the saved state
	 * instead.
	 */
	String parttype;
	View content1;
	View content2;
	View content3;
	View content_jian;
	EditText content1_editText1;
	EditText content1_editText2;
	EditText content2_editText1;
	EditText content2_editText2;
	EditText content3_editText1;
	TextView jian_0;
	TextView jian_1;
	TextView jian_2;
	TextView jian_3;
	TextView jian_4;
	TextView jian_5;
	TextView jian_6;
	TextView jian_7;
	TextView jian_8;
	TextView jian_9;
	TextView jian_dele;
	TextView jian_d;
	Context mContext;
	/**
	 * Shared terminal/merchant record: replaced by the pick in onActivityResult, filled by
	 * Bangding_id and SjLogin, and stored after a successful login.
	 */
	orgmsgitem item;
	/** 返回一个Fragment实例化对象 **/
	public static Main_WX_Pay_Fragment newInstance(String type) {
		// The type is set through init(String) rather than an arguments Bundle, so after
		// recreation it survives only through onSaveInstanceState.
		Main_WX_Pay_Fragment tf = new Main_WX_Pay_Fragment();
		tf.init(type);
		return tf;
	}

	public void init(String type) {
		this.parttype = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		/** 向outState中写入数据 **/
		super.onSaveInstanceState(outState);
		// onCreateView reads this back only when parttype is still null.
		outState.putString(KEY_CONTENT, parttype);
	}

	/**
	 * Wrapper returned as the root view; a new one is built on every onCreateView call.
	 */
	LinearLayout containers;
	/** 返回根张图的内容 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// A value already set by newInstance takes precedence over the saved one.
		if (parttype == null) {
			if ((savedInstanceState != null)
					&& savedInstanceState.containsKey(KEY_CONTENT)) {
				this.parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		// main_view is inflated once and kept, so the panel states and the field references from
		// init() outlast a recreated view; init() runs only on the first call.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.activity_main_wx_pay, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			init();
		} else {
			// The old wrapper is emptied first because a view can have only one parent; adding
			// main_view to a new layout while it is still attached would throw
			// IllegalStateException.
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	/**
	 * Created in init() on the main thread; 1001 and 1004 show the bind panel, 201 the login
	 * panel, 202 the pay panel.
	 */
	Handler mHandler;
	View main_view;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the terminal search with the typed text as id; the pick returns through
		// onActivityResult with request code 101.
		case R.id.search_img:
			Intent in = new Intent();
			in.setClass(mContext, WxPayAllActivity.class);
			in.putExtra("type", "zhongduan");
			in.putExtra("id", content1_editText1.getText().toString());
			startActivityForResult(in, 101);
			break;
		case R.id.content1_btn1:
			// Only the empty string is rejected; a field holding just spaces still starts the
			// bind.
			if (!content1_editText1.getText().toString().equals("") && !content1_editText2.getText().toString().equals("")) {
				Utils.showProcessDialog(mContext, "正在绑定...");
				new Bangding_id().execute((Void) null);
			}else{
				Utils.showToast("账号信息不能为空");
			}
			break;
		case R.id.content2_btn1:
			if (!content2_editText1.getText().toString().equals("") && !content2_editText2.getText().toString().equals("")) {
				Utils.showProcessDialog(mContext, "正在登录...");
				new SjLogin().execute((Void) null);
			}else{
				Utils.showToast("账号信息不能为空");
			}
			break;
		case R.id.content3_btn1:
			if (content3_editText1.getText().toString().equals("")) {
				Utils.showToast("金额不能为空");
			}else{
				// This local shadows the field and reads the first row that select returns; an
				// empty list makes get(0) throw, the exception is caught, and item stays null.
				orgmsgitem item = null;
				try {
					item = (orgmsgitem) (DBHelper.getDBHelper().select("orgmsgitem", orgmsgitem.class,
							"", 0, 10)).get(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (item == null) {
					Utils.showToast("商家信息过期，重新登录");
					break;
				}
				// The scanner gets the stored merchant row and the amount exactly as typed.
				Intent scan = new Intent();
				scan.setClass(mContext, MipcaActivityCapture.class);
				scan.putExtra("item",item);
				scan.putExtra("total", content3_editText1.getText().toString());
				startActivity(scan);
			}
			break;
		case R.id.content3_btn2:
			// Logout clears only the two preference flags and returns to the bind panel; the
			// stored orgmsgitem row is kept.
			Utils.showToast("注销成功");
			 PerfHelper.setInfo("wxuserlogin",false);
			 PerfHelper.setInfo("wxuserbind",false);
			 content1.setVisibility(View.VISIBLE);
				content2.setVisibility(View.GONE);
				content3.setVisibility(View.GONE);
				getActivity().findViewById(R.id.title_btn_right).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void init() {
		content1_editText1 = (EditText) main_view.findViewById(R.id.editt_1);
		content1_editText2 = (EditText) main_view.findViewById(R.id.editt_2);
		content3_editText1 = (EditText) main_view.findViewById(R.id.content3_edit1);
		// Not focusable, so no keyboard opens; the amount is entered through the MyDialog popup
		// built on this field and anchored at title_back.
		content3_editText1.setFocusable(false);
		final MyDialog dialog = new MyDialog(getActivity(),content3_editText1);
		content3_editText1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.showPopupWindow(getActivity().findViewById(R.id.title_back));
			}
		});
		content2_editText1 = (EditText) main_view.findViewById(R.id.content2_edit1);
		content2_editText2 = (EditText) main_view.findViewById(R.id.content2_edit2);
		content1 = main_view.findViewById(R.id.content1);
		content2 = main_view.findViewById(R.id.content2);
		content3 = main_view.findViewById(R.id.content3);
		content_jian = main_view.findViewById(R.id.content_jian);
		main_view.findViewById(R.id.search_img).setOnClickListener(this);
		main_view.findViewById(R.id.content2_btn1).setOnClickListener(this);
		main_view.findViewById(R.id.content1_btn1).setOnClickListener(this);
		main_view.findViewById(R.id.content3_btn1).setOnClickListener(this);
		main_view.findViewById(R.id.content3_btn2).setOnClickListener(this);
		// Every panel change made after a task runs goes through this handler, so it happens on
		// the main thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (getActivity() == null) { // the screen was left while a task ran
					return;
				}
				switch (msg.what) {
				case 1001://重新登录
					content1.setVisibility(View.VISIBLE);
					content2.setVisibility(View.GONE);
					content3.setVisibility(View.GONE);
					getActivity().findViewById(R.id.title_btn_right).setVisibility(View.GONE);
					break;
				case 201:
					content1.setVisibility(View.GONE);
					content2.setVisibility(View.VISIBLE);
					break;
				case 202:
					content1.setVisibility(View.GONE);
					content2.setVisibility(View.GONE);
					content3.setVisibility(View.VISIBLE);
					getActivity().findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
					break;
				case 1004:
					getActivity().findViewById(R.id.title_btn_right).setVisibility(View.GONE);
					content1.setVisibility(View.VISIBLE);
					content2.setVisibility(View.GONE);
					content3.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			};
		};
		
		// The saved login flag picks the first panel; when it is true, Guoqi asks the server
		// whether the stored token is still valid and may send 1001.
		boolean isLogin = PerfHelper.getBooleanData("wxuserlogin");
		if (isLogin) {
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
			//检测是否过期
			new Guoqi().execute((Void) null);
		}else{
			//绑定设备--登录--支付
			content1.setVisibility(View.VISIBLE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			getActivity().findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		}
	}
	
	
	//是否过期
	class Guoqi extends AsyncTask<Void,Void,HashMap<String,Object>>{
		
		orgmsgitem gouqiitem;
		/**
		 * Reads the stored row when the task is built, which happens on the calling thread (the
		 * main thread, from init()), not in doInBackground.
		 */
		public Guoqi() {
			try {
				gouqiitem = (orgmsgitem) (DBHelper.getDBHelper().select("orgmsgitem", orgmsgitem.class,
						"", 0, 10)).get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// The request is a map signed by MD5.sign over its other keys, sent as one JSON string
			// in a single form field named data.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			HashMap<String, String> map = new HashMap<String, String>();
			// No stored row: an empty token, which the server answers as expired.
			map.put("token", gouqiitem == null ? "" : gouqiitem.token);
			map.put("sign", MD5.sign(map));
			param.add(new BasicNameValuePair("data", new JSONObject(map).toString()));
			// The map holds responseCode, results and msg; any exception makes it null, and
			// onPostExecute then skips the expiry check.
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				
				String json = MySSLSocketFactory.getinfo(ShareApplication.share.getResources().getString(R.string.citylife_wxpay_check_url),param);
				if(ShareApplication.debug)System.out.println("登陆结果:"+json);
				Data data = parseJson(json);
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.list);
				mhashmap.put("msg", data.obj);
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
		 * Copies code as a string into obj1 and adds msg only when code is not 1, e.g.
		 * {"code":0,"msg":"x"} gives obj1 "0" and obj "x"; without a code key, obj1 is not set.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code")==1) {
					data.obj1 = jsonobj.getString("code");
				}else{
					data.obj1 = jsonobj.getString("code");
					data.obj = jsonobj.getString("msg");
				}
			}
			return data;
		}
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// Connectivity is checked after the request, so offline shows the network error
			// whatever the result holds.
			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.showToast(com.palmtrends.dao.R.string.network_error);
			} else {
				if (result != null) {
					// Any code other than "1", including a missing one (null), counts as expired:
					// both flags are cleared and 1001 returns the UI to the bind panel.
					if(!"1".equals(result.get("responseCode"))){
						Utils.showToast("登录已过期,请重新登录");
						PerfHelper.setInfo("wxuserlogin",false);
						 PerfHelper.setInfo("wxuserbind",false);
						mHandler.sendEmptyMessage(1001);
					}
				}
			}
		};
	}
	
	//登录商家接口
class SjLogin extends AsyncTask<Void,Void,HashMap<String,Object>>{
		
		public SjLogin() {
		}
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			HashMap<String, String> map = new HashMap<String, String>();
			// orgid and posid come from the bind response copied into item by Bangding_id.
			map.put("orgid", item.orgid);
			map.put("posid", item.posid);
			map.put("username", content2_editText1.getText().toString());
			try {
				// The password is sent only as its MD5 hash; if hashing throws, pwd is left out
				// but the request is still signed and sent.
				map.put("pwd", MD5.md5(content2_editText2.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Computed after every other key is put, so the signature covers all of them; sign is
			// not in the map when it is computed.
			map.put("sign", MD5.sign(map));
			param.add(new BasicNameValuePair("data", new JSONObject(map).toString()));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				
				String json = MySSLSocketFactory.getinfo(ShareApplication.share.getResources().getString(R.string.citylife_wxpay_login_url),param);
				if(ShareApplication.debug)System.out.println("登陆结果:"+json);
				Data data = parseJson(json);
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.list);
				mhashmap.put("msg", data.obj);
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
		 * A code other than 1 returns before item is touched; otherwise each key present in the
		 * response is copied into item, and an exception partway keeps the fields copied before
		 * it.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code")==1) {
					data.obj1 = jsonobj.getString("code");
				}else{
					data.obj1 = jsonobj.getString("code");
					data.obj = jsonobj.getString("msg");
					return data;
				}
			}
			try {
				if (jsonobj.has("token"))item.token = jsonobj.getString("token");
				if (jsonobj.has("userid"))item.userid = jsonobj.getString("userid");
				if (jsonobj.has("agentno"))item.agentno = jsonobj.getString("agentno");
				if (jsonobj.has("agentkey"))item.agentkey = jsonobj.getString("agentkey");
				if (jsonobj.has("username"))item.username = jsonobj.getString("username");
				if (jsonobj.has("posnumber"))item.posnumber = jsonobj.getString("posnumber");
				if (jsonobj.has("posname"))item.posname = jsonobj.getString("posname");
				if (jsonobj.has("orgcode"))item.orgcode = jsonobj.getString("orgcode");
				if (jsonobj.has("orgname"))item.orgname = jsonobj.getString("orgname");
			} catch (Exception e) {
			}
			return data;
		}
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.showToast(com.palmtrends.dao.R.string.network_error);
			} else {
				if (result != null) {
					// "0" shows the server's message and "1" completes the login; any other code,
					// or a null one, does nothing.
					if ("0".equals(result.get("responseCode"))) {
						Utils.showToast(result.get("msg").toString());
					} else if ("1".equals(result.get("responseCode"))) {
						Utils.showToast("登录成功");
						 PerfHelper.setInfo("wxuserlogin",true);
						 mHandler.sendEmptyMessage(202);
						 // Other merchants' rows go (the pay panel reads the first row); delete then
						 // insert keeps one row for this orgid. If the insert fails, no row remains.
						 DBHelper.getDBHelper().delete("orgmsgitem", "orgid<>?", new String[] { item.orgid });
						 // After the first delete, only rows for this orgid can remain, so both
						 // branches end with the same single insert.
						 if (DBHelper.getDBHelper().counts("orgmsgitem", "orgid='"+item.orgid+"'") > 0) {
							 DBHelper.getDBHelper().delete("orgmsgitem", "orgid=?", new String[] { item.orgid });
							 try {
								DBHelper.getDBHelper().insertObject(item, "orgmsgitem");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								DBHelper.getDBHelper().insertObject(item, "orgmsgitem");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
	}
//绑定 终端id
class Bangding_id extends AsyncTask<Void,Void,HashMap<String,Object>>{
	
	public Bangding_id() {
	}
	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		HashMap<String, String> map = new HashMap<String, String>();
		if (item == null) { // no terminal picked by a search: no key or secret to send, the server refuses
			item = new orgmsgitem();
		}
		// The device id comes from the p_app_setting preference, the org code from the first
		// field, and appkey/appsecret from the searched item.
		map.put("mac", PerfHelper.getStringData("p_app_setting"));
		map.put("orgcode", content1_editText1.getText().toString());
		map.put("appkey", item.appkey);
		map.put("appsecret", item.appsecret);
		// Signed after the four other keys are in place, as in the other tasks.
		map.put("sign", MD5.sign(map));
		param.add(new BasicNameValuePair("data", new JSONObject(map).toString()));
		HashMap<String, Object> mhashmap = new HashMap<String, Object>();
		try {
			
			String json = MySSLSocketFactory.getinfo(ShareApplication.share.getResources().getString(R.string.citylife_wxpay_bdzhongduanid_url),param);
			if(ShareApplication.debug)System.out.println("绑定设备结果:"+json);
			Data data = parseJson(json);
			mhashmap.put("responseCode", data.obj1);
			mhashmap.put("results", data.list);
			mhashmap.put("msg", data.obj);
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
	 * On success, copies orgid, orgname, posid, posname and dttime into item; SjLogin later sends
	 * orgid and posid.
	 */
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("code")) {
			if (jsonobj.getInt("code")==1) {
				data.obj1 = jsonobj.getString("code");
			}else{
				data.obj1 = jsonobj.getString("code");
				data.obj = jsonobj.getString("msg");
				return data;
			}
		}
		try {
			if (jsonobj.has("orgid"))item.orgid = jsonobj.getString("orgid");
			if (jsonobj.has("orgname"))item.orgname = jsonobj.getString("orgname");
			if (jsonobj.has("posid"))item.posid = jsonobj.getString("posid");
			if (jsonobj.has("posname"))item.posname = jsonobj.getString("posname");
			if (jsonobj.has("dttime"))item.dttime = jsonobj.getString("dttime");
		} catch (Exception e) {
		}
		return data;
	}
	protected void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		Utils.dismissProcessDialog();
		if (!Utils.isNetworkAvailable(mContext)) {
			Utils.showToast(com.palmtrends.dao.R.string.network_error);
		} else {
			if (result != null) {
				if ("0".equals(result.get("responseCode"))) {
					Utils.showToast(result.get("msg").toString());
				} else if ("1".equals(result.get("responseCode"))) {
					Utils.showToast("绑定设备成功,请登陆你的账号");
					// Marks the device as bound and moves to the login panel with 201.
					PerfHelper.setInfo("wxuserbind",true);
					 mHandler.sendEmptyMessage(201);
				}
			}
		}
	};
}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning here also skips the super call.
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		// Request 101 comes from the search icon: the picked item replaces the field, and its
		// appkey fills the second bind field.
		switch (requestCode) {
		case 101:
			if (data != null) {
				item = (orgmsgitem) data.getSerializableExtra("item");
				content1_editText2.setText(item.appkey);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
