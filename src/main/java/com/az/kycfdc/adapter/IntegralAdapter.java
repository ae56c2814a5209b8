/*
 * Lists credit-score history, one row per IntegralBean, showing creation time, score, credit type
 * and an up-or-down marker. Rows are recycled through a ViewHolder in the view tag. Each field
 * falls back to its own default when empty: the placeholder for texts, "0" for the score and an
 * empty string for the marker. A null list yields no rows.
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
import com.az.kycfdc.bean.IntegralBean;

import java.util.List;

/**
 * 查询积分信息适配器
 */
public class IntegralAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Read by position in getItem and getView; a null value is tolerated only by getCount.
	 */
	private List<IntegralBean> allList;

	public IntegralAdapter(Context context, List<IntegralBean> allList) {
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
		// Views are looked up once per inflated row and reused through the tag afterwards.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_query_integral, null);
			holder.integalTime = (TextView)convertView.findViewById(R.id.tv_myintegral_time);
			holder.integalData = (TextView)convertView.findViewById(R.id.tv_integal_data);
			holder.integalState = (TextView)convertView.findViewById(R.id.tv_myintegral_state);
			holder.integalUpDown = (TextView)convertView.findViewById(R.id.tv_expense_price_upordown);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralBean mIntegralBean = allList.get(position);
		holder.integalTime.setText(AbStrUtil.isEmpty(mIntegralBean.getCreatetime()) ?
				"暂无" : mIntegralBean.getCreatetime());
		// An empty score is shown as "0" so the score column always holds a number.
		holder.integalData.setText(AbStrUtil.isEmpty(mIntegralBean.getCreditscore()) ?
				"0" : mIntegralBean.getCreditscore());
		holder.integalState.setText(AbStrUtil.isEmpty(mIntegralBean.getCredittype()) ? 
				"暂无" : mIntegralBean.getCredittype());
		// An empty marker becomes an empty string, so a recycled row does not keep the previous
		// record's up or down sign.
		holder.integalUpDown.setText(AbStrUtil.isEmpty(mIntegralBean.getUpordown()) ? 
				"" : mIntegralBean.getUpordown());
		return convertView;
	}
	
	/**
	 * Holds the four text views of a row between binds.
	 */
	class  ViewHolder{
		TextView integalTime;
		TextView integalData;
		TextView integalState;
		TextView integalUpDown;
	}
}
