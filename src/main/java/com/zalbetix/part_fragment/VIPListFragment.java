package com.zalbetix.part_fragment;

import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.entity.Listitem;
import com.utils.PerfHelper;

/**
 * VIP merchants of the current city (last page of the market pager).
 */
public class VIPListFragment extends NearByListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		VIPListFragment tf = new VIPListFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	protected String listQuery() {
		return "&cityId=" + PerfHelper.getStringData("p_city_no") + "&vip=1";
	}
}
