/*
 * Lets the user set a new password after an SMS check. onClick validates the two password fields
 * on the main thread, then starts an AsyncTask. The task posts a fixed type, the code from the
 * launching intent's "codext" extra and the new password to a URL built from a string resource
 * plus the "sms" extra. doInBackground parses the JSON reply into a Data holder and returns a map
 * keyed "responseCode" and "results", or null on any exception. onPostExecute closes the progress
 * dialog opened in onClick, shows a toast for the response code, and closes the screen only when
 * the code is "0".
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 短信验证码确认密码修改
 * 
 */
public class GetUserSMSqueren extends Activity implements View.OnClickListener {
	private View btn_return, btn_register;
	private EditText edit_password,edit_password_again;
	private int sex_register = 1;
	String sms_code="";
	String sms_no ="";
	int sex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_sms_xiugai);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("密码修改");
		// Read once here and appended to the request URL in the background task.
		sms_no = getIntent().getStringExtra("sms");
		initView();
	}
	private Timer timer= new Timer();
	private int recLen=60;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		btn_return = findViewById(R.id.title_back);
		btn_register = findViewById(R.id.btn_user_register_accomplish_register);
		edit_password = (EditText) findViewById(R.id.editt_user_register_postbox);
		edit_password_again = (EditText) findViewById(R.id.editt_user_register_nickName);
		btn_return.setOnClickListener(this);
		btn_register.setOnClickListener(this);

	}// end initView

	/**
	 * 监听器
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back: // 点击返回按钮
			finish();
			break;
		case R.id.rl_register_choose_man: // 点击男
			sex_register = 1;
			sex = 1;
			break;
		case R.id.rl_register_choose_woman: // 点击女
			sex_register = 2;
			sex = 2;
			break;
	
		case R.id.btn_user_register_accomplish_register:

			// Checks run in order, each showing a toast and returning early: empty, then
			// non-numeric, then mismatched. The request is sent only when all three pass.
			if(edit_password.getText().toString().equals("")){
				Toast.makeText(GetUserSMSqueren.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
		
			// isNotNumber accepts anything Double.parseDouble accepts, so "12.5" or "1e3" pass
			// this check as well as plain digits.
			if(isNotNumber(edit_password.getText().toString())){
				Toast.makeText(GetUserSMSqueren.this, "密码只能为数字", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!edit_password.getText().toString().equals(edit_password_again.getText().toString())){
				Toast.makeText(GetUserSMSqueren.this, "两次密码输入不相同，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The dialog shown here is dismissed in onPostExecute, on success and on failure
			// alike.
			Utils.showProcessDialog(GetUserSMSqueren.this, "正在请求修改...");
			new CurrentAync().execute((Void) null);

			break;
		default:
			break;

		}// end switch
	}// end onClick
	
	   
    /**
     * Returns false when the text parses as a double and true otherwise; for example "1234" gives
     * false and "abc" gives true.
     */
    public static boolean isNotNumber(String num){
          boolean notNumber = true;
           try {
             Double.parseDouble(num);
             notNumber = false;
            } catch (NumberFormatException e) {
             notNumber = true;
          } 
          return notNumber;
       }    

	
	/**
	 * Sends the password change off the main thread. doInBackground reads the password field and
	 * the intent directly rather than taking parameters.
	 */
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		public CurrentAync() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... arg0) {

			ArrayList<NameValuePair> mArrayList = new ArrayList<NameValuePair>();
			mArrayList.add(new BasicNameValuePair("type", "pengyou"));
			// The code sent to the phone goes with the new password in the form; the server checks it.
			mArrayList.add(new BasicNameValuePair("code", getIntent().getStringExtra("codext")));
			mArrayList.add(new BasicNameValuePair("passWord", edit_password.getText().toString()));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			// Any exception from the request or the parsing, including a missing string resource,
			// leaves the map null, which onPostExecute treats as failure.
			try {
				String json = DNDataSource.list_FromNET(getResources().getString(
		                R.string.citylife_getuserxiugai_sms_url)+sms_no, mArrayList);
				if (ShareApplication.debug)
					System.out.println("短信确认修改密码返回:" + json);
				Data data = parseJson(json);

				// obj1 holds the response code as a string, so onPostExecute compares it with
				// string literals such as "0".
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.obj);
			
				sms_code = String.valueOf(data.obj);
				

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
		 * Fills obj1 from "responseCode" and obj from "code". A non-zero response code returns at
		 * once without reading "code", and a reply lacking "responseCode" leaves obj1 unset.
		 * Malformed JSON or a non-integer code throws, which doInBackground turns into a null
		 * result.
		 */
		public Data parseJson(String json) throws Exception {

			Data data  = new  Data();
			 
			JSONObject jsonobj = new JSONObject(json);
		
			
			if(jsonobj.has("responseCode")){
				int code = jsonobj.getInt("responseCode");
		
				if(code != 0){
					data.obj1 = jsonobj.getString("responseCode");
					return data;
				}
				data.obj1 = jsonobj.getString("responseCode");
			}
			if(jsonobj.has("code")){
				data.obj = jsonobj.getString("code");
			}
       
			return data;
		}

		/**
		 * Codes "1", "2" and "3", and a null result, all show the same failure toast. "0" reports
		 * success and finishes the activity. Any other code, or a missing one, shows nothing.
		 */
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (result == null || "1".equals(result.get("responseCode"))) {
				Toast.makeText(GetUserSMSqueren.this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if ("2".equals(result.get("responseCode"))) {	
				Toast.makeText(GetUserSMSqueren.this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if ("3".equals(result.get("responseCode"))) {	
				Toast.makeText(GetUserSMSqueren.this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if ("0".equals(result.get("responseCode"))) {	
				Toast.makeText(GetUserSMSqueren.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}

}
