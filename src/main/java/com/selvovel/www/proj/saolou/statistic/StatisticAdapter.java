/*
 * Backs the per-school statistics list. setData fetches one task's statistics on a worker thread
 * and parses each JSON entry into a Statistic in temp. It then posts 100 on success or 101 on
 * failure to a Handler created with the adapter. That handler copies temp into the displayed list,
 * refreshes the view and reports the row count to the hosting activity through IStatisticManager.
 * getView fills one row per Statistic.
 */
package com.selvovel.www.proj.saolou.statistic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.saolou.Statistic;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	private IStatisticManager statisticManager;
	/**
	 * These are the rows shown. Only handleMessage changes them, so getView always reads a
	 * complete list.
	 */
	private List<Statistic> sses = new ArrayList<Statistic>();
	/**
	 * The worker thread fills this buffer, and it is copied into sses only after a whole response
	 * with state 0 has been parsed.
	 */
	private List<Statistic> temp = new ArrayList<Statistic>();
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Clearing before addAll replaces the rows instead of appending to them, so
				// repeated resumes do not duplicate schools.
				sses.clear();
				sses.addAll(temp);
				notifyDataSetChanged();
				statisticManager.closeDialog(sses.size());
				break;
			case 101:
				// A failure shows a toast and closes the dialog with the current list size.
				SFToast.makeText(context, "请求出错,请稍候重试", Toast.LENGTH_SHORT).show();		
				statisticManager.closeDialog(sses.size());
				break;
			default:
				break;
			}
		}
	};
	
	public interface IStatisticManager{
		public void closeDialog(int size);
	}
	
	public StatisticAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		httpService = new HttpService(this.context);
		// The context must implement IStatisticManager, or this cast throws ClassCastException
		// when the adapter is built.
		statisticManager = (IStatisticManager) context;
	}
	
	@Override
	public int getCount() {
		return sses.size();
	}

	@Override
	public Object getItem(int position) {
		return sses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout, and every text field is set again below, so no
		// value from its previous position stays visible.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.sl_statistic_item,null);
		}
		
		TextView schoolName = (TextView) convertView.findViewById(R.id.school_name);
		TextView liuliangxuqiu = (TextView) convertView.findViewById(R.id.liuliangxuqiu);
		TextView yunyingshang = (TextView) convertView.findViewById(R.id.yunyingshang);
		TextView shoujilaiyuan = (TextView) convertView.findViewById(R.id.shoujilaiyuan);
		TextView tongxinzhichu = (TextView) convertView.findViewById(R.id.tongxinzhichu);
		TextView lipinxuqiu = (TextView) convertView.findViewById(R.id.lipinxuqiu);
		TextView shoujipinpai = (TextView) convertView.findViewById(R.id.shoujipinpai);
		
		Statistic s = sses.get(position);
		liuliangxuqiu.setText(s.getFlowsStr());
		yunyingshang.setText(s.getYYS());
		shoujilaiyuan.setText(s.getmMobileSources());
		tongxinzhichu.setText(s.getTxzcStr());
		lipinxuqiu.setText(s.getGiftsStr());
		shoujipinpai.setText(s.getMobileBrandStr());
		schoolName.setText(s.getSchoolName());
		return convertView;
	}
	
	/**
	 * Without a network, a toast is shown, the dialog is closed and no request starts.
	 */
	public void setData(final int taskId){
		if(!CommUtils.isNetWorkConnected(context)){
			SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
			statisticManager.closeDialog(sses.size());
		}else{
			// Cleared on the calling thread before the worker starts, so each load begins with an
			// empty buffer.
			temp.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try{
						String json = httpService.findTaskStatistic(taskId);
						JSONObject obj = new JSONObject(json);
						// Any other state is reported as a failure, so the list does not change.
						if(obj.getInt("state") == 0){
							JSONArray array = obj.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								JSONObject jo = array.getJSONObject(i);
								// Each array element becomes one Statistic. A parse error on any
								// element jumps to the catch block, which reports failure and
								// leaves the displayed list unchanged.
								Statistic s = JSONHelper.parseObject(jo,Statistic.class);
								temp.add(s);
							}
							handler.sendEmptyMessage(100);
						}else{
							handler.sendEmptyMessage(101);
						}
					}catch (Exception e){
						e.printStackTrace();
						handler.sendEmptyMessage(101);
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
		
	}
}
