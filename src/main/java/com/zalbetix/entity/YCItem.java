/*
 * A Listitem that also carries its own list of child Listitems, empty at first.
 */
package com.zalbetix.entity;

import com.palmtrends.entity.Listitem;

import java.util.ArrayList;

public class YCItem extends Listitem{
	public ArrayList<Listitem> li = new ArrayList<Listitem>();
}
