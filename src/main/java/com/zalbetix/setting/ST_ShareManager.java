/*
 * Lists share accounts named in a string array resource as rows showing each one's bound state,
 * and binds or unbinds an account when its button is tapped. initShare rebuilds every row from
 * stored tokens each time it runs: on create, on resume and after each bind or unbind, so the
 * screen follows the stored preferences. things routes taps by the tag set on each button: "qq"
 * clears the Tencent data or starts Tencent authorization, and any other tag takes the Sina path,
 * clearing the SINA_ preference keys or binding through the installed Sina client or
 * WeiboBangdingActivity.
 */
package com.zalbetix.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetix.ui.WeiboBangdingActivity;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.baseui.BaseActivity;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.util.List;

import sina_weibo.BingdingSinaWeibo;
import sina_weibo.Util;
import sina_weibo.WeiboListener;

import tengxun_weibo.TencentWeiboUtil;

/**
 * 绑定第三方账号
 * 
 */
public class ST_ShareManager extends BaseActivity {
	LinearLayout manager_bangding_title;
	/**
	 * Message 10000 rebuilds the rows and reports a successful unbind; 10002 reports a failed one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				initShare();
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_manager);
		manager_bangding_title = (LinearLayout) findViewById(R.id.manager_content);
		initShare();
	}

	@Override
	protected void onResume() {
		// Rows are rebuilt on every resume so a binding made in another activity, such as
		// WeiboBangdingActivity, shows on return.
		initShare();
		super.onResume();
	}

	public void initShare() {
		manager_bangding_title = (LinearLayout) findViewById(R.id.manager_content);
		// Old rows are cleared first so repeated calls don't append duplicates.
		manager_bangding_title.removeAllViews();
		String[] array = getResources().getStringArray(
				com.palmtrends.wb.R.array.article_wb_list_name_sa);
		int count = array.length;
		int number = count;
		for (int j = 0; j < count; j++) {
			String item = array[j];
			if (item.equals("wx")) {
				number--;
			}
		}

		for (int i = 0; i < count; i++) {
			final String item = array[i];
			// Entries beginning with "wx" get no row.
			if (item.startsWith("wx"))
				number--;
			else {
				View view = LayoutInflater.from(this).inflate(
						R.layout.listitem_share, null);
				ImageView iv = (ImageView) view.findViewById(R.id.manager_icon);
				TextView title = (TextView) view
						.findViewById(R.id.manager_title);
				TextView name = (TextView) view.findViewById(R.id.manager_name);
				TextView btn = (TextView) view.findViewById(R.id.manager_btn);

				manager_bangding_title.addView(view);

				// The tag carries the account key that things reads back to pick the bind or
				// unbind path.
				btn.setTag(item);
				String name_img = "";
				if ("sina".equals(item)) {
					title.setText("新浪微博");
					iv.setImageResource(R.drawable.icon_sina);
					String token = PerfHelper.getStringData("SINA_ACCESS_TOKEN");
					if (!TextUtils.isEmpty(token)) {
						btn.setBackgroundResource(R.drawable.bind_binded);
						name.setText(PerfHelper.getStringData("SINA_USER_NAME"));
						name_img = PerfHelper.getStringData("SINA_USER_NAME_IMG");
						// The stored avatar url is used only when longer than 2 characters;
						// otherwise the Sina icon stays.
						if (name_img.length() > 2)
							ShareApplication.mImageWorker.loadImage(name_img,
									iv);
						else
							iv.setImageResource(R.drawable.icon_sina);
					} else {
						name.setText("");
						btn.setBackgroundResource(R.drawable.bind_bind);
					}
				} else if ("qq".equals(item)) {
					title.setText("腾讯微博");
					iv.setImageResource(R.drawable.icon_qq);
					String token = Util.getSharePersistent(this, "ACCESS_TOKEN");
					if (!TextUtils.isEmpty(token)) {
						btn.setBackgroundResource(R.drawable.bind_binded);
						name.setText(PerfHelper.getStringData("TX_NAME"));
						// "/120" is appended before the length test, so an empty stored value
						// becomes "/120" (4 characters), fails the > 5 check and falls back to the
						// QQ icon.
						name_img = PerfHelper.getStringData("TX_USER_NAME_IMG")+ "/120";
						if (name_img.length() > 5)
							ShareApplication.mImageWorker.loadImage(name_img,
									iv);
						else
							iv.setImageResource(R.drawable.icon_qq);
					} else {
						name.setText("");
						btn.setBackgroundResource(R.drawable.bind_bind);
					}
				} else if ("renren".equals(item)) {
					title.setText("人人网");
				} else if ("kaixin".equals(item)) {
					title.setText("开心网");
				}
			}
		}
	};

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			// The back button is handled above, so any other view reaching here is expected to
			// carry an account tag.
			if (view.getTag().toString().equals("qq")) {
				String token = Util.getSharePersistent(this, "ACCESS_TOKEN");
				if (!TextUtils.isEmpty(token)) {
					// Unbinding refreshes the rows directly rather than through the handler.
					Util.clearSharePersistent(this);
					Utils.showToast("解除绑定成功");
					initShare();
				} else {
					TencentWeiboUtil.getInstance(ST_ShareManager.this).auth(new WeiboListener() {
						@Override
						public void init(boolean isValid) {
							// Only an authorization result that isn't valid opens
							// WeiboBangdingActivity, passing the tag as "sname".
							if (!isValid) {
								Intent intent = new Intent();
								intent.putExtra("sname", view.getTag().toString());
								intent.setClass(ST_ShareManager.this,WeiboBangdingActivity.class);
								startActivity(intent);
							}
						}
					});
				}
			} else {
				String token = PerfHelper.getStringData("SINA_ACCESS_TOKEN");
				if (!TextUtils.isEmpty(token)) {
					// All six Sina keys are reset, with the expiry time set to 0, so the next
					// initShare shows the account as unbound.
					PerfHelper.setInfo("SINA_ACCESS_TOKEN", "");
					PerfHelper.setInfo("SINA_UID", "");
					PerfHelper.setInfo("SINA_EXPIRES_TIME", 0);
					PerfHelper.setInfo("SINA_REMIND_IN", "");
					PerfHelper.setInfo("SINA_USER_NAME", "");
					PerfHelper.setInfo("SINA_USER_NAME_IMG", "");
					Utils.showToast("解除绑定成功");
					initShare();
				} else {
					// Binding goes through the Sina client only when com.sina.weibo is installed
					// with version code 190 or higher.
					if (doSinaType("com.sina.weibo", 190)) {
						BingdingSinaWeibo m = new BingdingSinaWeibo(ST_ShareManager.this);
						m.BingdingSina(new WeiboListener() {
							@Override
							public void onResult() {
								// The rebuild runs 200 ms after the bind result, posted on the
								// activity's handler.
								handler.postDelayed(new Runnable()
								{

								    public void run () 
								    {
								    	initShare();
								    }
								}, 200);
							}
						});
					} else {
						 
						// Without a suitable Sina client, binding falls back to
						// WeiboBangdingActivity with the tag as "sname".
						Intent intent = new Intent();
						intent.putExtra("sname", view.getTag().toString());
						intent.setClass(ST_ShareManager.this,WeiboBangdingActivity.class);
						startActivity(intent);
					}
				}
			}
			break;
		}
	};

	/**
	 * 检查手机中是否安装了某类中应用
	 * 
	 * @param packageName
	 *            应用的packageName
	 * @param versionCode
	 *            需要的最低版本号
	 * @return 已安装且版本不低于versionCode时为true
	 */
	private boolean doSinaType(String packageName, int versionCode) {
		// 所有安装的应用程序软件包
		List<PackageInfo> pakageinfos = getPackageManager()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		boolean isinstall = false;

		for (PackageInfo pi : pakageinfos) {
			String pi_packageName = pi.packageName;
			int pi_versionCode = pi.versionCode;

			// A package matches when the requested name ends with its name, and the first match
			// decides the result: an installed version code of 200 against 190 gives true, 150
			// gives false. With no match the loop ends and false is returned.
			if (!packageName.endsWith(pi_packageName))
				continue;
			// 不需要安装
			if (versionCode <= pi_versionCode) {
				isinstall = true;
			}
			// 需要安装
			else if (versionCode > pi_versionCode) {
				isinstall = false;
			}
			return isinstall;
		}

		Log.i("test", "未安装该应用，可以安装");
		return isinstall;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
