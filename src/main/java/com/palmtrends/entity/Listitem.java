package com.palmtrends.entity;

/**
 * One row of a list (merchant, market, app, prize...). Every field starts as "".
 * The public fields are also the columns of the favourites table listitemfa.
 */
public class Listitem extends Entity {
	private static final long serialVersionUID = 1L;

	public String nid = "";
	public String title = "";
	public String des = "";
	public String icon = "";
	public String other = "";
	public String other1 = "";
	public String other2 = "";
	public String other3 = "";
	public String sa = "";
	public String vip_id = "";
	public String level = "";
	public String u_date = "";
	public String n_mark = "";
	public String author = "";
	public String address = "";
	public String phone = "";
	public String preferential = "";
	public String longitude = "";
	public String latitude = "";

	/** The mark that identifies a stored favourite: sa + "_" + nid. */
	public void getMark() {
		n_mark = sa + "_" + nid;
	}
}
