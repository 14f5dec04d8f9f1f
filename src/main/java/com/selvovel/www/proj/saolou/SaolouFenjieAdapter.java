/*
 * Read-only list adapter for floor assignments. setData fills pfjsTemps with ten Planfj items and
 * posts message 100; the Handler then copies them into pfjs and refreshes the view. Rows show a
 * title and a name and have no click handling, so unlike the other adapters here it needs no
 * callback interface from its Context.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 任务分解列表Adapter
 *
 */
@SuppressLint("HandlerLeak")
public class SaolouFenjieAdapter extends BaseAdapter {
	private List<Planfj> pfjs = new ArrayList<Planfj>();
	private List<Planfj> pfjsTemps = new ArrayList<Planfj>();
	private LayoutInflater inflater;

	/**
	 * Bound to the constructing thread's Looper; pfjs is changed only here, always together with
	 * the notifyDataSetChanged that follows.
	 */
	private Handler handler = new Handler() {
		@Override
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

	public SaolouFenjieAdapter(Context context) {
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View view, ViewGroup group) {
		// A recycled row is reused as is, and both texts are overwritten on every bind.
		if (view == null) {
			view = inflater.inflate(R.layout.sl_plan_fenjie_item, null);
		}
		TextView planfj_title = (TextView) view.findViewById(R.id.planfj_title);
		TextView planfj_name = (TextView) view.findViewById(R.id.planfj_name);
		Planfj pf = pfjs.get(position);
		planfj_title.setText(pf.getTitle());
		planfj_name.setText(pf.getName());
		return view;
	}

	public void setData() {
		pfjsTemps.clear();
		Planfj pf;
		for (int i = 0; i < 10; i++) {
			pf = new Planfj();
			pf.setId(i + 1);
			pf.setName("张伟");
			// Titles number the floors 1 to 10 from the loop index, while every item gets the same
			// name.
			pf.setTitle("第" + (i + 1) + "层负责人");
			pfjsTemps.add(pf);
		}
		handler.sendEmptyMessage(100);
	}
}
