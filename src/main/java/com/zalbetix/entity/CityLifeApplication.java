package com.zalbetix.entity;

import com.palmtrends.app.ShareApplication;

import java.util.List;

/**
 * The application of the manifest; holds the logged-in user's favourite merchant ids.
 */
public class CityLifeApplication extends ShareApplication {
	public static List<String> fav_list_id;
}
