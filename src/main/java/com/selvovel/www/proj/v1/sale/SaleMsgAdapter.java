/*
 * Fills an Android ListView with orders from paged JSON responses. The HTTP fetch and parsing run
 * on a background thread, and the results are applied on the thread that built the adapter.
 * setData and setDataOfme each capture a load sequence number, fetch one page, parse its rows and
 * post them to the handler. The handler drops stale results, appends the rest to tempSaleData, and
 * copies the whole set into saleData, which getCount and getView read. The hosting Activity must
 * implement SaleMsgManager, which receives row clicks, a notice after each accepted load, and the
 * row count.
 */
package com.selvovel.www.proj.v1.sale;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleMsgAdapter extends BaseAdapter{
private Context  context; //上下文参数
	
	/**
	 * Set to the hosting Activity in the constructor; it receives clicks and load-finished
	 * notices.
	 */
	private SaleMsgManager  manager;

	/**
	 * Only the handler writes this list, by clearing it and copying tempSaleData in, so the view
	 * never shows a half-parsed page.
	 */
	private List<Sale> saleData=new ArrayList<Sale>();//订单数据
	
	/**
	 * Rows fetched on a worker thread are collected here by the handler. The list read by getCount and
	 * getView changes only when the handler copies these rows over.
	 */
	private List<Sale> tempSaleData=new ArrayList<Sale>();
	
	/**
	 * Counts page 1 loads. The handler drops rows from a load started before the latest page 1.
	 */
	private int loadSeq;
	
	private LayoutInflater  layoutInflater;  //布局转换器

	private HttpService httpService;  //网络链接
	
	
	/**
	 * The cast throws ClassCastException if the Activity does not implement SaleMsgManager. The
	 * handler field is a Handler built with no Looper argument, so it binds to the Looper of the
	 * thread that runs this constructor.
	 */
	public SaleMsgAdapter(Activity activity){
		this.context=activity;
		layoutInflater=LayoutInflater.from(context); 
		httpService = new HttpService(context);
		this.manager=(SaleMsgManager)activity;
		
	}

	@Override
	public int getCount() {
		return saleData.size();
	}

	@Override
	public Object getItem(int position) {
		return saleData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot, not an order, and can point
		// at a different order after a reload.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View  view= convertView;
		// Only the inflate is guarded by this if; every line after it runs for new and recycled
		// views alike, rebinding all fields and the click listener.
		if(view==null)
			 view = layoutInflater.inflate(R.layout.sale_appli_item, null);
			 final  Sale  sale=saleData.get(position);
			 TextView saleTitle=(TextView)view.findViewById(R.id.sale_title);
			 TextView  sale_createtime=(TextView)view.findViewById(R.id.sale_createtime);
			 TextView  sale_creator=(TextView)view.findViewById(R.id.sale_creator);
			 TextView  sale_status=(TextView)view.findViewById(R.id.sale_status);
			 TextView  sale_saleno=(TextView)view.findViewById(R.id.sale_saleno);
			 TextView  sale_resolvtime=(TextView)view.findViewById(R.id.sale_resolvtime);
			 TextView  sale_linkman=(TextView)view.findViewById(R.id.sale_linkman);
			 TextView  sale_linktel=(TextView)view.findViewById(R.id.sale_linktel);
			 
			 saleTitle.setText(sale.getSaleName())	;
			 sale_createtime.setText(sale.getCreateDateStr()+"下单");
			 sale_creator.setText(sale.getCreateUserName());
			 sale_saleno.setText("订单编号:"+sale.getSaleNo());
			 sale_resolvtime.setText("预处理时间:"+sale.getResolveDateStr());
			 sale_linkman.setText("联系人:"+sale.getLinkManName());
			 sale_linktel.setText("联系电话:"+sale.getLinkMobile());
		
			 // State 0 gets the init background, 1 gets doing, and 2, 3 or 4 get done; any other
			 // value sets no background here, leaving whatever the view already had.
			 int status=sale.getState();
			 if(status==0){
				 sale_status.setBackgroundResource(R.drawable.init);
			 }else if(status==1){
				 sale_status.setBackgroundResource(R.drawable.doing);
			 }else if(status==4||status==3||status==2){
				 sale_status.setBackgroundResource(R.drawable.done); 
			 }
			 
		
		
			 // The listener captures this row's Sale, so a click passes the id and order number of
			 // the order bound at that moment.
			 view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View clickedView) {
					  int saleId=sale.getId();
					  String saleNo=sale.getSaleNo();
					  manager.openSaleDetailActivity(saleId,saleNo);
				}});

		return view;
	}
	
	
	/**
	 * 获取订单数据
	 * @param currno
	 */
	 public  void   setData(int currno){
		 final  int  no=currno;
		 // Page 1 starts a new load: loadSeq is bumped and tempSaleData is cleared at once, while
		 // saleData keeps showing the old rows until the result arrives. Later pages reuse the
		 // current loadSeq, so they are accepted unless a page 1 starts in between. Example: page
		 // 1 (seq 1), then page 2 (seq 1), then page 1 again (seq 2); any result tagged 1 that
		 // arrives after that is dropped.
		 final  int  seq=(no==1)?++loadSeq:loadSeq;
		 // Each call gets its own list, filled on the worker thread and handed to the handler
		 // through msg.obj.
		 final  List<Sale>  rows=new ArrayList<Sale>();
		 if(no==1)
    	  	tempSaleData.clear();
		 
		 new  Thread(new Runnable(){

			public void run() {
				try{
					String  json= httpService.findSale2me(no);
					try {
						  JSONObject obj = new JSONObject(json);
						
						 // If state is not 0, parsing is skipped and an empty list is still
						 // posted, so a page-1 load then shows zero rows.
						 if (obj.getInt("state") == 0) {
							 JSONArray  array=obj.getJSONArray("data");
							 for(int i=0;i<array.length();i++){
								 JSONObject  bean =array.getJSONObject(i);
								 Sale  sale=new  Sale(); 
								 
								 sale.setId(bean.getInt("id"));
								 
								 String createDateStr=bean.getString("createDateStr");
								 // createDateStr is parsed with DateUtil.PATTEN_SECOND and
								 // reformatted to year, month and day only.
								 String  dataStr= DateUtil.formatDate(DateUtil.parseDate(createDateStr, DateUtil.PATTEN_SECOND) ,"yyyy年MM月dd日");
								 sale.setCreateDateStr(dataStr);
								 sale.setCreateUserName(bean.getString("createUserName"));
								 sale.setState(bean.getInt("state"));
								 sale.setStatus(bean.getString("status"));
								 sale.setResolveDateStr(bean.getString("resolveDateStr"));
								 sale.setCustName(bean.getString("custName"));
								 sale.setLinkManName(bean.getString("linkManName"));
								 sale.setLinkMobile(bean.getString("linkMobile"));
								 sale.setSaleNo(bean.getString("saleNo"));
								 String  saleSore=bean.getString("saleScore");
								 // A non-numeric or empty score makes BigDecimal throw
								 // NumberFormatException. That is not a JSONException, so the
								 // outer catch takes it and posts 100 with the rows parsed so far.
								 BigDecimal  s=new  BigDecimal(saleSore);
								 sale.setSaleScore(s);
								 
								 String  fsaleSore=bean.getString("saleFinalScore");
								 BigDecimal  fs=new  BigDecimal(fsaleSore);
								 sale.setSaleFinalScore(fs);
								 sale.setSaleName(bean.getString("saleName"));
								 rows.add(sale);
								 
							 }
							  
						 }
						 
						 
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(200);
					}
					 
					 // Posted after a clean parse and after a JSONException alike, carrying the
					 // rows parsed so far and the seq taken at call time.
					 handler.obtainMessage(100, seq, 0, rows).sendToTarget();
				}catch(Exception e){
					e.printStackTrace();
					// Network and other failures, including a bad score, still post the partial
					// rows, so a load that throws an Exception still ends in one 100 message.
					handler.obtainMessage(100, seq, 0, rows).sendToTarget();
				}
			}}).start();
		 
	 }
	 
	 
	 /**
	  * 获取 自己的订单 
	  * @param currno
	  */
	 public  void  setDataOfme(int currno){
		 
           final  int no=currno;
           // Same flow as setData, but the page comes from findSaleOfme. Both methods share
           // loadSeq and tempSaleData, so a page 1 from either one discards pending results from
           // the other, and later pages append to whichever list was started last.
           final  int seq=(no==1)?++loadSeq:loadSeq;
           final  List<Sale>  rows=new ArrayList<Sale>();
           
			 if(no==1)
	         	  	tempSaleData.clear();
			 
			 new  Thread(new Runnable(){

				public void run() {
					try{
						String  json= httpService.findSaleOfme(no);
						try {
							  JSONObject obj = new JSONObject(json);
							
							 if (obj.getInt("state") == 0) {
								 JSONArray  array=obj.getJSONArray("data");
								 for(int i=0;i<array.length();i++){
									 JSONObject  bean =array.getJSONObject(i);
									 Sale  sale=new  Sale(); 
									 
									 sale.setId(bean.getInt("id"));
									 String createDateStr=bean.getString("createDateStr");
									 String  dataStr= DateUtil.formatDate(DateUtil.parseDate(createDateStr, DateUtil.PATTEN_SECOND) ,"yyyy年MM月dd日");
									 sale.setCreateDateStr(dataStr);
									 sale.setCreateUserName(bean.getString("createUserName"));
									 sale.setState(bean.getInt("state"));
									 sale.setStatus(bean.getString("status"));
									 sale.setResolveDateStr(bean.getString("resolveDateStr"));
									 sale.setCustName(bean.getString("custName"));
									 sale.setLinkManName(bean.getString("linkManName"));
									 sale.setLinkMobile(bean.getString("linkMobile"));
									 sale.setSaleNo(bean.getString("saleNo"));
									 String  saleSore=bean.getString("saleScore");
									 BigDecimal  s=new  BigDecimal(saleSore);
									 sale.setSaleScore(s);
									 
									 String  fsaleSore=bean.getString("saleFinalScore");
									 BigDecimal  fs=new  BigDecimal(fsaleSore);
									 sale.setSaleFinalScore(fs);
									 sale.setSaleName(bean.getString("saleName"));
									 rows.add(sale);
									 
								 }
								  
							 }
							 
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(200);
						}
						 
						 handler.obtainMessage(100, seq, 0, rows).sendToTarget();
					}catch(Exception e){
						e.printStackTrace();
						handler.obtainMessage(100, seq, 0, rows).sendToTarget();
					}
				}}).start();
	 }
	 
	 
	 /**
	  * Runs on the Looper bound at construction, so both lists are written and
	  * notifyDataSetChanged is called there, not on the worker thread.
	  */
	 private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 100:
				// arg1 holds the seq captured when the load started. Any value other than the
				// current loadSeq marks a superseded load, which is ignored with no callbacks.
				if(msg.arg1!=loadSeq)
					break;
				// Rows accumulate across pages, and saleData is then rebuilt as a full copy; for
				// example, 10 rows from page 1 plus 10 from page 2 gives 20.
				tempSaleData.addAll((List<Sale>)msg.obj);
				saleData.clear();
				saleData.addAll(tempSaleData);
				notifyDataSetChanged();
				// Both callbacks run after the list is updated; showErrMsg receives the total row
				// count, which is 0 when nothing has loaded.
				manager.saleMsg();
				manager.showErrMsg(saleData.size());
			  break;
			  
			}
		}};

		
		
		/**
		 * Callbacks the hosting Activity must provide; the constructor casts the Activity to this
		 * type.
		 */
		public  interface   SaleMsgManager{
			
			public  void  openSaleDetailActivity(int id,String SaleNo);
			
			public  void  saleMsg();
			
			public  void  showErrMsg(int  curr);
		}
}
