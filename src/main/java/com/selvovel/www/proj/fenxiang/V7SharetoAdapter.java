/*
 * Grid adapter for seven share targets, each drawn as an icon plus a label from the share_to_item
 * layout. setData builds the entries on a new thread into a staging list and posts code 100. The
 * handler, running on the adapter's creating thread, swaps them into the displayed list and calls
 * notifyDataSetChanged. The view methods read only the displayed list.
 */
package com.selvovel.www.proj.fenxiang;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovel.www.R;

import java.util.ArrayList;
import java.util.List;

public class V7SharetoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<V7ShareEntity> temp = new ArrayList<V7ShareEntity>();
	private List<V7ShareEntity> list = new ArrayList<V7ShareEntity>();
	
	/**
	 * Bound to the looper of the thread that constructs the adapter, which is the activity's
	 * onCreate and so the main thread. That is why the list swap and redraw happen on the thread
	 * that owns the grid.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
	    	switch (msg.what) {
			case 100:
				// Clearing before addAll makes repeated loads replace the shown entries instead of
				// appending to them.
				list.clear();
				list.addAll(temp);
				notifyDataSetChanged();
				break;
	
			default:
				break;
			}
        };
    };
	
	
	public V7SharetoAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.share_to_item, null);
		}
		// position stays below list.size() because getCount reports that size to the grid.
		V7ShareEntity ve = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.v7_item_img);
		TextView text  = (TextView) convertView.findViewById(R.id.v7_item_text);
		
		image.setBackgroundResource(ve.getResourceId());
		text.setText(ve.getName());
		return convertView;
	}
	
	
	/**
	 * The staging list is cleared on the calling thread before the worker starts, so each call
	 * rebuilds the seven entries from scratch.
	 */
	public void setData(){
		temp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				V7ShareEntity sms = new V7ShareEntity("短信", R.drawable.btn_share_sms);
				V7ShareEntity xinlangweibo = new V7ShareEntity("新浪微博",R.drawable.btn_share_sina);
				V7ShareEntity tengxunweibo = new V7ShareEntity("腾讯微博",R.drawable.btn_share_qq);
				V7ShareEntity weixinpengyou = new V7ShareEntity("微信朋友圈",R.drawable.btn_share_weixin);
				V7ShareEntity weixinhaoyou = new V7ShareEntity("微信好友",R.drawable.btn_share_weixin);
				V7ShareEntity yixinhaoyou = new V7ShareEntity("易信好友",R.drawable.btn_share_yixin);
				V7ShareEntity yixinpengyou = new V7ShareEntity("易信朋友圈",R.drawable.btn_share_yixin_haoyou);
		
				temp.add(sms);
				temp.add(xinlangweibo);
				temp.add(tengxunweibo);
				temp.add(weixinpengyou);
				temp.add(weixinhaoyou);
				temp.add(yixinhaoyou);
				temp.add(yixinpengyou);
				handler.sendEmptyMessage(100);
			}
		}).start();
	}

}
