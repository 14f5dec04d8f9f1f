/*
 * Adapter for a bed grid: setData stages six Bed items in listTemps and posts message 100, whose
 * handler copies them into list and refreshes the grid. Each cell shows the bed name and shows or
 * hides a status label according to the bed's status. Taps go to the Context through
 * Imanager.showDialog.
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
 * 床位 Adapter
 *
 */
@SuppressLint("HandlerLeak")
public class SaolouBedAdapter extends BaseAdapter {
	private List<Bed> list = new ArrayList<Bed>();
	private List<Bed> listTemps = new ArrayList<Bed>();
	private LayoutInflater inflater;
	private Imanager imanager;

	/**
	 * Bound to the constructing thread's Looper, so the list change and notifyDataSetChanged run
	 * there, after setData has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				list.addAll(listTemps);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	public SaolouBedAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The Context must implement Imanager, or this cast throws ClassCastException.
		imanager = (Imanager) context;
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
	public View getView(int position, View view, ViewGroup group) {
		if (view == null) {
			view = inflater.inflate(R.layout.sl_plan_info_input_bed_item, null);
		}
		TextView bed_name = (TextView) view.findViewById(R.id.bed_name);
		TextView bed_status = (TextView) view.findViewById(R.id.bed_status);
		Bed bed = list.get(position);
		bed_name.setText(bed.getBedName());
		int state = bed.getStatus();
		// Status 0 hides the label and any other value shows it; both branches set visibility
		// because a recycled cell may carry the other state.
		if (state == 0) {
			bed_status.setVisibility(View.GONE);
		} else {
			bed_status.setVisibility(View.VISIBLE);
		}

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No bed or position is passed, so the callee cannot tell which cell was tapped.
				imanager.showDialog();
			}
		});
		return view;
	}

	public void setData() {
		listTemps.clear();
		Bed pf;
		for (int i = 0; i < 6; i++) {
			pf = new Bed();
			pf.setId(i + 1);
			pf.setBedName("床位" + (i + 1));
			// i % 3 gives statuses 0,1,2,0,1,2, so the first and fourth beds hide their label and
			// the other four show it.
			pf.setStatus(i % 3);
			listTemps.add(pf);
		}
		handler.sendEmptyMessage(100);
	}

	public interface Imanager {
		public void showDialog();
	}
}
