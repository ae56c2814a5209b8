/*
 * Binds each InviteBean to an item_invite row showing the invited friend and the real-name label.
 * Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.InviteBean;

import java.util.List;

/**
 * 邀请好友适配器
 */
public class InviteAdapter extends BaseAdapter {

	private Context context;
	private List<InviteBean> allList;

	public InviteAdapter(Context context, List<InviteBean> allList) {
		this.context = context;
		this.allList = allList;
	}

	public int getCount() {
		// A null list counts as empty, so the list shows nothing instead of failing.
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
		ViewHolder holder;
		// Rows are inflated once and their two text views cached; a recycled row reuses them from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invite, null);
			holder.inviter = (TextView) convertView.findViewById(R.id.tv_invite_inviter);
			holder.realName = (TextView) convertView.findViewById(R.id.tv_invite_isrealname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InviteBean bean = allList.get(position);
		holder.inviter.setText(bean.getInviter());
		// The label is shown exactly as the bean holds it, with no mapping from codes to text.
		holder.realName.setText(bean.getIsrealname());
		return convertView;
	}

	class ViewHolder {
		TextView inviter;
		TextView realName;
	}
}
