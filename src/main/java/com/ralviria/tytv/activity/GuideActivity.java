/*
 * Shows three intro pages in a ViewPager and leads on to the login screen. initData inflates each
 * layout listed in viewArr into viewList, wires the start button found only on the last page, and
 * attaches the adapter once the list is filled. Pressing start stores first_login as false and
 * replaces this screen with LoginPreActivity.
 */
package com.ralviria.tytv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralviria.tytv.R;
import com.ralviria.tytv.adapter.GuidePagerAdapter;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Button btnStart;
    private GuidePagerAdapter pagerAdapter;
    private List<View> viewList;
    private ViewPager viewPager;
    /**
     * Array order is page order, and the last layout must contain btn_start because only that page
     * is searched for it.
     */
    private int[] viewArr = {R.layout.view_guide_first, R.layout.view_guide_second, R.layout.view_guide_third};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        initData();
    }

    private void initView() {
        this.viewList = new ArrayList<>();
        // The adapter keeps this same list, which stays empty until initData fills it.
        this.pagerAdapter = new GuidePagerAdapter(this.viewList);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initData() {
        for (int i = 0; i < this.viewArr.length; i++) {
            View view = LayoutInflater.from(this).inflate(this.viewArr[i], null);
            if (i == this.viewArr.length - 1) {
                this.btnStart = (Button) view.findViewById(R.id.btn_start);
                this.btnStart.setOnClickListener(this);
            }
            this.viewList.add(view);
        }
        // The adapter is attached only after all pages are added, so the pager sees all three from
        // the start.
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixel) {
        LogUtils.e("position:" + position + "  offset:" + offset + "  offsetPixel:" + offsetPixel);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onClick(View view) {
        // first_login is saved as false before leaving the guide.
        SharedPreferenceUtils.saveData(this.context, "first_login", false);
        Intent intent = new Intent(this.context, LoginPreActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }
}
