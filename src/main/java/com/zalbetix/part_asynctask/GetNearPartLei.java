/*
 * Runs on its own thread. It posts the market id as typeId and parses the answer with
 * GetNearPartThread.parseParts. It then tags every part and replaces that market's stored rows
 * through storeParts before messaging the handler.
 */
package com.zalbetix.part_asynctask;

import android.os.Handler;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.part;
import com.daldato.citycommercialarea.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the parts of one market into part_list as part_type "lei" + market id. Sends 1001
 * when stored, 1004 on any failure.
 */
public class GetNearPartLei extends Thread {

	private Handler handler;
	private String id;

	public GetNearPartLei(Handler handler, String id) {
		this.handler = handler;
		this.id = id;
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("typeId", id));
			String json = DNDataSource.list_FromNET(ShareApplication.share.getResources()
					.getString(R.string.citylife_market_part_url), pairs);
			List<part> parts = GetNearPartThread.parseParts(json);
			for (int i = 0; i < parts.size(); i++) {
				// Every part gets the same non-null tag, replacing the kind from parseParts, so
				// storeParts keeps all of them. For example, id 7 gives lei7.
				parts.get(i).part_type = "lei" + id;
			}
			// The old rows of this market's type are deleted before the insert, so a refetch
			// replaces them. Any exception on the way is reported as 1004.
			GetNearPartThread.storeParts(parts, new String[] { "lei" + id });
			handler.sendEmptyMessage(1001);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1004);
		}
	}
}
