/*
 * Lists expense records, one row per ExpenseRecordBean, showing sequence number, payment date,
 * payment type and amount. Rows are recycled through a ViewHolder stored in the row's tag, and
 * every field is rewritten on each bind. Empty text fields show the "暂无" placeholder, while an
 * empty amount shows "0.0". A null list gives zero rows.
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
import com.az.kycfdc.bean.ExpenseRecordBean;

import java.util.List;

/**
 * 消费明细适配器
 */
public class ExpenseRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Referenced, not copied; positions passed to getView index straight into it.
	 */
	private List<ExpenseRecordBean> allList;

	public ExpenseRecordAdapter(Context context, List<ExpenseRecordBean> allList) {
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
		// A new row is inflated and its views are cached once; later binds for that row read the
		// holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_query_detail, null);
			holder.mType = (TextView)convertView.findViewById(R.id.tv_mtype_state);
			holder.expenseTime = (TextView)convertView.findViewById(R.id.tv_expense_time_detail);
			holder.expenseType = (TextView)convertView.findViewById(R.id.tv_detail_alipaywx);
			holder.expensePrice = (TextView) convertView.findViewById(R.id.tv_expense_price_detail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ExpenseRecordBean mExpenseBean = allList.get(position);
		// The mType view receives the record's sequence number, not a type value.
		holder.mType.setText(AbStrUtil.isEmpty(mExpenseBean.getSeqno()) ?
				"暂无" : mExpenseBean.getSeqno());
		holder.expenseTime.setText(AbStrUtil.isEmpty(mExpenseBean.getPaydate()) ? 
				"暂无" : mExpenseBean.getPaydate());
		holder.expenseType.setText(AbStrUtil.isEmpty(mExpenseBean.getPaytype()) ?
				"暂无" : mExpenseBean.getPaytype());
		// An empty amount falls back to "0.0" rather than the text placeholder, so it reads as a
		// zero payment.
		holder.expensePrice.setText(AbStrUtil.isEmpty(mExpenseBean.getPayamount()) ?
				"0.0" : mExpenseBean.getPayamount());
		return convertView;
	}
	
	/**
	 * Caches a row's four text views for reuse when the row is recycled.
	 */
	class  ViewHolder{
		TextView mType;
		TextView expenseTime;
		TextView expenseType;
		TextView expensePrice;
	}
}
