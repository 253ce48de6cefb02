package com.palmtrends.dao;

/**
 * The server's base address.
 */
public class Urls {
	public static String main = "http://api.cityapp.example/cityLife/";
}
