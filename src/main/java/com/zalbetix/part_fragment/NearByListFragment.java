/*
 * Requests one page of merchants by appending listQuery to the merchant list address. Each result
 * becomes a Listitem carrying the fields SearchListFragment's rows and DetailActivity display.
 */
package com.zalbetix.part_fragment;

import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merchants near the user in the current city (first page of the market pager). Rows render and
 * open like SearchListFragment; subclasses only change the query text of the merchant list.
 */
public class NearByListFragment extends SearchListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		NearByListFragment tf = new NearByListFragment();
		tf.initType(type, partType);
		return tf;
	}

	/**
	 * Query text appended to the merchant list address (before the paging fields).
	 */
	protected String listQuery() {
		// For example, the city number 3 gives &cityId=3&near=1.
		return "&cityId=" + PerfHelper.getStringData("p_city_no") + "&near=1";
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		// Favourite types keep SearchListFragment's own loading, so this class and its subclasses
		// can also back a favourites list.
		if (oldtype.startsWith("FAV_TAG")) {
			return super.getDataFromNet(url, oldtype, page, count, isfirst, parttype);
		}
		// The page is requested one higher, so page 0 is sent as page 1.
		String json = DNDataSource.CityLift_list_FromNET(
				getResources().getString(R.string.citylife_merchant_list_url) + listQuery(),
				oldtype, page + 1, count, parttype, isfirst);
		return parseJson(json);
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			// The codes are handled as in HuangJiangListFragment: -1 or -2 sends 1007, and any
			// other non-zero code sends 1004. Each returns an empty page.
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
			// A missing id throws and fails the whole page; the other missing fields become empty
			// strings.
			o.nid = obj.getString("id");
			o.title = obj.optString("name");
			o.address = obj.optString("address");
			o.phone = obj.optString("phone");
			o.preferential = obj.optString("preferential");
			o.vip_id = obj.optString("vip");
			o.longitude = obj.optString("longitude");
			o.latitude = obj.optString("latitude");
			// The logo is stored in icon, which DetailActivity shows only when it is longer than
			// 10 characters.
			o.icon = obj.optString("logo");
			o.des = obj.optString("des");
			o.sa = mOldtype;
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
}
