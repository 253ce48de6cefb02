/*
 * A settings screen that shows how much disk space the app's files use under FileUtils.sdPath,
 * lets the user log in or out, opens other screens, and clears the cache. onCreate calls init,
 * which totals the file sizes into the size field, shows the result and routes five rows to
 * things(). things() picks an action by view id. Some screens open only for a logged-in user whose
 * p_user_setting is not "游客"; the rest open directly. onResume reads the login flag from
 * PerfHelper each time and sets the login/register labels, so they match any change made on
 * another screen.
 */
package com.zalbetix.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetix.entity.CityLifeApplication;
import com.zalbetix.part_activiy.FavActivity;
import com.zalbetix.part_activiy.HuojiangListActivity;
import com.zalbetix.part_activiy.Login_dailog_Activity;
import com.zalbetix.part_activiy.UserSMS;
import com.zalbetix.part_activiy.YaoJiangListActivity;
import com.zalbetix.part_activiy.YaoYiYaoActivity;
import com.zalbetix.setting.FeedBack;
import com.zalbetix.setting.ST_ShareManager;
import com.zalbetix.setting.Version;
import com.example.qr_codescan.MipcaActivityCapture;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.baseui.BaseActivity;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.util.List;

import sina_weibo.SinaWeiboUtil;
import sina_weibo.Util;

public class SettingActivty extends BaseActivity implements
		OnClickListener {
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// init does not use setting_denglu_tishi, so assigning it on the next lines is fine;
		// onResume and things() read it only after onCreate returns.
		init();
		mhand = new Handler();
		setting_denglu_tishi = (TextView) findViewById(R.id.setting_denglu_text);
	}

	/**
	 * Text-size icons for big, middle and small; onClick shows the check mark on one of them.
	 */
	ImageView big, middle, samll;
	ImageView setting_zhuce_img;
	TextView setting_zhuce_text, loging;

	Handler mhand;
	Intent intent;

	/**
	 * Stores "b", "m" or "s" under p_text_setting and puts check_ed on the chosen icon. Resource 0
	 * clears the background of the other two, so only one icon is marked at a time.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.big_content){
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundResource(R.drawable.check_ed);
			samll.setBackgroundResource(0);
			middle.setBackgroundResource(0);
		}else if(v.getId()==R.id.middle_content){
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundResource(R.drawable.check_ed);
			big.setBackgroundResource(0);
			samll.setBackgroundResource(0);
		}else if(v.getId()==R.id.small_content){
			PerfHelper.setInfo("p_text_setting", "s");
			big.setBackgroundResource(0);
			middle.setBackgroundResource(0);
			samll.setBackgroundResource(R.drawable.check_ed);
		}
	}

	TextView setting_denglu_tishi;;

	public void init() {
		// getFilesInfo adds to the size field and never resets it, so it is zeroed here first;
		// otherwise a second init would count every file twice.
		size=0;
		findViewById(R.id.title_left_view).setVisibility(View.GONE);
		setting_zhuce_img = (ImageView) findViewById(R.id.setting_zhuce_img);
		setting_zhuce_text = (TextView) findViewById(R.id.setting_zhuce_text);
		loging = (TextView) findViewById(R.id.setting_user_send);
		getFilesInfo(com.utils.FileUtils.sdPath);
		
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		TextView title_title = (TextView) findViewById(R.id.title_title);
		title_title.setText("更多");
		text = (TextView) findViewById(R.id.st_clear_size);
		// The total in bytes is shown in the form FileUtils.formatFileSize produces.
		text.setText(FileUtils.formatFileSize((int) size));
		
		// Each of these five rows calls things(), which chooses the action from the view's id.
		findViewById(R.id.setting_user_send).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		});
		findViewById(R.id.setting_zhuce_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		});
		findViewById(R.id.setting_wpde_jianghao).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		});
		findViewById(R.id.setting_huojiang_msg).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		});
		findViewById(R.id.setting_check_upload).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				things(v); 
			}
		});
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		// This button does two jobs: a logged-in user is logged out here, and anyone else is sent
		// to UserSMS.
		case R.id.setting_zhuce_btn:{
				intent=new Intent();
				// Logout clears the stored profile strings, sets p_user_login to false and clears
				// CityLifeApplication.fav_list_id. It then sets the labels to the same text
				// onResume uses for the logged-out case, so the screen updates without waiting for
				// onResume.
				if(PerfHelper.getBooleanData("p_user_login")){
					PerfHelper.setInfo("p_user_login", false);
					PerfHelper.setInfo("p_user_setting", "");
					PerfHelper.setInfo("p_share_age_setting","");
					PerfHelper.setInfo("p_share_name_setting", "");
					PerfHelper.setInfo("p_share_user_image_setting", "");
					PerfHelper.setInfo("p_share_sex_setting", "");
					
					PerfHelper.setInfo("p_user_login", false);
					CityLifeApplication.fav_list_id=null;
					Utils.showToast("注销登录成功");
					setting_zhuce_text.setText("注册");
					setting_zhuce_img.setBackgroundResource(R.drawable.zhuche_btn);
					loging.setText("登录");
					setting_denglu_tishi.setText("登录就有机会中大奖哦!!!");
					((TextView) findViewById(R.id.setting_user_name)).setText("");
				}else{
					intent.setClass(this, UserSMS.class);
					startActivity(intent);
				}
			break;
		}
		// Same logout steps as the register button above, but when logged out this row opens
		// Login_dailog_Activity instead of UserSMS.
		case R.id.setting_user_send:{
			intent=new Intent();
			if(PerfHelper.getBooleanData("p_user_login")){
				PerfHelper.setInfo("p_user_login", false);
				PerfHelper.setInfo("p_user_setting", "");
				PerfHelper.setInfo("p_share_age_setting","");
				PerfHelper.setInfo("p_share_name_setting", "");
				PerfHelper.setInfo("p_share_user_image_setting", "");
				PerfHelper.setInfo("p_share_sex_setting", "");
				
				PerfHelper.setInfo("p_user_login", false);
				CityLifeApplication.fav_list_id=null;
				Utils.showToast("注销登录成功");
				setting_zhuce_text.setText("注册");
				setting_zhuce_img.setBackgroundResource(R.drawable.zhuche_btn);
				loging.setText("登录");
				setting_denglu_tishi.setText("登录就有机会中大奖哦!!!");
				((TextView) findViewById(R.id.setting_user_name)).setText("");
			}else{
				intent.setClass(this, Login_dailog_Activity.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.setting_geren: {
			intent = new Intent();
			intent.setClass(this, YaoYiYaoActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_share: {
			intent = new Intent();
			intent.setClass(this, ST_ShareManager.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_wpde_jianghao:
			// Opens only for a logged-in user whose p_user_setting is not "游客"; in any other case
			// a toast is shown and nothing opens. The favourites and prize-message rows below use
			// the same check.
			if(PerfHelper.getBooleanData("p_user_login")&&!PerfHelper.getStringData("p_user_setting").equals("游客")){
				intent = new Intent();
				intent.setClass(this, YaoJiangListActivity.class);
				startActivity(intent);
			}else{
				Utils.showToast("我的奖号必需登录账号才能查看");
			}
			break;
		case R.id.setting_huojiang_msg:
			if(PerfHelper.getBooleanData("p_user_login")&&!PerfHelper.getStringData("p_user_setting").equals("游客")){
				intent = new Intent();
				intent.setClass(this, HuojiangListActivity.class);
				startActivity(intent);
			}else{
				Utils.showToast("获奖信息必需登录账号才能查看");
			}
			break;
		case R.id.setting_feedback: {
			intent = new Intent();
			intent.setClass(this, FeedBack.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_fav:
			if(PerfHelper.getBooleanData("p_user_login")&&!PerfHelper.getStringData("p_user_setting").equals("游客")){
				intent = new Intent();
				intent.setClass(this, FavActivity.class);
				startActivity(intent);
			}else{
				Utils.showToast("收藏必需登录账号才能查看");
			}
			break;
		case R.id.setting_erweima:
            // This uses a local Intent rather than the shared intent field; both work, because
            // each Intent is built just before startActivity.
            Intent makeIntent = new Intent();
            makeIntent.setClass(SettingActivty.this, MipcaActivityCapture.class);
            startActivity(makeIntent);
			break;
		case R.id.setting_about: {
			intent = new Intent();
			intent.setClass(this, Version.class);
			startActivity(intent);
			break;
		}
		case R.id.setting_clear: {
			// Nothing is deleted until the user confirms. The "否" button has an empty handler, so
			// the dialog only closes.
			new AlertDialog.Builder(SettingActivty.this).setMessage("是否清除缓存？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.showProcessDialog(SettingActivty.this, "正在清除缓存...");
							// The image cache, the files and the database rows are cleared on a
							// new thread, so a large cache does not hold up the dialog callback.
							new Thread() {
								@Override
								public void run() {
									ShareApplication.mImageWorker.mImageCache.clearCaches();
									// Deletes the files but keeps the directories; see
									// deleteFilesInfo.
									deleteFilesInfo(com.utils.FileUtils.sdPath);
									DBHelper dbh = DBHelper.getDBHelper();
									// The delete statements come from the string array
									// app_sql_delete and are passed to deleteall together.
									String[] sqls = getApplicationContext().getResources().getStringArray(com.palmtrends.wb.R.array.app_sql_delete);
									dbh.deleteall(sqls);
									Utils.dismissProcessDialog();
									Utils.showToast("缓存清理完毕");
									// The label is updated through Utils.h.post rather than from
									// this worker thread. Only the text changes to "0kb"; the size
									// field keeps its old total until init runs again.
									Utils.h.post(new Runnable() {
										public void run() {
											text.setText("0kb");
										}
									});
								}
							}.start();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		}
		}
	}

	/**
	 * Walks the tree depth-first and deletes each regular file, leaving every directory in place.
	 * If the path does not exist or is not a directory, listFiles returns null and nothing
	 * happens.
	 */
	public void deleteFilesInfo(String path) {
		File file = new File(path);
		if (file.listFiles() != null) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					deleteFilesInfo(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
	}
	
	
	long size = 0;
	/**
	 * Adds the length of each regular file under path to size, recursing into subdirectories. For
	 * example, a directory holding a 1000-byte file and a subdirectory with a 24-byte file raises
	 * size by 1024.
	 */
	private void getFilesInfo(String path) {
		File file = new File(path);
		if (file.listFiles() != null) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					getFilesInfo(f.getAbsolutePath());
				} else {
					size += f.length();
				}
			}
		}
	}

	/**
	 * Back always finishes the activity and reports the key as handled; any other key goes to
	 * BaseActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	Handler handler = new Handler() {
		// what 10000 shows the success toast and 10002 the failure toast; any other value is
		// ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;
			}

		};
	};

	/**
	 * Runs on every return to this screen, for example after Login_dailog_Activity or UserSMS
	 * closes. The back title is set to the stored p_city, and the login labels are set from
	 * p_user_login.
	 */
	protected void onResume() {
		super.onResume();
		TextView tv = (TextView) findViewById(R.id.title_back);
		tv.setText(PerfHelper.getStringData("p_city"));
		if (PerfHelper.getBooleanData("p_user_login")) {
			loging.setText("注销");
			setting_zhuce_text.setText("注销");
			setting_zhuce_img.setBackgroundResource(R.drawable.setting_zhuxiao_n);
			((TextView) findViewById(R.id.setting_user_name)).setText(PerfHelper.getStringData("p_share_name_setting"));
			setting_denglu_tishi.setText("您已经登录赶紧去摇一摇吧!!!");
		} else {
			loging.setText("登录");
			setting_zhuce_text.setText("注册");
			setting_zhuce_img.setBackgroundResource(R.drawable.zhuche_btn);
			((TextView) findViewById(R.id.setting_user_name)).setText("");
			setting_denglu_tishi.setText("登录就有机会中大奖哦!!!");
		}
	}

	LinearLayout manager_bangding_title;

	/**
	 * Rebuilds the rows in manager_content from scratch: removeAllViews runs first, so calling
	 * this again does not add duplicate rows. One listitem_share row is added for each name in
	 * article_wb_list_name_sa.
	 */
	public void initShare() {
		manager_bangding_title = (LinearLayout) findViewById(R.id.manager_content);
		manager_bangding_title.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(SettingActivty.this);

		String[] toArray = getResources().getStringArray(com.palmtrends.wb.R.array.article_wb_list_name_sa);

		int count = toArray.length;
		int len = count;

		for (String item : toArray) {
			if (item.equals("wx")) {
				len -= 1;
			}
		}

		for (int i = 0; i < count; i++) {
			String item = toArray[i];
			// share entries starting with "wx" get no row
			if (item.startsWith("wx")) {
				len -= 1;
				continue;
			}
			View view = inflater.inflate(R.layout.listitem_share, null);
			ImageView manager_icon = (ImageView) view.findViewById(R.id.manager_icon);
			TextView manager_title = (TextView) view.findViewById(R.id.manager_title);
			TextView manager_name = (TextView) view.findViewById(R.id.manager_name);
			TextView manager_btn = (TextView) view.findViewById(R.id.manager_btn);

			manager_bangding_title.addView(view);

			// The button's tag holds the platform name, so the row can be identified from the
			// button alone.
			manager_btn.setTag(item);

			if ("sina".equals(item)) {
				manager_title.setText("新浪微博");
				manager_icon.setImageResource(R.drawable.icon_sina);
				String accessToken = PerfHelper.getStringData("SINA_ACCESS_TOKEN");
				// Sina counts as bound when SINA_ACCESS_TOKEN is non-empty. The stored avatar
				// address is loaded only when it is longer than 2 characters; otherwise the
				// default sina icon stays.
				if (!TextUtils.isEmpty(accessToken)) {
					manager_btn.setBackgroundResource(R.drawable.bind_binded);
					manager_name.setText(PerfHelper.getStringData("SINA_USER_NAME"));
					if (PerfHelper.getStringData("SINA_USER_NAME_IMG").length()>2) {
						ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData("SINA_USER_NAME_IMG"), manager_icon);
					} else {
						manager_icon.setImageResource(R.drawable.icon_sina);
					}
				} else {
					manager_name.setText("");
					manager_btn.setBackgroundResource(R.drawable.bind_bind);
				}
			} else if ("qq".equals(item)) {
				manager_title.setText("腾讯微博");
				manager_icon.setImageResource(R.drawable.icon_qq);

				// The Tencent token is read through Util.getSharePersistent under "ACCESS_TOKEN",
				// not through PerfHelper as Sina's is.
				String accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
				if (!TextUtils.isEmpty(accessToken)) {
					manager_btn.setBackgroundResource(R.drawable.bind_binded);
					manager_name.setText(PerfHelper.getStringData("TX_NAME"));

					// "/120" is added before the length test, so the test needs a stored value of
					// at least 2 characters. An empty value gives 4 characters and keeps icon_qq;
					// "ab" gives 6 characters and loads "ab/120".
					if ((PerfHelper.getStringData("TX_USER_NAME_IMG")+"/120").length() > 5) {
						ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData("TX_USER_NAME_IMG")+"/120", manager_icon);
					} else {
						manager_icon.setImageResource(R.drawable.icon_qq);
					}
				} else {
					manager_name.setText("");
					manager_btn.setBackgroundResource(R.drawable.bind_bind);
				}
			} else if ("renren".equals(item)) {
				// Renren and Kaixin rows get a title only; their icon, name and button keep what
				// the layout sets.
				manager_title.setText("人人网");
			} else if ("kaixin".equals(item)) {
				manager_title.setText("开心网");
			}
		}
	}

	/**
	 * Scans the installed packages (GET_UNINSTALLED_PACKAGES also lists packages removed but whose
	 * data was kept). At the first package whose name is a suffix of packageName, it returns true
	 * if that package's versionCode is at least code, otherwise false. For example, code 5 against
	 * an installed version 7 gives true. If no package matches, it logs and returns false.
	 */
	private boolean doSinaType(String packageName, int code) {
		boolean doisSina = false;
		List<PackageInfo> pakageinfos = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pi : pakageinfos) {
			String pi_packageName = pi.packageName;
			int pi_code = pi.versionCode;
			if (packageName.endsWith(pi_packageName)) {
				if (code > pi_code) {
					doisSina = false;
				} else if (code <= pi_code) {
					doisSina = true;
				}
				return doisSina;
			} else {
				doisSina = false;
			}
		}
		Log.i("test", "未安装该应用，可以安装");
		return doisSina;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For this request code, the result goes to SinaWeiboUtil.authCallBack first. The toast
		// appears only if a Sina token is stored afterwards, so a cancelled or failed
		// authorisation shows nothing.
		if (requestCode == 32973) {
			SinaWeiboUtil.getInstance(this).authCallBack(requestCode, resultCode, data);
			String userToke = PerfHelper.getStringData("SINA_ACCESS_TOKEN");
			if (!TextUtils.isEmpty(userToke)) {
				Utils.showToast("绑定成功");
			}
		}
	}

}
