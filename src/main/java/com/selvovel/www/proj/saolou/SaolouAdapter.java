/*
 * List adapter for plan rows. setData fills planTemps with ten sample plans and sends message 100;
 * the handler copies them into plans and redraws. Every row tap calls manager.showDetail with no
 * position or plan.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;

import java.util.ArrayList;
import java.util.List;

public class SaolouAdapter extends BaseAdapter {

	/**
	 * The list that getCount, getItem and getView read. It is replaced only inside the handler.
	 */
	private List<Plan> plans = new ArrayList<Plan>();
	private List<Plan> planTemps = new ArrayList<Plan>();

	private LayoutInflater inflater;
	private Imanager manager;

	public SaolouAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		// The context has to implement Imanager, or this cast throws ClassCastException.
		this.manager = (Imanager)context;
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is filled again with the current plan, so no old row text remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sl_plan_list_item, null);
		}

		TextView plan_title = (TextView)convertView.findViewById(R.id.plan_title);
		TextView plan_endtime = (TextView)convertView.findViewById(R.id.plan_endtime);
		TextView plan_status = (TextView)convertView.findViewById(R.id.plan_status);
		TextView plan_lv = (TextView)convertView.findViewById(R.id.plan_lv);

		Plan plan = plans.get(position);
		plan_title.setText(plan.getTitle());
		plan_endtime.setText("有效日期至" + plan.getEndTime());
		plan_status.setText(plan.getStatus());
		plan_lv.setText(plan.getLv());
		
		// The same callback runs for every row, so the detail screen cannot tell which plan was
		// tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manager.showDetail();
			}
		});
		return convertView;
	}

	/**
	 * Bound to the looper of the creating thread, which is the main thread when the adapter is
	 * built in onCreate.
	 */
	private Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				plans.clear();
				plans.addAll(planTemps);
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * planTemps is cleared first, so repeated refreshes give ten rows rather than adding more. The
	 * ids run from 1 to 10, and the period number in each title is id, so the first title reads
	 * "…第1期…" and the last "…第10期…".
	 */
	public void setData () {
		planTemps.clear();
		for ( int i=0;i<10;i++) {
			Plan p = new Plan();
			p.setId(i + 1);
			p.setTitle("星河学院2016年第" + (i+1)  + "期扫楼任务");
			p.setEndTime("2016年10月1日");
			p.setStatus("任务经进行中");
			p.setLv("完成率  10%");
			planTemps.add(p);
		}
		handler.sendEmptyMessage(100);
	}
	
	public interface Imanager {
		void showDetail ();
	}
	
}
