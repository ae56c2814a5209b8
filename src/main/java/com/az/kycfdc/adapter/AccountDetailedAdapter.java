/*
 * Binds AccountDetailedBean bill records to list rows. Each row shows the bill time, the bill
 * type, a payment-method text chosen from pay_type, and the amount converted from hundredths to
 * yuan. The first inflation of a row stores a ViewHolder as the view's tag, so recycled rows skip
 * the findViewById lookups.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.AccountDetailedBean;

import java.util.List;

public class AccountDetailedAdapter extends BaseAdapter {
	private Context							context;
	private LayoutInflater					layoutinflater;
	private List< AccountDetailedBean >		listData;
	/**
	 * Overwritten on every getView call, so it only ever holds the record currently being bound.
	 */
	private AccountDetailedBean				accountDetailedBean;

	public AccountDetailedAdapter( Context context, List< AccountDetailedBean > listData ) {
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
		accountDetailedBean = listData.get( position );
		if ( convertView == null ) {

			holder = new ViewHolder();
			convertView = layoutinflater.inflate( R.layout.accountdetailed_list_item, null );
			holder.textPayment = (TextView)convertView.findViewById( R.id.text_payment );
			holder.textBillTime = (TextView)convertView.findViewById( R.id.text_bill_time );
			holder.textBillType = (TextView)convertView.findViewById( R.id.text_bill_type );
			holder.textBillAmount = (TextView)convertView.findViewById( R.id.text_bill_amount );
			convertView.setTag( holder );

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.textBillTime.setText( accountDetailedBean.getBill_time() );
		holder.textBillType.setText( accountDetailedBean.getBill_type() );
		// pay_type "0" and "1" each map to their own text, and any other value falls to the last
		// text. Every branch sets the text, so a recycled row never keeps a previous row's payment
		// method.
		if ( accountDetailedBean.getPay_type().equals( "0" ) ) {
			holder.textPayment.setText( "系统代扣" );
		} else if ( accountDetailedBean.getPay_type().equals( "1" ) ) {
			holder.textPayment.setText( "支付宝支付" );
		} else {
			holder.textPayment.setText( "微信支付" );
		}

		// The amount string holds hundredths and is divided as a float: "1250" gives 12.5 and
		// shows "12.5元", and "100" shows "1.0元". The "0" check shows "0元" instead of "0.0元".
		if ( accountDetailedBean.getBill_amount().equals( "0" ) ) {
			holder.textBillAmount.setText( "0元" );
		} else {
			holder.textBillAmount.setText( Float.parseFloat( accountDetailedBean.getBill_amount() ) / 100 + "元" );
		}

		return convertView;
	}

	class ViewHolder {
		private TextView	textPayment;
		private TextView	textBillTime;
		private TextView	textBillType;
		private TextView	textBillAmount;
	}

}
