/*
 * Tabbed activity of card-strategy pages with one GonglueFragment per tab title in a ViewPager,
 * plus a header menu of tool shortcuts. Each fragment's "position" argument is not its pager
 * index: it is looked up by tab title in tabIndexMap. The starting tab comes from the
 * KEY_GONGLUE_TAB extra, read as one of that map's values. Menu options open credit-inquiry,
 * bank-service and calculator screens by index.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.MoreOptionMenu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GonglueActivity extends BaseActivity implements View.OnClickListener, CaiyiSwitchTitle.OnPageChangeCallback,MoreOptionMenu.OnOptionClickListener{
    CaiyiSwitchTitle switchTitle;
    ViewPager viewPager;
    ImageView rightImage;
    View headerView;
    /**
     * Order here is the pager order, and each title is also the key used in tabIndexMap.
     */
    private static final String[] tabTitles = {"办卡", "提额", "还款", "分期", "费用", "权益", "其他"};
    private MoreOptionMenu moreMenu;
    private HashMap<String, String> tabIndexMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonglue);

        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText("卡神攻略");
        rightImage = (ImageView) findViewById(R.id.header_right_img);
        rightImage.setImageResource(R.drawable.ic_setting_more);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);

        headerView = findViewById(R.id.header);

        switchTitle = (CaiyiSwitchTitle) findViewById(R.id.switchtitle);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps two pages on each side of the current one alive, so their fragments are not
        // rebuilt on short swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        switchTitle.bindViewPager(viewPager, Arrays.asList(tabTitles), this);

        String[] menuItems = new String[]{"我的信用", "银行服务", "分期计算", "滞纳金计算器"};
        int[] menuRes = new int[]{R.drawable.card_pop_nearbank, R.drawable.card_pop_del};
        // Option indexes follow the order of menuItems and are handled by onOptionClick.
        moreMenu = new MoreOptionMenu(this, menuItems, null, this);

        // Maps a tab title to the argument its fragment gets. For example, "费用" sits at pager
        // index 4 but maps to "5", and "其他" at index 6 maps to "8".
        tabIndexMap = new HashMap<String, String>();
        tabIndexMap.put("办卡", "0");
        tabIndexMap.put("提额", "1");
        tabIndexMap.put("还款", "2");
        tabIndexMap.put("分期", "3");
        tabIndexMap.put("账单", "4");
        tabIndexMap.put("费用", "5");
        tabIndexMap.put("安全", "6");
        tabIndexMap.put("权益", "7");
        tabIndexMap.put("其他", "8");

        int currentTab = getIntent().getIntExtra("KEY_GONGLUE_TAB", 0);
        // Reverse lookup from the extra to a pager index. With extra 7, the value "7" matches
        // "权益", whose index in tabTitles is 5. A missing extra defaults to 0, which is "办卡" at
        // index 0.
        for(Map.Entry<String, String> entry:tabIndexMap.entrySet()) {
            if(entry.getValue().equals(""+currentTab)) {
                String key = entry.getKey();
                int position = Arrays.asList(tabTitles).indexOf(key);
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_img:
                moreMenu.show(rightImage);
                break;
            case R.id.header_back:
                finish();
                break;
        }
    }


    @Override
    public void onPageChanged(int page) {

    }
    
    @Override
	public void onOptionClick(int position) {
		Intent nintent = new Intent();
		switch (position) {
		case 0:
			//我的信用
			AVAnalytics.onEvent(this, "工具类PV汇总", "征信查询");
			openCreditInquiry(nintent);
			break;
		case 1:
			//银行服务
			nintent.setClass(this, BankServerActivity.class);
			startActivity(nintent);
			break;
		case 2:
			//分期计算
			AVAnalytics.onEvent(this, "工具类PV汇总", "分期计算");
			nintent.setClass(this, ToolSingleActivity.class);
			nintent.putExtra("TOOLID_KEY", "1006");
			startActivity(nintent);
			break;
		case 3:
			//滞纳金计算
			AVAnalytics.onEvent(this, "工具类PV汇总", "滞纳金计算");
			nintent.setClass(this, ToolSingleActivity.class);
			nintent.putExtra("TOOLID_KEY", "1005");
			startActivity(nintent);
			break;
		}
	}

	public void openCreditInquiry(Intent nintent) {
		nintent.setClass(this, ToolSingleActivity.class);
		// The tool id comes from RalbemexMap for the FragmentCIXyb class, not from a fixed string
		// like the other options.
		nintent.putExtra("TOOLID_KEY", RalbemexMap.getToolIdByFragment(FragmentCIXyb.class));
		startActivity(nintent);
	}

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Converts the pager index to the fragment argument through the title. For example, i
            // = 5 gives "权益", which maps to 7.
            int fragmentIndex = Integer.parseInt(tabIndexMap.get(tabTitles[i]));
            GonglueFragment f = new GonglueFragment();
            Bundle args = new Bundle();
            args.putInt("position", fragmentIndex);
            f.setArguments(args);
            return f;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
