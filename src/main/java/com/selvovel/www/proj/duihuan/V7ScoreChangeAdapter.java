/*
 * Grid adapter for four payment and shop entries, each drawn as an icon and a label from a
 * V7ShareEntity using the share_to_item layout. setData fills a staging list on a new thread and
 * then posts code 100. The handler runs on the thread that built the adapter, copies the staging
 * list into the displayed list and calls notifyDataSetChanged. getCount, getItem and getView read
 * only the displayed list.
 */
package com.selvovel.www.proj.duihuan;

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
import com.selvovel.www.proj.fenxiang.V7ShareEntity;

import java.util.ArrayList;
import java.util.List;

public class V7ScoreChangeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Staging list, filled by setData's worker thread and never read by the view methods.
	 */
	private List<V7ShareEntity> temp = new ArrayList<V7ShareEntity>();
	/**
	 * Displayed list, changed only inside the handler, so it stays empty until the first code 100
	 * arrives.
	 */
	private List<V7ShareEntity> list = new ArrayList<V7ShareEntity>();
	
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
	    	switch (msg.what) {
			case 100:
				// Clearing before addAll makes the displayed list copy the staging list rather
				// than grow on a repeated setData.
				list.clear();
				list.addAll(temp);
				notifyDataSetChanged();
				break;
	
			default:
				break;
			}
        };
    };
	
	
	public V7ScoreChangeAdapter(Context context){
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
		// A recycled cell is reused and has only its icon and label overwritten, so nothing from
		// an earlier position carries over.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.share_to_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.v7_item_img);
		TextView text  = (TextView) convertView.findViewById(R.id.v7_item_text);
		V7ShareEntity ve = list.get(position);
		
		image.setBackgroundResource(ve.getResourceId());
		text.setText(ve.getName());
		return convertView;
	}
	
	
	public void setData(){
		temp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				V7ShareEntity weixinzhifu = new V7ShareEntity("微信支付",R.drawable.v7_weixinzhifu);
				V7ShareEntity zhifubaozhifu = new V7ShareEntity("支付宝支付", R.drawable.v7_zhifubaozhifu);
				V7ShareEntity yizhifu = new V7ShareEntity("翼支付",R.drawable.v7_yizhifu);
				V7ShareEntity shangcheng = new V7ShareEntity("商城",R.drawable.v7_shangcheng);
		
				temp.add(weixinzhifu);
				temp.add(zhifubaozhifu);
				temp.add(yizhifu);
				temp.add(shangcheng);
				handler.sendEmptyMessage(100);
			}
		}).start();
	}

}
