/*
 * Displays a list of activity images, one per KmActivityBean, each inside a frame one third of the
 * screen height. Every getView inflates a fresh row without recycling and starts a BitmapUtils
 * load of the bean's image URL into the row's ImageView. getCount calls size directly, so the list
 * has to be non-null before the adapter is shown.
 */
package com.az.kycfdc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.az.kycfdc.R;
import com.az.kycfdc.bean.KmActivityBean;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 壕礼活动图片显示适配器
 */
public class KmActivityAdapter extends BaseAdapter {

	private Context context;
	private List<KmActivityBean> list;
	/**
	 * Replaced by a new loader on every getView, so it only ever refers to the one created for the
	 * latest row.
	 */
	private BitmapUtils bitmapUtils;
	public KmActivityAdapter(Context context, List<KmActivityBean> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_km_activity, null);
		LinearLayout ll = (LinearLayout)itemView.findViewById(R.id.km_linearlayout);
		ImageView imageView = (ImageView)itemView.findViewById(R.id.imgView_km);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getWidth();
		// The screen height drives the row size, so rows scale with the device.
		int height = wm.getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams linearParams = ll.getLayoutParams();
		// Integer division sets the frame height: a 1920 px tall screen gives 640 px, and 1280 px
		// gives 426 px with the remainder dropped.
		linearParams.height = height/3;
		ll.setLayoutParams(linearParams);
		String bitmapUrl = list.get(position).getBitmap();
		bitmapUtils = new BitmapUtils(context);
		// The same drawable serves as both the loading and the failure image, so an image that has
		// not arrived looks the same as one that failed.
		bitmapUtils.configDefaultLoadingImage(R.drawable.tolerant_kmicon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.tolerant_kmicon);
		// The cache is cleared right before each display call, so every bind starts the loader
		// with an empty cache.
		bitmapUtils.clearCache();
		bitmapUtils.display(imageView, bitmapUrl);
		return itemView;
	}
	
}
