package com.palmtrends.entity;

/**
 * A part (category) of a city or a market; the public fields are the columns of part_list.
 */
public class part extends Entity {
	private static final long serialVersionUID = 1L;

	public int part_index;
	public String part_sa = "";
	public String part_name = "";
	public String part_type = "";
}
