/*
 * Draws the bottom navigation bar as a one-row GridView of four tabs, each with a name, a checked
 * flag and an icon. onAttach binds the host activity as TabManager. onActivityCreated builds the
 * tabs, sizes the grid from screen density, wires clicks and tells the host that tab 0 is active.
 * A tab tap is posted to a main-thread Handler that asks the host to change page. The host answers
 * with refreshData, which marks the chosen tab on a worker thread and posts back to redraw the
 * grid.
 */
package com.selvovel.www.proj.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.main.Tab;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {

	private List<Tab> data = new ArrayList<Tab>();
	
	private GridView grid;
	private GridAdapter gridAdapter;
	
	/**
	 * Pressed icons indexed by tab position, with sourceUnSelId holding the normal ones; each
	 * array needs an entry for every tab, or refreshData goes out of bounds.
	 */
	private static final Integer[] sourceSelId = new Integer[] {
		R.drawable.message_proress, R.drawable.biz_press,R.drawable.source_press,R.drawable.me_press,
	};
	
	private static final Integer[] sourceUnSelId = new Integer[] {
		R.drawable.message_normal, R.drawable.biz_normal,R.drawable.source_normal,R.drawable.me_normal
		};
	
	
	private TabManager context;
	
	public interface TabManager {
		public void manage(int index);
		public void changePage(int index);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement TabManager; otherwise this cast throws
		// ClassCastException.
		context = (TabManager) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_bottom, container, false);
		
		grid = (GridView)view.findViewById(R.id.bottom_grid);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gridAdapter = new GridAdapter();
		
		//初始化数据
		Tab t1 = new Tab("信息",true,R.drawable.message_proress);
		Tab t2 = new Tab("商机",false,R.drawable.biz_normal);
		Tab t3 = new Tab("资源",false,R.drawable.source_normal);
		Tab t4 = new Tab("我的",false,R.drawable.me_normal);
		// Tab order matches the icon arrays and the pager pages; index 0 is the first tab and
		// starts out checked.
		data.add(t1);
		data.add(t2);
		data.add(t3);
		data.add(t4);
		// Sized before the adapter is set, so the grid lays out as a single row from the start.
		setGridView(data.size());
		
		grid.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		
		initEvent();
		
		// Tells the host the first tab is active, and the host answers by calling refreshData(0).
		context.manage(0);
	}

	
	private void setGridView(int size) {
		int wInDip = 84;
		int itemInDip = 80;
		int horizontalSpacing = 5;
		DisplayMetrics dm = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        float density = dm.density;                
         
        // Example: density 2.0 and four tabs give a grid 4 × 84 × 2 = 672 px wide and columns 80 ×
        // 2 = 160 px wide.
        int gridviewWidth = (int) (size * (wInDip) * density);  
        int itemWidth = (int) (itemInDip * density);  
          
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
        grid.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键      
        grid.setColumnWidth(itemWidth); // 设置列表项宽  
        // setHorizontalSpacing takes pixels, so this 5 is not scaled by density.
        grid.setHorizontalSpacing(horizontalSpacing); // 设置列表项水平间距  
        grid.setStretchMode(GridView.NO_STRETCH);                
        // One column per tab keeps every tab on a single row.
        grid.setNumColumns(size); // 设置列数量=列表集合数  
	}
	
	private final class GridAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public GridAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null) {
				view = inflater.inflate(R.layout.tab_bottom_item, null);
			}
			ImageView image = (ImageView)view.findViewById(R.id.bottom_image);
			TextView textView = (TextView)view.findViewById(R.id.bottom_title);
			
			Tab tab = data.get(position);
			// The icon is set as the view background, using the tab's current resource id as set
			// by refreshData.
			image.setBackgroundResource(tab.getResourId());
			textView.setText(tab.getName());
			if(tab.isCheck()) {
				textView.setTextColor(getResources().getColor(R.color.text_select));
			}else {
				textView.setTextColor(getResources().getColor(R.color.text_unselect));
			}
			
			return view;
		}
	}
	
	
	/**
	 * Updates every tab's checked flag and icon off the main thread, then posts 100 so the grid
	 * redraws on the main thread.
	 */
	public void refreshData(final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper for this worker thread. Looper.loop() runs that looper's
				// queue until the quit request ends it.
				Looper.prepare();
				for(int i=0;i<data.size();i++) {
					Tab tab = data.get(i);
					if(i==index) {
						tab.setCheck(true);
						// Example: index 2 gives tab 2 its pressed icon and the checked flag,
						// while tabs 0, 1 and 3 get their normal icons.
						tab.setResourId(sourceSelId[i]);
					}else {
						tab.setCheck(false);
						tab.setResourId(sourceUnSelId[i]);
					}
				}
				handler.sendEmptyMessage(100);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	
	private void initEvent() {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				//发送handler msg			
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				// Sent through the handler rather than calling the host directly; the host's
				// changePage then moves the pager, which calls back into manage and refreshData.
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 101;
				handler.sendMessage(msg);
			}
			
		});
	}
	
	/**
	 * The field initialiser runs when the fragment is constructed, binding the handler to that
	 * thread's looper, which is the main thread for a fragment built in TabActivity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				gridAdapter.notifyDataSetChanged();
				break;	
			case 101:
				int index = msg.getData().getInt("index");
				context.changePage(index);
				break;
			default:
				break;
			}
		};
	};
	
}
