/*
 * Activity that shows the outcome of a payment, using the orgmsgitem passed as the "item" extra
 * and the amount passed as the "tatol" extra. The result code picks one of three messages. The
 * screen closes itself after seven seconds, or earlier through the back or out buttons.
 */
package com.zalbetix.wxpay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.bean.orgmsgitem;
import com.daldato.citycommercialarea.R;

public class Main_WX_Pay_Jieguo_Fragment extends Activity implements	View.OnClickListener {
	TextView text_isyes;
	TextView text_des;
	TextView text_date;
	TextView text_jine;
	orgmsgitem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_jieguo);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void init() {
		((TextView)findViewById(R.id.title_title)).setText("支付结果");
		item = (orgmsgitem) getIntent().getSerializableExtra("item");
		text_isyes = (TextView) findViewById(R.id.content_text_isyes);
		text_des = (TextView) findViewById(com.palmtrends.wb.R.id.listitem_des);
		text_date = (TextView) findViewById(com.palmtrends.wb.R.id.listitem_date);
		text_jine = (TextView) findViewById(R.id.listitem_jine);
		// "SUCCESS" and "USER_PAYING" get their own messages; any other code is shown as a failed
		// payment.
		if (item.resultcode.equals("SUCCESS")) {
			text_isyes.setText("支付成功");
		}else if(item.resultcode.equals("USER_PAYING")){
			text_isyes.setText("请用户在微信输入密码");
		} else {
			text_isyes.setText("支付失败");
		}
		text_des.setText(item.yeepayno);
		text_date.setText(item.createtime);
		// Read under the key "tatol" and trimmed before it is shown.
		String jiage = getIntent().getStringExtra("tatol").trim();
		text_jine.setText("支付金额:" + jiage);
		// Closes the screen 7000 ms after it opens, even if the user taps nothing.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 7000);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.btn_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
