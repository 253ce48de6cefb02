package com.palmtrends.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed page: the rows, plus two free slots for extra values.
 */
public class Data {
	@SuppressWarnings("rawtypes")
	public List list = new ArrayList();
	public Object obj;
	public Object obj1;
}
