package com.zalbetix.part_asynctask;

import android.os.Handler;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.part;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the parts of the current city into part_list: kind "nearby" as part_type
 * "nearbypart" + city, kind "convenience" as "convenience" + city. Sends 1001 when stored,
 * 1004 on any failure.
 */
public class GetNearPartThread extends Thread {

	private Handler handler;

	public GetNearPartThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		String city = PerfHelper.getStringData("p_city_no");
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("cityId", city));
			String json = DNDataSource.list_FromNET(ShareApplication.share.getResources()
					.getString(R.string.citylife_part_list_url), pairs);
			String nearby = "nearbypart" + city;
			String convenience = "convenience" + city;
			List<part> parts = parseParts(json);
			for (int i = 0; i < parts.size(); i++) {
				part p = parts.get(i);
				p.part_type = "nearby".equals(p.part_type) ? nearby
						: "convenience".equals(p.part_type) ? convenience : null;
			}
			storeParts(parts, new String[] { nearby, convenience });
			handler.sendEmptyMessage(1001);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1004);
		}
	}

	/**
	 * Parts of a {"responseCode":0,"results":[{"id","name","kind"}]} answer, in order, with the
	 * kind in part_type. Throws when responseCode is not 0.
	 */
	static List<part> parseParts(String json) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		int code = jsonobj.getInt("responseCode");
		if (code != 0) {
			throw new Exception("responseCode " + code);
		}
		JSONArray jsonay = jsonobj.getJSONArray("results");
		List<part> parts = new ArrayList<part>();
		for (int i = 0; i < jsonay.length(); i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			part p = new part();
			p.part_index = i;
			p.part_sa = obj.getString("id");
			p.part_name = obj.getString("name");
			p.part_type = obj.optString("kind");
			parts.add(p);
		}
		return parts;
	}

	/**
	 * Replaces the stored rows of the given part types with the parts (those whose part_type is
	 * null are skipped).
	 */
	static void storeParts(List<part> parts, String[] types) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		for (int i = 0; i < types.length; i++) {
			db.delete("part_list", "part_type=?", new String[] { types[i] });
		}
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).part_type != null) {
				db.insertObject(parts.get(i), "part_list");
			}
		}
	}
}
