/*
 * Binds BickActivityBean records to rows that show a URL, a description, an end time and an image
 * loaded with Glide. Tapping a row's container opens WebActivity with that row's URL. Row views
 * are recycled through a ViewHolder stored as the view's tag.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.activity.WebActivity;
import com.az.kycfdc.bean.BickActivityBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class BickActivityAdapter extends BaseAdapter {
	private Context							context;
	private LayoutInflater					layoutinflater;
	private List< BickActivityBean >		listData;
	private BickActivityBean				bickActivityBean;

	public BickActivityAdapter( Context context, List< BickActivityBean > listData ) {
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

		// Declared final because the anonymous click listener below captures it.
		final ViewHolder holder;
		bickActivityBean = listData.get( position );
		if ( convertView == null ) {

			holder = new ViewHolder();
			convertView = layoutinflater.inflate( R.layout.bick_activity_item, null );
			holder.linearActivity = (LinearLayout)convertView.findViewById( R.id.linear_activity );
			holder.textActivityUrl = (TextView)convertView.findViewById( R.id.text_activity_url );
			holder.textActivityDesc = (TextView)convertView.findViewById( R.id.text_activity_desc );
			holder.imageActivityImage = (ImageView)convertView.findViewById( R.id.image_activity_image );
			holder.textActivityEndTime = (TextView)convertView.findViewById( R.id.text_activity_end_time );
			convertView.setTag( holder );

		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.textActivityUrl.setText( bickActivityBean.getActivity_url() );
		holder.textActivityDesc.setText( bickActivityBean.getActivity_desc() );
		holder.textActivityEndTime.setText( bickActivityBean.getActivity_end_time() );
		// Calling into() on a recycled ImageView replaces the load it was showing, so an image
		// still arriving for the row's previous position is not shown here.
		Glide.with( context ).load( bickActivityBean.getActivity_image() ).into( holder.imageActivityImage );

		// A fresh listener is attached on every bind, replacing the one from the row's previous
		// position. The URL is read from textActivityUrl at click time rather than from
		// bickActivityBean, because that field is overwritten by every later getView call. The
		// TextView is reset to this row's URL just above on each bind.
		holder.linearActivity.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				Intent intent = new Intent( context, WebActivity.class );
				// The extra is stored under "activity_url" as the CharSequence that getText
				// returns.
				intent.putExtra( "activity_url", holder.textActivityUrl.getText() );
				context.startActivity( intent );
			}
		} );

		return convertView;
	}

	class ViewHolder {
		private LinearLayout	linearActivity;
		private TextView		textActivityUrl;
		private TextView		textActivityDesc;
		private ImageView		imageActivityImage;
		private TextView		textActivityEndTime;
	}

}
