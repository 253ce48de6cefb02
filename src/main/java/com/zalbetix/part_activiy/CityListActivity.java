/*
 * Lists city names from a string array. A tap saves the name and number, shows a progress dialog
 * and starts the part-loading thread. The 1001 or 1004 message from that thread comes back to the
 * handler, which closes the dialog and then the screen.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_asynctask.GetNearPartThread;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

/**
 * Picks the city: stores p_city / p_city_no, loads that city's parts and closes.
 */
public class CityListActivity extends BaseFragmentActivity {

	/**
	 * names and numbers are parallel arrays indexed by the row position, so the two resource
	 * arrays must have the same length and order.
	 */
	private String[] names;
	private String[] numbers;

	/**
	 * The handler is created on the main thread, so the worker thread's messages are handled
	 * there. Success and failure are treated alike, so after a failed load the new city stays
	 * saved anyway.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
			case 1004:
				Utils.dismissProcessDialog();
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_title)).setText("选择城市");

		names = getResources().getStringArray(R.array.city_names);
		numbers = getResources().getStringArray(R.array.city_numbers);
		ListView list = (ListView) findViewById(R.id.city_list);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PerfHelper.setInfo("p_city", names[position]);
				PerfHelper.setInfo("p_city_no", numbers[position]);
				Utils.showProcessDialog(CityListActivity.this, "正在加载...");
				// The settings are written before the thread starts because the thread reads
				// p_city_no.
				new GetNearPartThread(handler).start();
			}
		});
	}

	public void things(View v) {
	}
}
