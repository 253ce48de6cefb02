/*
 * Sends one request in the background with the stored user id and turns the results array into a
 * list of strings. onPostExecute then replaces the shared static list on the main thread.
 */
package com.zalbetix.part_asynctask;

import android.os.AsyncTask;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.datasource.DNDataSource;
import com.zalbetix.entity.CityLifeApplication;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the ids of the logged-in user's favourite merchants into CityLifeApplication.fav_list_id
 * (null when the load fails).
 */
public class GetFavListId extends AsyncTask<Void, Void, List<String>> {

	@Override
	protected List<String> doInBackground(Void... params) {
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("userId", PerfHelper.getStringData("p_user_setting")));
			String json = DNDataSource.list_FromNET(ShareApplication.share.getResources()
					.getString(R.string.citylife_fav_ids_url), pairs);
			JSONObject jsonobj = new JSONObject(json);
			// A non-zero code yields null rather than an empty list, so readers of fav_list_id
			// must handle both null and empty.
			if (jsonobj.getInt("responseCode") != 0) {
				return null;
			}
			JSONArray jsonay = jsonobj.getJSONArray("results");
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < jsonay.length(); i++) {
				ids.add(jsonay.getString(i));
			}
			return ids;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<String> result) {
		// Runs on the main thread and overwrites any earlier list each time, with null after a
		// failure.
		CityLifeApplication.fav_list_id = result;
	}
}
