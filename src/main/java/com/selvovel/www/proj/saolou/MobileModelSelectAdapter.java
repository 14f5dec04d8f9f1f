/*
 * Grid adapter that lists the phone brand names returned by Const.getMobiles. setData copies them
 * into temp and posts message 100; the handler then replaces list and redraws, so displayed data
 * changes only on the handler's thread. A tap on a cell passes its name to the IMobileSelect
 * callback.
 */
package com.selvovel.www.proj.saolou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.util.Const;

import java.util.ArrayList;
import java.util.List;

public class MobileModelSelectAdapter extends BaseAdapter {

	// 手机数据
	private List<String> list = new ArrayList<String>();
	/**
	 * Staging copy filled by setData and moved into list by the handler.
	 */
	private List<String> temp = new ArrayList<String>();

	private LayoutInflater inflater;
	private Context context;
	private IMobileSelect mobileSelect;

	public MobileModelSelectAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The context must implement IMobileSelect, or this cast throws ClassCastException at
		// construction.
		mobileSelect = (IMobileSelect)context;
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
		if (convertView == null) {
			// Recycled views keep their old content, so the text and the listener are set again on
			// every call.
			convertView = inflater.inflate(R.layout.sl_mobile_model_item, null);
		}

		// 手机品牌
		TextView mobileName = (TextView)convertView.findViewById(R.id.mobile_select);

		final String name  = list.get(position);
		mobileName.setText(name + "");
		
		// The click listener captures this row's name, so a reused view reports the brand it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobileSelect.setMobileBrand(name + "");
			}
		});
		
		return convertView;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				list.addAll(temp);
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	public void setData () {
		temp.clear();
		temp.addAll(Const.getMobiles());
		handler.sendEmptyMessage(100);
	}
	
	/**
	 * Implemented by the host activity to receive the tapped brand name.
	 */
	public interface IMobileSelect {
		void setMobileBrand (String mobileName);
	}
	
}
