/*
 * Binds a list of BikeCallBackBean records to list rows, recycling rows through a ViewHolder kept
 * in each row's tag. getView takes the bean at the position and fills in its code, creation time
 * and status, putting the "暂无" placeholder in place of any empty value. A reason line appears only
 * when the status matches the rejection text exactly, and it is hidden for every other status.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.az.kycfdc.R;
import com.az.kycfdc.bean.BikeCallBackBean;

import java.util.List;

/**
 * 单车请回信息适配器
 */
public class BikeCBAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference as passed in, so the caller's later changes to this list show after a
	 * notifyDataSetChanged.
	 */
	private List<BikeCallBackBean> allList;

	public BikeCBAdapter(Context context, List<BikeCallBackBean> allList) {
		this.context = context;
		this.allList = allList;
	}
	
	@Override
	public int getCount(){
		// A null list counts as empty, so getItem and getView are not reached for it.
		return allList == null ? 0 : allList.size();
	}
	@Override
	public Object getItem(int position) {
		return allList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On the first pass a row is inflated and its children are looked up once; reused rows
		// skip straight to reading the holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bike_callback, null);
			holder.deviceNum = (TextView) convertView.findViewById(R.id.tv_bike_callback_bikepz);
			holder.mCTime = (TextView)convertView.findViewById(R.id.tv_bike_callback_time);
			holder.mState = (TextView)convertView.findViewById(R.id.tv_bike_callback_state);
			holder.mLin = (LinearLayout)convertView.findViewById(R.id.lin_reason_bcb);
			convertView.setTag(holder);
			holder.mReason = (TextView)convertView.findViewById(R.id.tv_bike_callback_reason);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each bind, so no text from the record a recycled row showed
		// before remains.
		BikeCallBackBean mCallBackBean = allList.get(position);
		holder.deviceNum.setText(AbStrUtil.isEmpty(mCallBackBean.getQrcodenum()) ?
				"暂无" : mCallBackBean.getQrcodenum());
		holder.mCTime.setText(AbStrUtil.isEmpty(mCallBackBean.getCreatetime()) ?
				"暂无" : mCallBackBean.getCreatetime());
		holder.mState.setText(AbStrUtil.isEmpty(mCallBackBean.getIsdeal()) ?
				"暂无" : mCallBackBean.getIsdeal());
		// equals is called on the literal, so a null status is safe and takes the hiding branch,
		// as does any status that only contains this text.
		if("审核被拒绝".equals(mCallBackBean.getIsdeal())){
			// recycled rows may have hidden the reason line
			holder.mLin.setVisibility(View.VISIBLE);
			holder.mReason.setText(AbStrUtil.isEmpty(mCallBackBean.getReason())? 
					"暂无" : mCallBackBean.getReason());
		}else{
			holder.mLin.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views so rebinding a recycled row needs no findViewById calls.
	 */
	class  ViewHolder{
		TextView deviceNum;
		TextView mCTime;
		TextView mState;
		LinearLayout mLin;
		TextView mReason;
	}
}
