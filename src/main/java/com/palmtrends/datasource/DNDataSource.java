package com.palmtrends.datasource;

import com.palmtrends.dao.DBHelper;
import com.palmtrends.dao.MySSLSocketFactory;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Where the lists come from: the server, the page cache (listinfo) and the favourites (listitemfa).
 */
public class DNDataSource {

	/** The server's reply to a POST of pairs. */
	public static String list_FromNET(String url, List<NameValuePair> pairs) throws Exception {
		return MySSLSocketFactory.getinfo(url, pairs);
	}

	/** The JSON cached by DBHelper.insert(listtype + page, json, listtype), or null. */
	public static String list_FromDB(String listtype, int page, int count, String parttype) {
		return DBHelper.getDBHelper().select("listinfo", "json", "\"key\"=?",
				new String[] { listtype + page });
	}

	/** One page of a list whose address takes the paging as query text. */
	public static String CityLift_list_FromNET(String url, String listtype, int page, int count,
			String parttype, boolean isfirst) throws Exception {
		return MySSLSocketFactory.getinfo(url + "&pageNo=" + page + "&pageNum=" + count,
				new ArrayList<NameValuePair>());
	}

	/** One page (offset page*count) of the stored favourites. */
	@SuppressWarnings("unchecked")
	public static Data list_Fav(String type, int page, int count) throws Exception {
		Data data = new Data();
		data.list.addAll(DBHelper.getDBHelper().select("listitemfa", Listitem.class, "", page * count, count));
		return data;
	}
}
