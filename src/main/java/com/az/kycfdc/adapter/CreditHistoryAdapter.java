/*
 * Binds CreditHistoryBean credit-score change records to list rows. Each row shows the change
 * type, the creation time and a signed change value, with colours picked by the change direction.
 * Row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.CreditHistoryBean;

import java.util.List;

public class CreditHistoryAdapter extends BaseAdapter {
	private Context							context;
	private LayoutInflater					layoutinflater;
	private List< CreditHistoryBean >		listData;
	private CreditHistoryBean		creditHistoryBean;

	public CreditHistoryAdapter( Context context, List< CreditHistoryBean > listData ) {
		super();
		this.context = context;
		this.listData = listData;
		this.layoutinflater = LayoutInflater.from( context );
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem( int position ) {
		return listData.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder holder = null;
		creditHistoryBean = listData.get( position );
		if ( convertView == null ) {

			holder = new ViewHolder();
			convertView = layoutinflater.inflate( R.layout.credit_list_item, null );
			holder.textType = (TextView)convertView.findViewById( R.id.text_type );
			holder.textCreateTime = (TextView)convertView.findViewById( R.id.text_create_time );
			holder.textChangeValue = (TextView)convertView.findViewById( R.id.text_change_value );
			convertView.setTag( holder );

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.textType.setText( creditHistoryBean.getType() );
		holder.textCreateTime.setText( creditHistoryBean.getCreateTime() );
		
		// changeType "1" is shown as a gain, with black text and a "+" prefix, and any other value
		// is shown in red with a "-" prefix. For example, changeType "1" with changeValue "5"
		// shows "信用分+5". The value is appended as it arrives, and both branches set all three
		// colours, so a recycled row never keeps the previous row's colouring.
		if(creditHistoryBean.getChangeType().equals("1")){
			holder.textType.setTextColor(context.getResources().getColor(R.color.black));
			holder.textCreateTime.setTextColor(context.getResources().getColor(R.color.gray));
			holder.textChangeValue.setTextColor(context.getResources().getColor(R.color.black));
			holder.textChangeValue.setText("信用分+"+creditHistoryBean.getChangeValue());
		}else{
			holder.textType.setTextColor(context.getResources().getColor(R.color.red));
			holder.textCreateTime.setTextColor(context.getResources().getColor(R.color.gray));
			holder.textChangeValue.setTextColor(context.getResources().getColor(R.color.red));
			holder.textChangeValue.setText("信用分-"+creditHistoryBean.getChangeValue());
		}

		return convertView;
	}

	class ViewHolder {
		private TextView	textType;
		private TextView	textCreateTime;
		private TextView	textChangeValue;
	}

}
