/*
 * Picks one of two list addresses from the type prefix and fetches a page through DNDataSource. It
 * then parses the results into Listitems whose title, prize, number and date fill the row. Error
 * codes in the answer go to the base fragment's handler and produce an empty page.
 */
package com.zalbetix.part_fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.basefragment.LoadMoreListFragment;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prize winners of the current city; with a type starting with "yaojiang", the prize numbers
 * of the logged-in user.
 */
public class HuangJiangListFragment extends LoadMoreListFragment<Listitem> {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		HuangJiangListFragment tf = new HuangJiangListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_huojiang, null);
		}
		((TextView) view.findViewById(R.id.listitem_title)).setText(item.title);
		((TextView) view.findViewById(R.id.listitem_des)).setText(item.des);
		((TextView) view.findViewById(R.id.huojiang_number)).setText(item.other);
		((TextView) view.findViewById(R.id.listitem_date)).setText(item.u_date);
		return view;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		String address;
		// For example, the type yaojiang42 selects the user's prize list; any other type lists
		// winners by the stored city number.
		if (oldtype.startsWith("yaojiang")) {
			// The user id is URL-encoded, while the city number is appended exactly as stored.
			address = getResources().getString(R.string.citylife_yaojiang_list_url)
					+ "&userId=" + URLEncoder.encode(PerfHelper.getStringData("p_user_setting"), "UTF-8");
		} else {
			address = getResources().getString(R.string.citylife_huojiang_list_url)
					+ "&cityId=" + PerfHelper.getStringData("p_city_no");
		}
		// The page is requested one higher, so page 0 is sent as page 1.
		String json = DNDataSource.CityLift_list_FromNET(address, oldtype, page + 1,
				count, parttype, isfirst);
		return parseJson(json);
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// An answer without a responseCode goes straight to parsing the results.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			// Codes -1 and -2 send 1007, and any other non-zero code sends 1004. Both cases return
			// an empty Data.
			if (code == -1 || code == -2) {
				mHandler.sendEmptyMessage(1007);
				return data;
			}
			if (code != 0) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("results");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			Listitem o = new Listitem();
			// id is required: if it is missing, an exception fails the whole page. The other
			// fields default to empty strings when absent.
			o.nid = obj.getString("id");
			o.title = obj.optString("name");
			o.des = obj.optString("prize");
			o.other = obj.optString("number");
			o.u_date = obj.optString("date");
			// The list type is stored in sa before getMark is called, in the same order
			// NearByListFragment uses.
			o.sa = mOldtype;
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
}
