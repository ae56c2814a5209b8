/*
 * Binds each CouponBean of the given list to one coupon_list_item row. Recycled rows are reused
 * through a ViewHolder kept in the view's tag, so views are looked up only once per row.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.CouponBean;

import java.util.List;

/**
 * Lists the user's coupons: name, amount (cents shown in yuan), expiry and state
 * ("0" unused, "1" used, any other value expired).
 */
public class CouponAdapter extends BaseAdapter {
    private LayoutInflater layoutinflater;
    /**
     * The list is held as given, not copied, so later changes to it show only after the adapter is
     * told the data changed.
     */
    private List<CouponBean> listData;

    public CouponAdapter(Context context, List<CouponBean> listData) {
        this.listData = listData;
        this.layoutinflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        CouponBean couponBean = listData.get(position);
        // The first use of a row inflates it and caches its four text views in a holder. A
        // recycled row takes them back from the tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.coupon_list_item, null);
            holder.textName = (TextView) convertView.findViewById(R.id.text_raffle_name);
            holder.textAmount = (TextView) convertView.findViewById(R.id.text_raffle_amount);
            holder.textExpire = (TextView) convertView.findViewById(R.id.text_expire_time);
            holder.textState = (TextView) convertView.findViewById(R.id.text_raffle_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textName.setText(couponBean.getRaffle_name());
        // The amount string is parsed as a float and divided by 100, e.g. "1500" → "15.0元" and
        // "250" → "2.5元". A non-numeric amount makes parseFloat throw NumberFormatException.
        holder.textAmount.setText(Float.parseFloat(couponBean.getRaffle_amount()) / 100 + "元");
        holder.textExpire.setText("有效期至" + couponBean.getExpire_time());
        // Only an exact match of "0" or "1" counts, so "2" or " 0" both fall through to the
        // expired label.
        if (couponBean.getState().equals("0")) {
            holder.textState.setText("未使用");
        } else if (couponBean.getState().equals("1")) {
            holder.textState.setText("已使用");
        } else {
            holder.textState.setText("已过期");
        }
        return convertView;
    }

    /**
     * Caches one row's text views so rebinding only sets text.
     */
    class ViewHolder {
        private TextView textName;
        private TextView textAmount;
        private TextView textExpire;
        private TextView textState;
    }
}
