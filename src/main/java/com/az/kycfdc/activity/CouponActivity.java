/*
 * Hosts two tabs over one frame: the coupon list in CouponFragment and the exchange page in
 * ExchangeFragment. initView shows CouponFragment first. Each tab click recolours both labels and
 * underlines so only the chosen tab is orange, then replaces the frame's content with a new
 * fragment.
 */
package com.az.kycfdc.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.fragment.CouponFragment;
import com.az.kycfdc.fragment.ExchangeFragment;

/**
 * 优惠券页面
 */

public class CouponActivity extends BaseActivity {
    private ImageView imageBack;
    private LinearLayout linearYou;
    private LinearLayout linearDui;
    private TextView textYou;
    private TextView textDui;
    private View viewYou;
    private View viewDui;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
    }

    private void initView() {
        textYou = findViewById(R.id.text_you);
        textDui = findViewById(R.id.text_dui);
        viewYou = findViewById(R.id.view_you);
        viewDui = findViewById(R.id.view_dui);

        linearYou = findViewById(R.id.linear_you);
        linearDui = findViewById(R.id.linear_dui);
        imageBack = findViewById(R.id.image_back);
        imageBack.setOnClickListener(this);
        linearDui.setOnClickListener(this);
        linearYou.setOnClickListener(this);

        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Replace, not add, keeps a single fragment in the frame at a time.
        fragmentTransaction.replace(R.id.frame_coupon, new CouponFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // A fresh transaction is begun on each click, because a committed transaction cannot be
        // used again.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.linear_you:
                textYou.setTextColor(getResources().getColor(R.color.orange));
                viewYou.setBackgroundResource(R.color.orange);
                textDui.setTextColor(getResources().getColor(R.color.black));
                viewDui.setBackgroundResource(R.color.white);
                // A new instance is made on every click, so the tab's fragment starts from scratch
                // even when that tab is already the selected one.
                fragmentTransaction.replace(R.id.frame_coupon, new CouponFragment());
                fragmentTransaction.commit();
                break;
            case R.id.linear_dui:
                textYou.setTextColor(getResources().getColor(R.color.black));
                viewYou.setBackgroundResource(R.color.white);
                textDui.setTextColor(getResources().getColor(R.color.orange));
                viewDui.setBackgroundResource(R.color.orange);
                fragmentTransaction.replace(R.id.frame_coupon, new ExchangeFragment());
                fragmentTransaction.commit();
                break;
        }
    }
}
