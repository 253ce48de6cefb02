/*
 * Shows a titled screen whose tab strip and pager list the parts of one category, loaded off the
 * main thread, while a second thread fetches the seller's profile. findView wires the title
 * buttons, starts GetCeoMsgThread, builds mhandler and then starts the parts loader. The loader
 * reports back through mhandler. On message 1001 the parts are read from the database with
 * getParts, and on 1004 a single "全部" tab is used. The chosen list feeds MyPagerAdapter, whose
 * first page is a ShiChangZhuFragment and the rest ShiChangZhuPartFragment. currentColor is the
 * tab indicator colour and survives activity recreation.
 */
package com.zalbetix.part_activiy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_asynctask.GetNearPartLei;
import com.zalbetix.part_asynctask.GetNearPartThread;
import com.zalbetix.part_fragment.ShiChangZhuFragment;
import com.zalbetix.part_fragment.ShiChangZhuPartFragment;
import com.palmtrends.app.ShareApplication;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.entity.Listitem;
import com.palmtrends.entity.part;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CEOActivity extends BaseFragmentActivity {
    private final Handler handler = new Handler();
    /**
     * The {@link android.support.v4.view.ViewPager} that displays the part
     * fragments.
     */
    private ViewPager pager;

    /**
     * Comes from the "id" intent extra. It is used as typeId in the seller request and the browser
     * URL, in the "lei" part key, and as the prefix of every page's fragment key.
     */
    public String id = "";
    public String name = "";
    private String applyType = "";
    /**
     * The {@link com.astuetz.viewpager.extensions.PagerSlidingTabStrip} that
     * will display the tabs.
     */
    private PagerSlidingTabStrip tabs;
    /**
     * Holds the tab list. handleMessage fills it either from the database or with a one-item
     * fallback, and it is then handed to MyPagerAdapter.
     */
    public List<part> mpart = null;
    private MyPagerAdapter adapter;
    private Drawable oldBackground = null;
    /**
     * Fully opaque ARGB indicator colour. It is written to the saved-state Bundle and applied
     * again on restore.
     */
    private int currentColor = 0xFF0ABE92;
    private TextView text;
    private Handler mhandler;
    private Listitem z_item = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceo);

        id = this.getIntent().getStringExtra("id");

        if (this.getIntent().getStringExtra("isShow").equals("1")) {
            findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
        }
        name = this.getIntent().getStringExtra("title");
        // A value of "0" selects the nearby-part loader and the "nearbypart" key. Any other value
        // loads parts by this screen's id.
        applyType = this.getIntent().getStringExtra("applyType");
        findView();
    }

    public void things(View v) {
    }

    public void findView() {
        this.findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CEOActivity.this.finish();
                    }
                });
        new GetCeoMsgThread().start();

        findViewById(R.id.title_btn_right).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Uri.encode percent-encodes the title so it cannot break the query. For
                        // example, "A&B" becomes "A%26B" instead of starting a new parameter.
                        Uri content_url = Uri.parse("http://api.cityapp.example/cityLife/app/index.html?cityId="
                                + PerfHelper.getStringData("p_city_no")
                                + "&typeId=" + id + "&appname=" + Uri.encode(name));
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });

        text = (TextView) findViewById(R.id.title_title);
        text.setText(name);

        // Created on the main thread, so messages sent by the loader threads are handled on the
        // main thread, where views may be touched. Message 1001 reads stored parts. Message 1004
        // skips the database and shows one tab.
        mhandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        findViewById(R.id.loading_view).setVisibility(View.GONE);
                        // Builds the database key for the parts. With city number "0101" it is
                        // "nearbypart0101". With id "7" and a non-"0" applyType it is "lei7".
                        if (applyType.equals("0")) {
                            mpart = getParts("nearbypart"
                                    + PerfHelper.getStringData("p_city_no"));
                        } else {
                            mpart = getParts("lei" + id);
                        }

                        // Both a failed read (getParts returns null) and an empty result fall
                        // through to the single-tab branch.
                        if (mpart != null && mpart.size() > 0) {
                            adapter = new MyPagerAdapter(
                                    getSupportFragmentManager(), mpart);
                            pager.setAdapter(adapter);
                            // Converts 4 dp to whole pixels for the gap between pages. At density
                            // 2.0 this gives 8 px, and the cast drops any fraction.
                            final int pageMargin = (int) TypedValue
                                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            4, getResources()
                                                    .getDisplayMetrics());
                            pager.setPageMargin(pageMargin);
                            // The strip reads its titles from the pager's adapter, so the adapter
                            // has to be set before this call.
                            tabs.setViewPager(pager);
                            changeColor(currentColor);
                        } else {
                            // No parts stored: fall back to a single "all" tab
                            mpart = new ArrayList<part>();
                            part o = new part();
                            o.part_index = 0;
                            o.part_sa = "0";
                            // Gives this tab part_sa "0". getItem therefore builds fragment keys
                            // ending in "ShiChangZhuFragment0".
                            o.part_name = "全部";
                            mpart.add(o);

                            adapter = new MyPagerAdapter(
                                    getSupportFragmentManager(), mpart);
                            pager.setAdapter(adapter);
                            final int pageMargin = (int) TypedValue
                                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            4, getResources()
                                                    .getDisplayMetrics());
                            pager.setPageMargin(pageMargin);
                            tabs.setViewPager(pager);
                            changeColor(currentColor);
                        }
                        break;
                    case 1004:
                        findViewById(R.id.loading_view).setVisibility(View.GONE);
                        // Same one-tab list as the fallback above, built whatever the database
                        // holds.
                        mpart = new ArrayList<part>();
                        part o = new part();
                        o.part_index = 0;
                        o.part_sa = "0";
                        o.part_name = "全部";
                        mpart.add(o);

                        adapter = new MyPagerAdapter(
                                getSupportFragmentManager(), mpart);
                        pager.setAdapter(adapter);
                        final int pageMargin = (int) TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                                        getResources().getDisplayMetrics());
                        pager.setPageMargin(pageMargin);
                        tabs.setViewPager(pager);
                        changeColor(currentColor);
                        break;
                    default:
                        break;
                }
            }
        };
        // The loaders start before tabs and pager are looked up. This works because handleMessage
        // only runs after the current main-thread work, including this method, has finished.
        if (applyType.equals("0")) {
            new GetNearPartThread(mhandler).start();
        } else {
            new GetNearPartLei(mhandler, id).start();
        }

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    @SuppressLint("NewApi")
    private void changeColor(int newColor) {
        tabs.setIndicatorColor(newColor);
    }

    /**
     * Reads the part_list rows whose part_type equals the given key, for example "lei7". It
     * returns null if the query throws, so callers can tell a failure apart from an empty list.
     */
    public List<part> getParts(String parttype) {
        List<part> plist = new ArrayList<part>();
        try {
            // Quotes are doubled so the value stays inside the SQL literal
            List<Object> objlist = DBHelper.getDBHelper().select("part_list",
                    part.class, "part_type='" + String.valueOf(parttype).replace("'", "''") + "'", 0, 100);
            // The select result is a List of Object. The double cast reinterprets it as a List of
            // part without checking each element.
            plist = (List<part>) (Object) objlist;
        } catch (Exception e) {
            e.printStackTrace();
            plist = null;
        }
        return plist;
    }

    public void onColorClicked(View v) {
        // The view's tag must be a colour string Color.parseColor accepts, such as "#FF0ABE92".
        // Only the indicator changes here, and currentColor keeps its value.
        int color = Color.parseColor(v.getTag().toString());
        changeColor(color);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The indicator colour is the only value this activity adds to the saved state.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so tabs is already assigned when changeColor uses it.
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }

    /**
     * Pages are built from a fixed list of parts. Titles come from part_name, and each fragment is
     * keyed by the screen id plus the part's part_sa.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private String TITLES[];

        private List<part> mpart;

        /**
         * Titles are copied once, so the page count reflects the list size at construction. Items
         * added to the list afterwards do not add pages.
         */
        public MyPagerAdapter(FragmentManager fm, List<part> listpart) {
            super(fm);
            int count = listpart.size();
            this.mpart = listpart;
            TITLES = new String[count];
            for (int i = 0; i < count; i++) {
                TITLES[i] = listpart.get(i).part_name;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the first tab gets ShiChangZhuFragment, and every other position gets
            // ShiChangZhuPartFragment. With id "12" and part_sa "3", the first argument is
            // "12ShiChangZhuFragment3" and the second is "ShiChangZhuFragment3".
            if (position == 0) {
                return ShiChangZhuFragment.newInstance(id
                                + "ShiChangZhuFragment" + mpart.get(position).part_sa,
                        "ShiChangZhuFragment" + mpart.get(position).part_sa);
            } else {
                return ShiChangZhuPartFragment.newInstance(id + "ShiChangZhuFragment"
                                + mpart.get(position).part_sa,
                        "ShiChangZhuFragment" + mpart.get(position).part_sa);
            }
        }

    }

    /**
     * 获取市场主的信息
     *
     */
    class GetCeoMsgThread extends Thread {
        @Override
        public void run() {
            // No form parameters are sent. The category is passed only in the URL.
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            /**
             * 市场主信息：市场主名称 市场主联系方式 市场主介绍
             */
            try {
                String url = getResources().getString(
                        R.string.citylife_getMarketSeller_url);
                // The id is appended straight onto the resource URL, so the resource string
                // decides where the query part begins.
                url += "typeId=" + id;

                String json = DNDataSource.list_FromNET(url, param);
                if (ShareApplication.debug) {
                    System.out.println("市场主信息返回:" + json);
                }
                // parseJson returns null for a nonzero responseCode, which leaves z_item
                // unchanged.
                Data data = parseJson(json);
                if (data != null) {
                    // Only the first result is kept. An empty results array makes get(0) throw,
                    // and the catch below then sets z_item to null.
                    z_item = (Listitem) data.list.get(0);
                }
            } catch (Resources.NotFoundException err) {
                err.printStackTrace();
                z_item = null;
            } catch (Exception err) {
                err.printStackTrace();
                z_item = null;
            }
        }
    }

    /**
     * Turns the seller response into a Data whose list holds one Listitem per entry in "results".
     * Introduction, phone and user name go to des, phone and title.
     */
    public Data parseJson(String json) throws Exception {
        Data data = new Data();

        JSONObject jsonobj = new JSONObject(json);
        Listitem item = null;
        // If responseCode is absent the response is treated as a success and parsing continues.
        if (jsonobj.has("responseCode")) {
            int code = jsonobj.getInt("responseCode");
            if (code != 0) {
                data.obj1 = jsonobj.getString("responseCode");
                return null;
            } else {
                data.obj1 = jsonobj.getString("responseCode");
            }
        }
        // getJSONArray throws if "results" is missing, so the exception reaches the caller.
        JSONArray jsonay = jsonobj.getJSONArray("results");

        int count = jsonay.length();
        for (int i = 0; i < count; i++) {
            item = new Listitem();
            JSONObject obj = jsonay.getJSONObject(i);
            // A field that fails to read stops the remaining fields of that entry, but the partly
            // filled item is still added.
            try {
                if (obj.has("bmsIntroduction")) {
                    item.des = obj.getString("bmsIntroduction");
                }
                if (obj.has("telephone")) {
                    item.phone = obj.getString("telephone");
                }
                if (obj.has("bmsUserName")) {
                    item.title = obj.getString("bmsUserName");
                }
            } catch (Exception e) {
            }
            item.getMark();
            data.list.add(item);
        }
        return data;
    }

}
