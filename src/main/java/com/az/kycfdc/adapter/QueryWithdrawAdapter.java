/*
 * Lists withdrawal records, one row per QueryWithdrawBean, showing sequence number, bank card
 * number, bank name, amount and withdrawal time. Rows are recycled by keeping a ViewHolder in the
 * view tag, and all five fields are rewritten on every bind. Empty values become an empty string
 * rather than a placeholder, so missing data simply leaves the field blank. A null list counts as
 * zero rows.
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
import com.az.kycfdc.bean.QueryWithdrawBean;

import java.util.List;

/**
 * 查询提现记录适配器
 */
public class QueryWithdrawAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored as given; getItem and getView index it by position without bounds checks of their
	 * own.
	 */
	private List<QueryWithdrawBean> allList;

	public QueryWithdrawAdapter(Context context, List<QueryWithdrawBean> allList) {
		this.context = context;
		this.allList = allList;
	}
	
	public int getCount() {
		// Returning zero for a null list keeps the list from calling getView at all.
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
		// Inflation and view lookup happen only for a new row; recycled rows reuse the cached
		// holder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_query_withdraw, null);
			holder.orderNum = (TextView)convertView.findViewById(R.id.tv_withdraw_ordernum);
			holder.cardNum = (TextView)convertView.findViewById(R.id.tv_withdraw_cardnum);
			holder.cardName = (TextView)convertView.findViewById(R.id.tv_withdraw_cardname);
			holder.money = (TextView)convertView.findViewById(R.id.tv_withdraw_money);
			holder.orderTime = (TextView)convertView.findViewById(R.id.tv_withdraw_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		QueryWithdrawBean mQWBean = allList.get(position);
		// Each field falls back to "", which clears text left by the previous record on a recycled
		// row instead of showing a placeholder.
		holder.orderNum.setText(AbStrUtil.isEmpty(mQWBean.getSeqno()) ? "" : mQWBean.getSeqno());
		holder.cardName.setText(AbStrUtil.isEmpty(mQWBean.getBankname()) ? "" :mQWBean.getBankname());
		holder.cardNum.setText(AbStrUtil.isEmpty(mQWBean.getBankcardnumber()) ? "" :mQWBean.getBankcardnumber());
		holder.orderTime.setText(AbStrUtil.isEmpty(mQWBean.getCashdatetime()) ? "" :mQWBean.getCashdatetime());
		holder.money.setText(AbStrUtil.isEmpty(mQWBean.getCashmoney()) ? "" :mQWBean.getCashmoney());
		return convertView;
	}
	
	/**
	 * Caches the five text views of a row so rebinding needs no lookups.
	 */
	class  ViewHolder{
		TextView orderNum;
		TextView cardName;
		TextView cardNum;
		TextView orderTime;
		TextView money;
	}
}
