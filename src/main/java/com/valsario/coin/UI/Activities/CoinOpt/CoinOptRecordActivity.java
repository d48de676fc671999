/*
 * Hosts two record lists for one coin type in a swipeable pager with tabs, and opens on the page
 * given by opt_type. initData reads coin_type and opt_type from the intent. initView then builds
 * both fragments, attaches the pager to the tab layout and names the tabs. Only the close button
 * gets a listener.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.Views.Tab.TabLayout;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.SimpleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 转币记录
 */
public class CoinOptRecordActivity extends BaseActivity {
    private int coinType = 0;
    /**
     * Used directly as the pager index, so 0 opens the first page and 1 the second.
     */
    private int optType = 0;
    private TabLayout tabLayout;
    private SimpleViewPager viewPager;
    private CoinOptRecordFragment receiveFragment;
    private CoinOptRecordFragment withdrawFragment;

    @Override
    protected void initData() {
        coinType = getIntent().getIntExtra("coin_type", coinType);
        optType = getIntent().getIntExtra("opt_type", optType);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_coin_opt_record);
        tabLayout = (TabLayout) findViewById(R.id.tab_dividend);
        viewPager = (SimpleViewPager) findViewById(R.id.viewpager_framgment);

        receiveFragment = new CoinOptRecordFragment();
        // Opt type 1 backs page 0 and opt type 2 backs page 1; the titles below follow the
        // same order.
        receiveFragment.setOptType(1);
        receiveFragment.setCoinType(coinType);

        withdrawFragment = new CoinOptRecordFragment();
        withdrawFragment.setOptType(2);
        withdrawFragment.setCoinType(coinType);

        // A limit of 2 keeps both fragments alive while swiping between the two pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same two instances every time, so the opt and coin types set above
                // stay in effect.
                return position == 0 ?
                        receiveFragment : withdrawFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        viewPager.setCurrentItem(optType);

        List<String> titleStrings = new ArrayList<>();
        titleStrings.add("充币记录");
        titleStrings.add("提币记录");

        // Titles are applied after setupWithViewPager, in the same index order as the pages, and a
        // null tab is skipped.
        tabLayout.setupWithViewPager(viewPager);
        // 20 dp converted to pixels sets the width of the selected tab's indicator.
        tabLayout.setSelectedIndicatorWidth(DensityUtils.dp2px(this, 20.0F));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.TabItem tabItem = tabLayout.getTabAt(i);
            if (tabItem != null) {
                tabItem.setText(titleStrings.get(i));
            }
        }
    }

    @Override
    protected void release() {

    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_activity).setOnClickListener(closeClickListener);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.close_activity:
                    finish();
                    break;
            }
        }
    };
}
