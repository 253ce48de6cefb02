package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.widget.TextView;

import com.daldato.citycommercialarea.R;

/**
 * Registration by SMS code: the steps of GetUserSMS under the title 注册; the password set in
 * GetUserSMSqueren makes the account.
 */
public class UserSMS extends GetUserSMS {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_title)).setText("注册");
		((TextView) findViewById(R.id.tishi_text)).setText("输入手机号，获得验证码，验证成功可设置密码");
	}
}
