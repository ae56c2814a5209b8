/*
 * Binds TripBean trip records to list rows showing the bike id, order id, start time, amount paid
 * and trip duration. Row views are recycled through a ViewHolder stored as the view's tag. Money
 * is shown in yuan from hundredths, and duration is shown as hours plus minutes.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.TripBean;

import java.util.List;

public class TripAdapter extends BaseAdapter {
	private Context							context;
	private LayoutInflater					layoutinflater;
	private List< TripBean >		listData;
	private TripBean				tripBean;

	public TripAdapter( Context context, List< TripBean > listData ) {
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
		tripBean = listData.get( position );
		if ( convertView == null ) {

			holder = new ViewHolder();
			convertView = layoutinflater.inflate( R.layout.xlistview_item_trip, null );
			holder.textBikeId = (TextView)convertView.findViewById( R.id.text_bike_id );
			holder.textOrderId = (TextView)convertView.findViewById( R.id.text_order_id );
			holder.textBeginTime = (TextView)convertView.findViewById( R.id.text_begin_time );
			holder.textTripUserPay = (TextView)convertView.findViewById( R.id.text_trip_user_pay );
			holder.textTripUserTime = (TextView)convertView.findViewById( R.id.text_trip_user_time );
			convertView.setTag( holder );

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.textBikeId.setText( tripBean.getBike_id() );
		holder.textOrderId.setText( tripBean.getOrder_id() );
		holder.textBeginTime.setText( tripBean.getBegin_time() );
		// A null or empty real_pay shows "0元". Otherwise the value is read as hundredths, so "150"
		// shows "1.5元".
		if ( tripBean.getReal_pay() != null && !tripBean.getReal_pay().equals( "" ) ) {
			holder.textTripUserPay.setText(Float.parseFloat( tripBean.getReal_pay() ) / 100 + "元");
		} else {
			holder.textTripUserPay.setText("0元");
		}
		
		// use_time is read as whole minutes. "135" gives 135 / 60 = 2 and 135 % 60 = 15, which
		// shows "2小时15分钟". "45" gives 0 hours and takes the else branch, which shows "45分钟", since
		// % 60 leaves values under 60 unchanged. A null or non-numeric use_time makes parseInt
		// throw.
		if ( Integer.parseInt(tripBean.getUse_time()) / 60 >= 1 ) {
			holder.textTripUserTime.setText( Integer.parseInt(tripBean.getUse_time())/ 60 + "小时" + Integer.parseInt(tripBean.getUse_time()) % 60 + "分钟" );
		} else {
			holder.textTripUserTime.setText(Integer.parseInt(tripBean.getUse_time()) % 60 + "分钟");
		}

		return convertView;
	}

	class ViewHolder {
		private TextView	textOrderId;
		private TextView	textBikeId;
		private TextView	textBeginTime;
		private TextView	textTripUserPay;
		private TextView	textTripUserTime;
	}

}
