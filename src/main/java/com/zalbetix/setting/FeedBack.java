/*
 * Shows a feedback form whose send button trims the typed text and refuses an empty one with a
 * toast. Otherwise it shows a progress dialog and starts the Send task. Send posts the text and
 * the stored user id to the feedback URL off the main thread. Its onPostExecute closes the dialog,
 * then either finishes the screen on response code 0 or toasts a network error. The back and send
 * buttons share one listener that routes both clicks to things.
 */
package com.zalbetix.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.palmtrends.baseui.BaseActivity;
import com.palmtrends.dao.MySSLSocketFactory;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Feedback: the text and the user id are POSTed to the server; an empty text is refused.
 */
public class FeedBack extends BaseActivity {
	/**
	 * The feedback field, set in onCreate before any click can reach things.
	 */
	EditText text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("意见反馈");
		text = (EditText) findViewById(R.id.feedback_text);

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		};
		findViewById(R.id.title_back).setOnClickListener(listener);
		findViewById(R.id.feedback_send).setOnClickListener(listener);
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.feedback_send:
			String content = text.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty and no request is
			// made.
			if (content.equals("")) {
				Utils.showToast("请输入反馈内容");
				break;
			}
			// The dialog is dismissed only in onPostExecute, so doInBackground returns a code on
			// every path, including failures.
			Utils.showProcessDialog(this, "正在提交...");
			new Send().execute(content);
			break;
		default:
			break;
		}
	}

	class Send extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("content", params[0]));
			// The user id is read from the p_user_setting preference at send time.
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("p_user_setting")));
			try {
				String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.citylife_feedback_url), param);
				// A reply without responseCode gives -1, as does any exception (network or JSON),
				// so only an explicit 0 counts as success.
				return new JSONObject(json).optInt("responseCode", -1);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer code) {
			Utils.dismissProcessDialog();
			// The Integer is unboxed here; it is never null because both branches of
			// doInBackground return a number.
			if (code == 0) {
				Utils.showToast("提交成功，谢谢您的反馈");
				finish();
			} else {
				Utils.showToast(R.string.network_error);
			}
		}
	}
}
