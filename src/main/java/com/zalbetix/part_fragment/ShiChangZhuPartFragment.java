/*
 * Narrows the market merchant query to one part of the market.
 */
package com.zalbetix.part_fragment;

import com.palmtrends.basefragment.BaseFragment;
import com.palmtrends.entity.Listitem;

/**
 * The merchants of one part of a market.
 */
public class ShiChangZhuPartFragment extends ShiChangZhuFragment {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		ShiChangZhuPartFragment tf = new ShiChangZhuPartFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	protected String listQuery() {
		// The part id is partType without its leading "ShiChangZhuFragment". For example,
		// ShiChangZhuFragment5 appends &partId=5.
		return super.listQuery() + "&partId="
				+ mParttype.replaceFirst("^ShiChangZhuFragment", "");
	}
}
