package com.zalbetix.part_fragment;

import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.entity.Listitem;
import com.utils.PerfHelper;

/**
 * All merchants of one market. The type is market id + partType, where partType is
 * "ShiChangZhuFragment" + part id (see CEOActivity).
 */
public class ShiChangZhuFragment extends NearByListFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		ShiChangZhuFragment tf = new ShiChangZhuFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	protected String listQuery() {
		String marketId = mOldtype.substring(0, mOldtype.length() - mParttype.length());
		return "&cityId=" + PerfHelper.getStringData("p_city_no") + "&typeId=" + marketId;
	}
}
