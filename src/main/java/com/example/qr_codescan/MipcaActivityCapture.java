/*
 * Scans a code through the camera and acts on the first text found. The surface callbacks and
 * onResume/onPause open and close the camera, with hasSurface gating the open until the preview
 * surface exists. Each preview frame goes to decode. The first non-null text sets decoded, which
 * ignores later frames and keeps openCamera from reopening the camera, and then goes to
 * handleDecode. With an item extra, that text is sent as the authcode by the Pay task; otherwise
 * it is shown.
 */
package com.example.qr_codescan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalbetix.bean.orgmsgitem;
import com.zalbetix.wxpay.MD5;
import com.zalbetix.wxpay.Main_WX_Pay_Jieguo_Fragment;
import com.palmtrends.dao.MySSLSocketFactory;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Camera preview decoded by zxing. With an "item" extra (the pay panel, which also sends "total")
 * the decoded text is the customer's pay code and is paid at once; without it (settings) the text
 * is shown, and opened when it is a web address.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	Camera camera;
	SurfaceHolder holder;
	/**
	 * Set between surfaceCreated and surfaceDestroyed; onResume checks it because the preview
	 * cannot start before the surface exists.
	 */
	boolean hasSurface = false;
	/**
	 * Once true it stays true for this instance, so a later resume leaves the camera closed.
	 */
	boolean decoded = false;
	TextView scanResult;
	/**
	 * One reader serves every frame; decode resets it after each attempt.
	 */
	MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("扫一扫");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		scanResult = (TextView) findViewById(R.id.scan_result);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start the surface is not ready yet, so surfaceCreated opens the camera instead.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause; onResume opens it again while the surface still
		// exists.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	void openCamera() {
		if (camera != null || decoded) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open() returns null when the device has no back-facing camera.
			if (camera == null) {
				Utils.showToast("无法打开相机");
				return;
			}
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened but failed to start its preview, so camera is null
			// again and a later openCamera can retry.
			closeCamera();
			Utils.showToast("无法打开相机");
		}
	}

	void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopPreview and release so no frame reaches
			// onPreviewFrame for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded) {
			return;
		}
		// Frames are NV21, the default preview format, so the first width*height bytes are the
		// luminance plane that decode reads.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			decoded = true;
			// Stops frame delivery only; the preview keeps running until the camera is closed.
			camera.setPreviewCallback(null);
			handleDecode(text);
		}
	}

	/** The text of a code in an NV21 frame, or null when none is found. */
	String decode(byte[] data, int width, int height) {
		try {
			// The crop is the whole frame (left 0, top 0, full width and height), not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			// Any failure, including NotFoundException when the frame holds no code, counts as no
			// result.
			return null;
		} finally {
			// Runs whether or not a code was found, so reader state does not carry into the next
			// frame.
			reader.reset();
		}
	}

	/** Pays with the code (pay panel) or shows it (settings). */
	public void handleDecode(String text) {
		orgmsgitem item = (orgmsgitem) getIntent().getSerializableExtra("item");
		if (item != null) {
			Utils.showProcessDialog(this, "正在支付...");
			// The request runs off the main thread; onPostExecute dismisses the dialog.
			new Pay(item, getIntent().getStringExtra("total"), text).execute();
		} else {
			scanResult.setText(text);
			if (text.startsWith("http://") || text.startsWith("https://")) {
				try {
					// When nothing can view the address, the exception is only logged and the text
					// stays on screen.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The signed pay call; on code 1 the result screen opens with the filled item. */
	class Pay extends AsyncTask<Void, Void, JSONObject> {
		orgmsgitem item;
		String total;
		String authcode;

		Pay(orgmsgitem item, String total, String authcode) {
			this.item = item;
			// A null total is sent as an empty string, so neither the map nor its signature holds
			// a null.
			this.total = total == null ? "" : total;
			this.authcode = authcode;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("orgid", item.orgid);
			map.put("token", item.token);
			map.put("authcode", authcode);
			map.put("total", total);
			// The signature covers the other fields, so it is added last.
			map.put("sign", MD5.sign(map));
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Every field, sign included, travels as one JSON string in the single form field
			// named data.
			param.add(new BasicNameValuePair("data", new JSONObject(map).toString()));
			try {
				// A failed request or a reply that is not a JSON object yields null, which
				// onPostExecute reports as a network error.
				String json = MySSLSocketFactory.getinfo(getResources().getString(R.string.citylife_wxpay_pay_url), param);
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			Utils.dismissProcessDialog();
			if (json == null) {
				Utils.showToast(R.string.network_error);
				return;
			}
			// A missing code reads as -1, so only an explicit 1 counts as success.
			if (json.optInt("code", -1) == 1) {
				item.resultcode = json.optString("resultcode");
				item.yeepayno = json.optString("yeepayno");
				item.createtime = json.optString("createtime");
				Intent intent = new Intent();
				intent.setClass(MipcaActivityCapture.this, Main_WX_Pay_Jieguo_Fragment.class);
				intent.putExtra("item", item);
				intent.putExtra("tatol", total);
				startActivity(intent);
				finish();
			} else {
				// Shows the server's msg, or the default text when the reply has none.
				Utils.showToast(json.optString("msg", "支付失败"));
			}
		}
	}
}
