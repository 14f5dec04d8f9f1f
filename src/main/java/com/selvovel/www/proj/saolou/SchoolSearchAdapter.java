/*
 * Searches schools by name on a worker thread and lists the matches, each row with a toggle
 * button. setData fetches the JSON "data" array and parses it into School objects, then hands the
 * list to the handler. On message 100 the handler replaces the shown list; on 101 it shows an
 * error toast; both call the host's closeProgressDialog. The constructor casts the Context to
 * ImanagerSearch, so the host must implement it. Toggling a row flips the school's check flag and
 * icon, reports it through setSelected or removeSelected, and posts 200 to redraw.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolSearchAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	private List<School> schools = new ArrayList<School>();
	/**
	 * Holds the last fetched results; schools keeps its own copy via addAll, so clearing this in
	 * setData leaves the shown rows intact.
	 */
	private List<School> temps = new ArrayList<School>();
	private Context context;
	private HttpService httpService;
	private ImanagerSearch imanagerSearch;
	
	public SchoolSearchAdapter(Context context){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		imanagerSearch = (ImanagerSearch) context;
	}

	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public Object getItem(int position) {
		return schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(null == view){
			view = layoutInflater.inflate(R.layout.sl_plan_school_search_item, null);
		}
		
		TextView schoolNameView = (TextView) view.findViewById(R.id.school_sear_name);
		final School school = schools.get(position);
		schoolNameView.setText(school.getSname());
		
		Button checkBtn = (Button) view.findViewById(R.id.select_schools);
		// The icon is read from the School rather than the view, so a recycled row still shows the
		// right state.
		checkBtn.setBackgroundResource(school.getResourceId());
		checkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(school.isCheck()){
					school.setCheck(false);
					school.setResourceId(R.drawable.v2_common_select_off);
					imanagerSearch.removeSelected(school);
				}else{
					school.setCheck(true);
					school.setResourceId(R.drawable.v2_common_select_on);
					imanagerSearch.setSelected(school);
				}
				// Redraws through the handler so getView rebinds the changed icon.
				handler.sendEmptyMessage(200);
			}
		});
		return view;
	}
	
	/**
	 * A Handler built without a Looper argument binds to the thread that creates the adapter, so
	 * results from setData's worker are handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				SchoolSearchAdapter.this.schools.clear();
				temps = (List<School>) msg.obj;
				schools.addAll(temps);
				SchoolSearchAdapter.this.notifyDataSetChanged();
				imanagerSearch.closeProgressDialog(schools);	
				break;
			case 101:
				SFToast.makeText(context,"查询出错,请稍后重试", Toast.LENGTH_SHORT).show();
				// On error the previous list is passed on unchanged.
				imanagerSearch.closeProgressDialog(schools);
				break;
			case 200:
				SchoolSearchAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	};
	
	public void setData(final String schoolName){
		temps.clear();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// quit is requested before loop, so loop returns at once and the worker ends.
				Looper.prepare();
				final List<School> results = new ArrayList<School>();
				try {
					String json = httpService.searchSchool(schoolName);
					JSONObject obj = new JSONObject(json);
					JSONArray arr = obj.getJSONArray("data");
					for(int x=0;x<arr.length();x++){
						JSONObject o = arr.getJSONObject(x);
						School school = JSONHelper.parseObject(o, School.class);
						results.add(school);
					}
					
					// The results list passes to the handler thread; any failure above, including
					// a missing "data" key, goes to the catch and posts 101 instead.
					handler.obtainMessage(100, results).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	}
	
	public interface ImanagerSearch{
		public void setSelected(School sch);
		public void removeSelected(School sch);
		public void closeProgressDialog(List<School> schools);
		public void showDialog(School sch);
	}

}
