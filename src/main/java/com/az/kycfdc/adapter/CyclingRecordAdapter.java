/*
 * Shows a ride history: each CyclingRecordBean becomes one row with device number, riding time,
 * cost and order date. Any empty value is replaced by the "暂无" placeholder. Rows are recycled by
 * storing a ViewHolder in the view tag when first inflated and reading it back for reused views,
 * and a null list is reported as zero rows.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.az.kycfdc.R;
import com.az.kycfdc.bean.CyclingRecordBean;

import java.util.List;

/**
 * 骑行记录适配器
 */
public class CyclingRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference; getView and getItem read it directly by position.
	 */
	private List<CyclingRecordBean> allList;

	public CyclingRecordAdapter(Context context, List<CyclingRecordBean> allList) {
		this.context = context;
		this.allList = allList;
	}

	public int getCount() {
		return allList == null ? 0 : allList.size();
	}

	public Object getItem(int position) {
		return allList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row pays for inflation and view lookups; a reused row gets its cached views
		// from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myroute, null);
			holder.deviceNum = (TextView) convertView.findViewById(R.id.tv_cycling_devicenum);
			holder.cyclingTime = (TextView)convertView.findViewById(R.id.tv_cycling_usedtime);
			holder.orderTime = (TextView)convertView.findViewById(R.id.tv_cycling_ordertime);
			holder.userMoney = (TextView)convertView.findViewById(R.id.tv_cycling_bikecost);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean is fetched for the current position on every call, and all four fields are
		// rewritten, so a recycled row never keeps a previous ride's values.
		CyclingRecordBean mCyclingBean = allList.get(position);
		holder.deviceNum.setText(AbStrUtil.isEmpty(mCyclingBean.getDeviceno()) ?
				"暂无" : mCyclingBean.getDeviceno());
		holder.cyclingTime.setText(AbStrUtil.isEmpty(mCyclingBean.getUsedtime()) ? 
				"暂无" : mCyclingBean.getUsedtime());
		holder.userMoney.setText(AbStrUtil.isEmpty(mCyclingBean.getUserMoney()) ?
				"暂无" : mCyclingBean.getUserMoney());
		holder.orderTime.setText(AbStrUtil.isEmpty(mCyclingBean.getCreatedate()) ?
				"暂无" : mCyclingBean.getCreatedate());
		return convertView;
	}
	
	/**
	 * Holds the four text views of one row so rebinding avoids repeated lookups.
	 */
	class  ViewHolder{
		TextView deviceNum;
		TextView cyclingTime;
		TextView orderTime;
		TextView userMoney;
	}
}
