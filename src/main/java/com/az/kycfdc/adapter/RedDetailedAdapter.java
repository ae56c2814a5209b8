/*
 * Binds RedDetailedBean records to list rows that show an amount in yuan, a title chosen from
 * billType, and the bill time. Row views are recycled through a ViewHolder kept as the view's tag.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.RedDetailedBean;

import java.util.List;

public class RedDetailedAdapter extends BaseAdapter {
	private Context							context;
	private LayoutInflater					layoutinflater;
	private List< RedDetailedBean >		listData;
	/**
	 * Replaced on every getView call with the record currently being bound.
	 */
	private RedDetailedBean				redDetailedBean;

	public RedDetailedAdapter( Context context, List< RedDetailedBean > listData ) {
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
		redDetailedBean = listData.get( position );
		if ( convertView == null ) {

			holder = new ViewHolder();
			convertView = layoutinflater.inflate( R.layout.reddetailed_list_item, null );
			holder.textAmount = (TextView)convertView.findViewById( R.id.text_amount );
			holder.textTitle = (TextView)convertView.findViewById( R.id.text_title );
			holder.textTime = (TextView)convertView.findViewById( R.id.text_time );
			convertView.setTag( holder );

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// billAmount is read as hundredths and divided as a float: "350" shows "3.5元" and "0"
		// shows "0.0元". A null or non-numeric value makes parseFloat throw while the row is being
		// bound.
		holder.textAmount.setText( Float.parseFloat( redDetailedBean.getBillAmount() ) / 100 + "元" );
		// Only billType "1" and "2" have a title; any other type clears a reused row's title.
		if ( redDetailedBean.getBillType().equals( "1" ) ) {
			holder.textTitle.setText( "红包" );
		} else if ( redDetailedBean.getBillType().equals( "2" ) ) {
			holder.textTitle.setText( "搬运红包" );
		} else {
			holder.textTitle.setText( "" );
		}
		
		// The time is set on every bind, so recycled rows always show the current record's time.
		holder.textTime.setText( redDetailedBean.getBillTime() );
		
		return convertView;
	}

	class ViewHolder {
		private TextView	textTitle;
		private TextView	textTime;
		private TextView	textAmount;
	}

}
