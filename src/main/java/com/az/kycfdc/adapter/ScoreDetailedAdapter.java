/*
 * Binds ScoreDetailedBean records to list rows showing a score description and a creation time.
 * The first inflation stores a ViewHolder as the row's tag, and recycled rows reuse it instead of
 * looking up the views again.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.ScoreDetailedBean;

import java.util.List;

public class ScoreDetailedAdapter extends BaseAdapter {
	private Context							context;
	private LayoutInflater					layoutinflater;
	private List< ScoreDetailedBean >		listData;
	private ScoreDetailedBean		scoreDetailedBean;

	public ScoreDetailedAdapter( Context context, List< ScoreDetailedBean > listData ) {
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
		// The scoreDetailedBean field holds the ScoreDetailedBean for this position and is
		// replaced on each call.
		scoreDetailedBean = listData.get( position );
		if ( convertView == null ) {

			holder = new ViewHolder();
			convertView = layoutinflater.inflate( R.layout.scoredetailed_list_item, null );
			holder.textDescibe = (TextView)convertView.findViewById( R.id.text_score_describe );
			holder.textCreatTime = (TextView)convertView.findViewById( R.id.text_score_create_time );
			convertView.setTag( holder );

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both texts are reassigned on every bind, so a recycled row never shows text left over
		// from its previous position.
		holder.textDescibe.setText( scoreDetailedBean.getScore_describe() );
		holder.textCreatTime.setText( scoreDetailedBean.getCreate_time() );

		return convertView;
	}

	/**
	 * Created once per inflated row and kept as that view's tag, so it lives exactly as long as
	 * the row view.
	 */
	class ViewHolder {
		private TextView	textDescibe;
		private TextView	textCreatTime;
	}

}
