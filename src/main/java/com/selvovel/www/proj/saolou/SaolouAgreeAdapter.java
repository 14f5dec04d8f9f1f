/*
 * Shows a list of Plan rows whose contents setData stages in planTemps; a Handler message then
 * copies them into plans. Every row tap goes to the hosting Context through Imanager.showDetail.
 * Callers construct the adapter with a Context that implements Imanager, attach it to a list view,
 * then call setData. Rows appear only once the queued message is handled, not during the setData
 * call.
 */
package com.selvovel.www.proj.saolou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 任务列表Adapter
 *
 */
@SuppressLint("HandlerLeak")
public class SaolouAgreeAdapter extends BaseAdapter {
	/**
	 * Backing list read by getCount, getItem and getView; it changes only inside handleMessage, so
	 * each change is followed at once by notifyDataSetChanged.
	 */
	private List<Plan> plans = new ArrayList<Plan>();
	/**
	 * Staging list that setData fills before the swap into plans.
	 */
	private List<Plan> planTemps = new ArrayList<Plan>();
	private LayoutInflater inflater;
	private Imanager manager;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
	 * copy runs on that thread in a later turn of its loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What code 100 is the one setData sends; clearing before addAll makes repeated calls
			// replace the list rather than append to it.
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

	public SaolouAgreeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Throws ClassCastException at construction if the Context does not implement Imanager.
		manager = (Imanager) context;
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
	public View getView(int position, View view, ViewGroup group) {
		// Reuses a recycled row when one is given and inflates only otherwise; every text is set
		// again on each bind, so no stale values remain.
		if (view == null) {
			view = inflater.inflate(R.layout.sl_plan_list_item, null);
		}
		TextView plan_title = (TextView) view.findViewById(R.id.plan_title);
		TextView plan_endtime = (TextView) view.findViewById(R.id.plan_endtime);
		TextView plan_status = (TextView) view.findViewById(R.id.plan_status);
		TextView plan_lv = (TextView) view.findViewById(R.id.plan_lv);
		Plan p = plans.get(position);
		plan_title.setText(p.getTitle());
		plan_endtime.setText("有效日期至" + p.getEndTime());
		plan_status.setText(p.getStatus());
		plan_lv.setText(p.getLv());
		// The listener ignores position, so every row calls the same showDetail.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.showDetail();
			}
		});
		return view;
	}

	public void setData() {
		planTemps.clear();
		Plan p;
		// Builds ten plans with ids 1 to 10; the loop index plus one is also written into each
		// title.
		for (int i = 0; i < 10; i++) {
			p = new Plan();
			p.setId(i + 1);
			p.setTitle("中国海洋大学2016年第" + (i + 1) + "期扫楼任务");
			p.setEndTime("2016年10月1日");
			p.setStatus("任务经进行中");
			p.setLv("完成率  10%");
			planTemps.add(p);
		}
		handler.sendEmptyMessage(100);
	}

	public interface Imanager {
		public void showDetail();
	}
}
