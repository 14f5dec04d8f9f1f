/*
 * Loads the lines of one order from the server and feeds them to a ListView. setData clears a
 * staging list, and a worker thread then fetches the JSON and parses it into Detail objects in
 * temp. A message with what 100 lets the handler, on the thread that built the adapter, copy temp
 * into the displayed list, refresh the view and report the row count to the owning context through
 * IDetailManager. The context passed in must implement IDetailManager, because the constructor
 * casts it.
 */
package com.selvovel.www.proj.v1.sale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单明细适配器
 * */
@SuppressLint("HandlerLeak")
public class DetailAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Staging list that the worker thread writes. Only the handler copies it into list, so the
	 * view never reads a half-filled list.
	 */
	private List<Detail> temp=new ArrayList<Detail>();
	private List<Detail> list=new ArrayList<Detail>();
	private HttpService httpService;
	private IDetailManager detailManager;
	public interface IDetailManager{
		/**
		 * 隐藏视图组件并显示相应错误显示信息
		 * @param count
		 * 		表示相应数据数目
		 * */
		void showErrMsg(int count);//隐藏视图组件并显示相应错误显示信息
	}
	
	public DetailAdapter(Context context){
		this.context=context;
		this.httpService=new HttpService(context);
		inflater=LayoutInflater.from(context);
		// Throws ClassCastException if the context does not implement IDetailManager.
		detailManager=(IDetailManager)context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Rows are recycled, and a reused view keeps its old text. That is why every text
			// field below is set again on each call.
			convertView=inflater.inflate(R.layout.sale_total_item, null);
		}
		TextView product_name=(TextView)convertView.findViewById(R.id.product_name);
		TextView product_price=(TextView)convertView.findViewById(R.id.product_price);
		TextView product_paid=(TextView)convertView.findViewById(R.id.product_paid);
		TextView product_pay=(TextView)convertView.findViewById(R.id.product_pay);
		TextView custor_name=(TextView)convertView.findViewById(R.id.custor_name);
		TextView link_mobile=(TextView)convertView.findViewById(R.id.link_mobile);
		TextView sale_no=(TextView)convertView.findViewById(R.id.sale_no);
		TextView sale_createtime=(TextView)convertView.findViewById(R.id.sale_createtime);
		TextView sale_count=(TextView)convertView.findViewById(R.id.sale_count);
		TextView sale_nopaid=(TextView)convertView.findViewById(R.id.sale_nopaid);
		TextView wangdou=(TextView)convertView.findViewById(R.id.wang_dou);
		TextView shidewangdou=(TextView)convertView.findViewById(R.id.shide_wang_dou);
		
		LinearLayout shidewangdoulayout=(LinearLayout)convertView.findViewById(R.id.shidewangdoulayout);
		shidewangdoulayout.setVisibility(View.VISIBLE);
		Detail d=list.get(position);
		product_name.setText(d.getProName());
		product_price.setText(d.getSaleProSale()+"");
		product_paid.setText(d.getSaleMoneyPaid()+"");
		product_pay.setText(d.getSaleMoneyPay()+"");
		custor_name.setText(d.getSaleCusterName());
		link_mobile.setText(d.getSaleCusterMobile());
		sale_no.setText(d.getSaleNo());
		sale_createtime.setText(d.getCreateTimeStr());
		sale_count.setText(d.getSaleProCnt()+"");
		sale_nopaid.setText(d.getSaleMoneyNoPay()+"");
		wangdou.setText(d.getSaleScore()+"");
		// State 0 means the order is not yet processed, so its final points are not known. For
		// example, saleState 0 shows 等待处理.., while saleState 2 shows saleFinalScore.
		if(0==d.getSaleState()){
			shidewangdou.setText("等待处理..");
		}else{
			shidewangdou.setText(""+d.getSaleFinalScore());
		}
		return convertView;
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the thread that creates the adapter,
	 * which here is the activity's main thread in onCreate. handleMessage therefore runs there and
	 * may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100://请求成功
				// Replaces the rows rather than appending, so after a reload list holds exactly
				// what the worker staged.
				list.clear();
				list.addAll(temp);
				notifyDataSetChanged();
				detailManager.showErrMsg(list.size());
				break;
			default:break;
			}
		}
	};
	
	public void setData(final int saleId){
		// Cleared on the caller's thread before the worker starts, so rows from an earlier load
		// are dropped.
		this.temp.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this worker thread a message queue. It is quit before loop
				// is called, so loop returns at once and the thread ends.
				Looper.prepare();
				try {
					String result=httpService.findSaleDetailById(saleId);
					JSONObject jsobj=new JSONObject(result);
					int state=jsobj.getInt("state");
					// Every outcome posts 100, so showErrMsg closes the dialog. A refused or
					// failed load shows the rows read so far.
					if(state==0){
						JSONObject dataobj=jsobj.getJSONObject("data");
						JSONArray sales=dataobj.getJSONArray("objs");
						for(int i=0;i<sales.length();i++){
							JSONObject bean=sales.getJSONObject(i);
							Detail sale=JSONHelper.parseObject(bean, Detail.class);
							temp.add(sale);
						}
						Message message=new Message();
						Bundle bundle=new Bundle();
						bundle.putInt("_count", sales.length());
						message.setData(bundle);
						message.what=100;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(100);
				}
				Looper.myLooper().quit();
				Looper.loop();//消息循环队列
			}
		}).start();
	}

}
