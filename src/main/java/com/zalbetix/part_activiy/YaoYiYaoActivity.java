/*
 * Listens to the accelerometer only while the screen is resumed. A strong reading starts a Draw
 * task, which posts the stored user and city ids and writes the outcome into the result text. The
 * drawing flag and the lastDraw time keep draws from overlapping or repeating too quickly. The
 * mine button opens the user's prize number list.
 */
package com.zalbetix.part_activiy;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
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
 * Shake to draw: a shake (any axis beyond 15 m/s²) asks the server for a draw for the logged-in
 * user in the stored city and shows the answer. At most one draw every 2 s, none while one runs.
 */
public class YaoYiYaoActivity extends BaseActivity implements SensorEventListener {
	/**
	 * This is the per-axis limit in m/s². Gravity alone gives about 9.8 on the downward axis, so a
	 * device at rest stays below it.
	 */
	static final float SHAKE_LIMIT = 15f;
	/**
	 * The minimum gap between two draws, in ms of elapsedRealtime.
	 */
	static final long SHAKE_GAP = 2000;

	SensorManager sensorManager;
	TextView result;
	/**
	 * Set when a Draw starts and cleared in its onPostExecute; while it is set, shakes are
	 * ignored.
	 */
	boolean drawing = false;
	/**
	 * 0 means no draw has happened yet, so the first shake skips the gap check.
	 */
	long lastDraw = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoyiyao);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("摇一摇");
		result = (TextView) findViewById(R.id.yaoyiyao_result);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				things(v);
			}
		};
		findViewById(R.id.title_back).setOnClickListener(listener);
		findViewById(R.id.yaoyiyao_mine).setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means no draw can start while the screen
		// is hidden. A device without an accelerometer gets null and never draws.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// Each axis is tested on its own. For example, x = 16 passes, while x = y = z = 12 does
		// not.
		if (Math.abs(v[0]) > SHAKE_LIMIT || Math.abs(v[1]) > SHAKE_LIMIT || Math.abs(v[2]) > SHAKE_LIMIT) {
			long now = SystemClock.elapsedRealtime();
			// For example, a shake 1500 ms after the last draw is ignored, while one 2000 ms after
			// it starts a draw. elapsedRealtime does not jump when the wall clock is changed.
			if (drawing || (lastDraw > 0 && now - lastDraw < SHAKE_GAP)) {
				return;
			}
			// Both values are set before execute, so the later sensor events of the same shake
			// return early.
			lastDraw = now;
			drawing = true;
			result.setText("正在摇奖...");
			new Draw().execute();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.yaoyiyao_mine:
			Intent intent = new Intent();
			intent.setClass(this, YaoJiangListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** POSTs userId and cityId; the answer (or null on failure) goes to the result text. */
	class Draw extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The settings are read afresh on every draw, so a newly picked city applies from the
			// next shake.
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("p_user_setting")));
			param.add(new BasicNameValuePair("cityId", PerfHelper.getStringData("p_city_no")));
			try {
				String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.citylife_yaoyiyao_url), param);
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// The flag is cleared first, so every outcome, failure included, allows the next
			// shake.
			drawing = false;
			// The -1 default makes a missing responseCode count as a failure. Code 1 asks the user
			// to log in; every other failure shows the network error.
			if (json == null || json.optInt("responseCode", -1) != 0) {
				result.setText("");
				if (json != null && json.optInt("responseCode", -1) == 1) {
					Utils.showToast("请先登录");
				} else {
					Utils.showToast(R.string.network_error);
				}
				return;
			}
			// A missing win field reads as false and gives the no-win text.
			if (json.optBoolean("win")) {
				result.setText("恭喜您摇中 " + json.optString("prize") + "，奖号 " + json.optString("number"));
			} else {
				result.setText("很遗憾，没有摇中，再试一次");
			}
		}
	}
}
