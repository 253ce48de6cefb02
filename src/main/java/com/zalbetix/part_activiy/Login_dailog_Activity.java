/*
 * Signs a user in either by phone number and password or through the Tencent QQ SDK, then saves
 * the signed-in profile in preferences and closes. A phone login posts the typed phone and
 * password to one server address through PhoneLoginAync. A QQ login runs a chain of callbacks. The
 * SDK result goes to initOpenidAndToken, which sets the session and requests the profile in
 * updateUserInfo. That callback stores the nickname and avatar in fields and messages mHandler,
 * which starts LoginAync to post the QQ identity to another address. Both tasks handle the outcome
 * the same way: a server code of "1" saves the profile and starts GetFavListId, and a code of "0"
 * or a failed request shows a message and marks the user logged out.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_asynctask.GetFavListId;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.MySSLSocketFactory;
import com.palmtrends.entity.Listitem;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class Login_dailog_Activity extends BaseFragmentActivity implements View.OnClickListener {

	public static String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static SDK instance, recreated by every QQLogin call; initOpenidAndToken and updateUserInfo
	 * always act on the instance from the latest call.
	 */
	public static Tencent mTencent;
	/**
	 * Static reference to the latest instance of this screen, set in onCreate.
	 */
	public static Login_dailog_Activity context;
	private UserInfo mInfo;
	EditText user_phone, user_password;
	/**
	 * These three are filled by the QQ login callbacks and read by LoginAync; if a step never sets
	 * one, an empty string is what gets posted.
	 */
	String user_openid = "";
	String user_nickname = "";
	String user_icon = "";
	/**
	 * Holds "shangjia" when the intent asks for that mode, otherwise "user"; it is set in
	 * onCreate.
	 */
	String login_type = "user";
	TextView wangjimima;
	TextView zhuche;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		context = this;
		findViewById(R.id.user_qq_login).setOnClickListener(this);
		findViewById(R.id.user_wx_login).setOnClickListener(this);
		((TextView) findViewById(R.id.title_title)).setText("登录");

		user_phone = (EditText) findViewById(R.id.editt_user_login_userName);
		// The phone input type brings up the phone keypad for the account field.
		user_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		user_password = (EditText) findViewById(R.id.editt_user_login_userPwd);
		wangjimima = (TextView) findViewById(R.id.btn_mimawangji);
		zhuche = (TextView) findViewById(R.id.btn_zhuce);
		wangjimima.setText(Html.fromHtml("<u>忘记密码</u>"));
		zhuche.setText(Html.fromHtml("<u>新用户注册</u>"));
		findViewById(R.id.btn_login_login).setOnClickListener(this);
		zhuche.setOnClickListener(this);
		wangjimima.setOnClickListener(this);
		// The extra is checked for null first, so an intent without it falls to the ordinary user
		// mode. The "shangjia" mode hides registration, forgot-password and the third-party login
		// block, leaving only the phone and password form.
		if (getIntent().getStringExtra("login_type") != null&&getIntent().getStringExtra("login_type").equals("shangjia")) {
			zhuche.setVisibility(View.GONE);
			findViewById(R.id.user_login_other_text).setVisibility(View.GONE);
			findViewById(R.id.login_view).setVisibility(View.GONE);
			findViewById(R.id.btn_mimawangji).setVisibility(View.GONE);
			login_type = "shangjia";
		}else{
			login_type = "user";
		}
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	public void initview() {
	}

	public void things(View v) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * This handler is created on the main thread along with the activity, so handleMessage runs
	 * there. That lets the profile thread in updateUserInfo start an AsyncTask, which has to be
	 * executed from the main thread. Message 1 runs the server login with type "qq", and message 2
	 * runs it with type "sina".
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showProcessDialog(Login_dailog_Activity.this, "正在登录");
				new LoginAync("qq").execute();
				break;
			case 2:
				Utils.showProcessDialog(Login_dailog_Activity.this, "正在登录");
				new LoginAync("sina").execute();
				break;

			default:
				break;
			}
		}

	};

	public void QQLogin() {
		/**
		 * 通过这句代码，SDK实现了QQ的登录，这个方法有三个参数，第一个参数是context上下文，第二个参数SCOPO 是一个String类型的字符串，表示一些权限
		 * 所有权限用“all”
		 * 第三个参数，是一个事件监听器，listener接口
		 */
		mTencent = Tencent.createInstance(mAppid, this);
		// The SDK reports the login result to BaseUiListener; results that come back through
		// onActivityResult also go to a new BaseUiListener.
		mTencent.login(this, "all", new BaseUiListener());
	}

	/**
	 * Expects the SDK login JSON; a missing key throws and is swallowed, so the method ends
	 * without setting a session. user_openid is stored even if the token or expiry later proves
	 * empty, but the session and the profile request go ahead only when all three values are
	 * non-empty.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			user_openid = openId;
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				updateUserInfo();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing unless the session set in initOpenidAndToken is valid. Profile errors and
	 * cancels are ignored, so the chain stops there and no server request is sent.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					// Parsing happens on a new thread, and control returns to the main thread
					// through mHandler.
					new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							// A missing key leaves the earlier value, "" by default, in place; the
							// server login still proceeds with it.
							if (json.has("nickname")) {
								try {
									user_nickname = json.getString("nickname");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (json.has("figureurl_qq_2")) {
								try {
									user_icon = json.getString("figureurl_qq_2");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The server login starts only when the profile contains "figureurl";
							// without that key the chain ends here.
							if (json.has("figureurl")) {
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}
					}.start();
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	/**
	 * 监听回调,用于登录时
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null or empty response clears user_openid and stops; anything else is treated as
			// the login JSON.
			if (response == null) {
				user_openid = "";
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse != null && jsonResponse.length() == 0) {
				user_openid = "";
				return;
			}
			initOpenidAndToken(jsonResponse);
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * 登录回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are passed to the SDK the same way when the result code is 10101;
		// super is called for every result afterwards.
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, new BaseUiListener());
			}
		}else if(requestCode == 10102){
			if (resultCode == 10101) {
				Tencent.handleResultData(data, new BaseUiListener());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void WXlogin() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_qq_login:
			QQLogin();
			break;
		case R.id.btn_login_login:
			// Only the account field is checked for being empty; the trimmed password is sent as
			// typed, even when it is empty.
			if (user_phone.getText().toString().trim().equals("")) {
				Utils.showToast("输入账号");
				return;
			}
			Utils.showProcessDialog(Login_dailog_Activity.this, "正在登录");
			new PhoneLoginAync("qq").execute();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.btn_mimawangji://忘记密码
			Intent intent_GetUserSMS=new Intent();
			intent_GetUserSMS.setClass(Login_dailog_Activity.this, GetUserSMS.class);
			startActivity(intent_GetUserSMS);
			break;
		case R.id.btn_zhuce://注册
			Intent intent_UserSMS=new Intent();
			intent_UserSMS.setClass(Login_dailog_Activity.this, UserSMS.class);
			startActivity(intent_UserSMS);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the QQ identity gathered by the callbacks and turns the reply into a map with
	 * "responseCode" and "results", or into null on any failure; onPostExecute reads both.
	 */
	public class LoginAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		String type = "qq";
		/**
		 * Default text for a failed request; parseJson replaces it with the server's "msg" when
		 * the reply carries an error code.
		 */
		String msg="请求失败，请稍后再试";
		public LoginAync(String type) {
			this.type = type;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("openId", user_openid));
			param.add(new BasicNameValuePair("type", type));
			param.add(new BasicNameValuePair("photo", user_icon));
			param.add(new BasicNameValuePair("nickName", user_nickname));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String json;
			try {
				json = MySSLSocketFactory.getinfo(getResources().getString(R.string.citylife_login_qqwx_url), param);
				if (ShareApplication.debug) {
					System.out.println("用户登录返回:" + json);
				}
				Listitem user = parseJson(json);
				// For this task, nid is the result code itself: "1" on success, otherwise the
				// server's code.
				mhashmap.put("responseCode", user.nid);
				mhashmap.put("results", user);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				// Any exception, including an unparseable reply or a missing "results" or "id",
				// yields null, and onPostExecute then shows msg.
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}

		/**
		 * A missing "code" counts as success. Profile fields map as id→other2, conent→des, age→level,
		 * nickName→title, sex→other, imgUrl→icon, email→other1. A failure partway through the
		 * profile fields leaves the remaining ones unset.
		 */
		public Listitem parseJson(String json) throws Exception {
			Listitem o = new Listitem();
			JSONObject jsonobj = new JSONObject(json);
			// Example: {"code":1,"results":{"id":"7"}} gives nid "1" and other2 "7", while
			// {"code":0,"msg":"x"} gives nid "0" and sets msg to "x".
			if (!jsonobj.has("code") || jsonobj.getInt("code") == 1) {
				JSONObject obj = jsonobj.getJSONObject("results");
					o.nid = "1";
					o.other2 = obj.getString("id");
					try {
						if (obj.has("conent"))
							o.des = obj.getString("conent");
						if (obj.has("age"))
							o.level = obj.getString("age");
					if (obj.has("nickName"))
						o.title = obj.getString("nickName");
					if (obj.has("sex"))
						o.other = obj.getString("sex");
					if (obj.has("imgUrl"))
						o.icon = obj.getString("imgUrl");
					if (obj.has("email"))
						o.other1 = obj.getString("email");
				} catch (Exception e) {
				}
			} else {
				o.nid = jsonobj.getString("code");
				msg=jsonobj.getString("msg");
			}
			return o;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// Connectivity is checked before the result, so with no network the screen closes with
			// a network-error toast even if a reply arrived.
			if (!Utils.isNetworkAvailable(Login_dailog_Activity.this)) {
				Utils.showToast(com.palmtrends.dao.R.string.network_error);
				finish();
			} else {
				if (result == null) {
					Utils.showToast(msg);
					PerfHelper.setInfo("p_user_login", false);
				} else {
					// A code other than "0" or "1", such as "2", matches neither branch: the
					// dialog closes, nothing else changes and the screen stays open.
					if ("0".equals(result.get("responseCode"))) {
						Utils.showToast(msg);
						PerfHelper.setInfo("p_user_login", false);
					} else if ("1".equals(result.get("responseCode"))) {
						Listitem user=(Listitem) result.get("results");
						// other2 holds the server's user id (nid is only the success mark "1").
						PerfHelper.setInfo("p_user_setting", user.other2);
						PerfHelper.setInfo("phone", user.other1);
						PerfHelper.setInfo("p_share_age_setting", user.level);
						PerfHelper.setInfo("p_share_name_setting", user.title);
						PerfHelper.setInfo("p_share_user_image_setting", user.icon);
						PerfHelper.setInfo("p_user_login", true);
						// GetFavListId starts only after the preferences are written, and the
						// screen closes right after.
						new GetFavListId().execute((Void) null);
						finish();
					}
				}
			}
		}
	}
	/**
	 * Phone and password login with the same flow as LoginAync. Here the reply's profile sits
	 * under "data" and its id ends up in nid, so the result code travels separately in the code
	 * field.
	 */
	class PhoneLoginAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		String type = "qq";
		String msg="请求失败，请稍后再试";
		// 服务端返回的结果码，成功时为"1"
		String code = "1";
		public PhoneLoginAync(String type) {
			this.type = type;
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Both the phone and the password are trimmed before they are sent.
			param.add(new BasicNameValuePair("phone", user_phone.getText().toString().trim()));
			param.add(new BasicNameValuePair("password", user_password.getText().toString().trim()));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String json;
			try {
				json = MySSLSocketFactory.getinfo(getResources().getString(R.string.citylife_login_bendi_url), param);
				if (ShareApplication.debug) {
					System.out.println("用户登录返回:" + json);
				}
				Listitem user = parseJson(json);
				// code is still "1" unless parseJson saw an error reply, in which case it holds
				// the server's code.
				mhashmap.put("responseCode", code);
				mhashmap.put("results", user);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}
		
		public Listitem parseJson(String json) throws Exception {
			Listitem o = new Listitem();
			JSONObject jsonobj = new JSONObject(json);
			if (!jsonobj.has("code") || jsonobj.getInt("code") == 1) {
				JSONObject obj = jsonobj.getJSONObject("data");
				o.nid = "1";
				// Replaces the "1" just set with the user's id, which onPostExecute saves as
				// "p_user_setting"; the success mark lives in code instead.
				o.nid = obj.getString("id");
				try {
					if (obj.has("conent"))
						o.des = obj.getString("conent");
					if (obj.has("age"))
						o.level = obj.getString("age");
					if (obj.has("nickName"))
						o.title = obj.getString("nickName");
					if (obj.has("sex"))
						o.other = obj.getString("sex");
					if (obj.has("imgUrl"))
						o.icon = obj.getString("imgUrl");
					if (obj.has("email"))
						o.other1 = obj.getString("email");
				} catch (Exception e) {
				}
			} else {
				o.nid = jsonobj.getString("code");
				// Example: {"code":0,"msg":"x"} sets code to "0", so onPostExecute shows "x"; a
				// code such as "3" matches neither branch there.
				code = o.nid;
				msg=jsonobj.getString("msg");
			}
			return o;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (!Utils.isNetworkAvailable(Login_dailog_Activity.this)) {
				Utils.showToast(com.palmtrends.dao.R.string.network_error);
				finish();
			} else {
				if (result == null) {
					Utils.showToast(msg);
					PerfHelper.setInfo("p_user_login", false);
				} else {
					if ("0".equals(result.get("responseCode"))) {
						Utils.showToast(msg);
						PerfHelper.setInfo("p_user_login", false);
					} else if ("1".equals(result.get("responseCode"))) {
						Listitem user=(Listitem) result.get("results");
						// nid holds the id from "data" (see parseJson), whereas LoginAync keeps
						// the id in other2.
						PerfHelper.setInfo("p_user_setting", user.nid);
						PerfHelper.setInfo("phone", user.other1);
						PerfHelper.setInfo("p_share_age_setting", user.level);
						PerfHelper.setInfo("p_share_name_setting", user.title);
						PerfHelper.setInfo("p_share_user_image_setting", user.icon);
						PerfHelper.setInfo("p_user_login", true);
						new GetFavListId().execute((Void) null);
						finish();
					}
				}
			}
		}
	}
}
