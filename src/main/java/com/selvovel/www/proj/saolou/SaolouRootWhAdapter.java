/*
 * Adapter for the floor list. setData builds ten sample PlanRoot entries locally into pfjsTemps
 * and posts message 100, and the handler then copies them into pfjs and refreshes the list. Row
 * taps are forwarded to the host's Imanager.showDialog.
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

public class SaolouRootWhAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PlanRoot> pfjs = new ArrayList<PlanRoot>();
	private List<PlanRoot> pfjsTemps = new ArrayList<PlanRoot>();

	public SaolouRootWhAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		 // The context must implement Imanager, or this cast throws ClassCastException.
		 this.imanager = (Imanager) context;
	}

	@Override
	public int getCount() {
		return pfjs.size();
	}

	@Override
	public Object getItem(int position) {
		return pfjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View v = arg1;
		if (v == null) {
			v = inflater.inflate(R.layout.sl_plan_root_wh_item, null);
		}
		TextView planroot_title = (TextView) v
				.findViewById(R.id.planroot_title);
		TextView planroot_name = (TextView) v
				.findViewById(R.id.planroot_name);
		TextView planroot_status = (TextView) v
				.findViewById(R.id.planroot_status);
		final PlanRoot planfj = pfjs.get(position);
		planroot_title.setText(planfj.getRootName());
		planroot_name.setText(planfj.getRoomCnt());
		// Appending "" turns the int status into a String, so setText treats it as text rather
		// than as a resource id.
		planroot_status.setText(planfj.getStatus() + "");
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imanager.showDialog();
			}
		});
		return v;
	}

	/**
	 * The handler is bound to the thread that built the adapter, so the swap into pfjs runs on a
	 * later loop pass, after setData returns.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				pfjs.clear();
				pfjs.addAll(pfjsTemps);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public void setData() {
		pfjsTemps.clear();
		for (int i = 0; i < 10; i++) {
			PlanRoot pf = new PlanRoot();
			pf.setId(i + 1);
			// Floor names count from one, as in 第1层 for i = 0.
			pf.setRootName("第"+(i+1) + "层");
			pf.setRoomCnt("宿舍个数:32个");
			// Integer division groups the status: floors 1–3 get 0, 4–6 get 1, 7–9 get 2, and
			// floor 10 gets 3.
			pf.setStatus(i/3);
			pfjsTemps.add(pf);
		}
		handler.sendEmptyMessage(100);
	}
	
    private Imanager imanager;
	public interface Imanager{
		public void showDialog();
	}
}
