/*
 * Shows convenience information for the city currently stored in preferences. initFragment builds
 * the key "convenience" plus the city number, counts matching part_list rows, and shows a
 * PartFragment for that key or a toast when there are none. The right title button opens the city
 * list. When a different city has been chosen, onResume rebuilds the content.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.fragment.PartFragment;
import com.palmtrends.dao.DBHelper;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;
import com.utils.PerfHelper;

public class ConvenienceActivity extends BaseFragmentActivity {

    private Fragment mContent, m_list_frag_1 = null;
    private Fragment frag = null;
    private String type = "";
    private TextView where;
    /**
     * Read once when the activity instance is created. onResume compares against it to detect a
     * city change.
     */
    String nowcity = PerfHelper.getStringData("p_city");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_part_ac);

        findViewById(R.id.title_back).setVisibility(View.GONE);
        findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_title))
                .setText("便民");

        findViewById(R.id.title_btn_right)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(ConvenienceActivity.this, CityListActivity.class);
                        startActivity(intent);
                    }
                });
        initFragment();
    }

    public void initFragment() {
        // The same string serves as the part_type filter and as the fragment tag. City number
        // "0101" gives "convenience0101".
        type = "convenience" + PerfHelper.getStringData("p_city_no");
        Fragment findresult = getSupportFragmentManager().findFragmentByTag(
                type);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        long articlecount = DBHelper.getDBHelper().counts("part_list",
                "part_type='" + type + "'");
        // The previous city's fragment is detached, not removed, so it can be reattached by its
        // tag later.
        if (frag != null) {
            mFragmentTransaction.detach(frag);
        }
        if (articlecount > 0) {
            if (findresult != null) {
                // Reattaching keeps the fragment instance for a city already shown, instead of
                // creating a second one.
                mFragmentTransaction.attach(findresult);
                frag = findresult;
                mFragmentTransaction.commitAllowingStateLoss();
            } else {
                frag = PartFragment.newInstance(type);
                // Adding with the key as tag is what lets findFragmentByTag find it on a later
                // call.
                mFragmentTransaction.add(com.palmtrends.controll.R.id.part_content, frag, type);
                mFragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            // Committed even when there are no rows, so the detach above still takes effect and
            // the old city's content disappears.
            mFragmentTransaction.commitAllowingStateLoss();
            Utils.showToast("暂无该城市便民资讯");
        }
    }

    public void things(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.title_btn_right)).setText(PerfHelper
                .getStringData("p_city"));

        // The content is rebuilt only when the city differs from the last one seen. The first
        // onResume after onCreate therefore does no extra work.
        if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
            nowcity = PerfHelper.getStringData("p_city");
            initFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
