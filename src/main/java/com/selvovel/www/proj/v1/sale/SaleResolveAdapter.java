/*
 * Shows sale detail records as editable list rows, recomputes each row's totals as the user types,
 * and posts a row's edited values to the server. setData fetches records on a worker thread into
 * temp, and handler message 100 later copies them into details on the handler's thread and
 * refreshes the list. getView binds one Detail to a row and wires text watchers plus a save
 * button. The button posts the row's fields through HttpService.feedBack on a worker thread, and
 * the reply comes back to the handler as message 200 or 101. The handler is created without a
 * Looper argument, so it binds to the thread that constructs the adapter, and that thread must be
 * the UI thread for its list updates to work.
 */
package com.selvovel.www.proj.v1.sale;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleResolveAdapter extends BaseAdapter {
	/**
	 * Rows actually shown; only the handler replaces its contents, on message 100, so the
	 * adapter's data changes on one thread.
	 */
	private List<Detail> details=new ArrayList<Detail>();
	/**
	 * Staging list filled by setData's worker thread and copied into details when message 100
	 * arrives.
	 */
	private List<Detail> temp=new ArrayList<Detail>();
	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	public SaleResolveAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.httpService=new HttpService(context);
		// The context passed in must implement SaleResoveManager, otherwise this cast throws
		// ClassCastException when the adapter is built.
		this.manager=(SaleResoveManager)context;
	}
	// 100: list loaded, 101: save failed, 200: item saved
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 100:
				details.clear();
				details.addAll(temp);
				notifyDataSetChanged();
				break;
			case 200:
				Bundle data=msg.getData();
				Detail d=(Detail)data.getSerializable("_detail");
				for(Detail dd:details){
					// Every row whose sale id matches the saved one gets state 1, so on the next
					// bind getView hides its save button and shows the status text instead.
					if(dd.getSaleId()==d.getSaleId()){
						dd.setSaleState(1);
						dd.setStatus("已处理");
					}
				}
				notifyDataSetChanged();
				break;
			case 101:
				SFToast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
				break;
				
			}
		}
	};
	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id of their own, so the position stands in as the id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		if(view==null){
			// A new row is inflated only when the list has no recycled view to reuse; a recycled
			// view is rebound with this position's Detail below.
			view=inflater.inflate(R.layout.sale_resolve_item, null);
		}
		TextView product_name=(TextView)view.findViewById(R.id.product_name);
		final EditText product_price=(EditText)view.findViewById(R.id.product_price);
		final EditText count=(EditText)view.findViewById(R.id.count);
		final EditText pay=(EditText)view.findViewById(R.id.pay);
		final EditText paid=(EditText)view.findViewById(R.id.paid);
		final EditText custor_name=(EditText)view.findViewById(R.id.custor_name);
		final EditText link_mobile=(EditText)view.findViewById(R.id.link_mobile);
		final EditText saleFinalScore=(EditText)view.findViewById(R.id.saleFinalScore);
		final EditText nopay=(EditText)view.findViewById(R.id.nopay);
		final EditText saleScore=(EditText)view.findViewById(R.id.saleScore);
		Button button=(Button)view.findViewById(R.id.save_update);
		TextView bottom=(TextView)view.findViewById(R.id.save_update_stauts);
		TextView shuoming=(TextView)view.findViewById(R.id.detail_shuoming);
		final Detail detail=details.get(position);
		product_name.setText(detail.getProName());
		product_price.setText(detail.getSaleProSale()+"");
		count.setText(detail.getSaleProCnt()+"");
		pay.setText(detail.getSaleMoneyPay()+"");
		paid.setText(detail.getSaleMoneyPaid()+"");
		custor_name.setText(detail.getSaleCusterName());
		link_mobile.setText(detail.getSaleCusterMobile());
		shuoming.setText("订单明细:"+(position+1)+"("+detail.getStatus()+")");
		saleFinalScore.setText(detail.getSaleFinalScore()+"");
		nopay.setText(detail.getSaleMoneyNoPay()+"");
		saleScore.setText(detail.getSaleScore()+"");
		// State 0 means the sale is not yet handled, so the save button shows; any other state
		// shows the status text.
		if(detail.getSaleState()==0){
			button.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.GONE);
		}else{
			button.setVisibility(View.GONE);
			bottom.setVisibility(View.VISIBLE);
		}
		// Price and count feed the same sums, so one watcher serves both.
		TextWatcher sums=new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){
			
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,	int arg3) {
		
			}
			@Override
			public void afterTextChanged(Editable s) {
				try {
				BigDecimal unit=detail.getSaleSocreUnit();
				BigDecimal priceValue=new BigDecimal(CommUtils.returnStr(product_price.getText().toString()));
				BigDecimal countValue=new BigDecimal(CommUtils.returnStr(count.getText().toString()));
				// Example: price 2.5 and count 4 give pay 10.0; with paid 3, unpaid becomes 7.0;
				// with a score unit of 2, the final score becomes 8. Writing pay also fires pay's
				// own watcher, which recomputes unpaid and the score again.
				BigDecimal payValue=priceValue.multiply(countValue);
				pay.setText(payValue+"");
				BigDecimal paidValue=new BigDecimal(CommUtils.returnStr(paid.getText().toString()));
				BigDecimal noPayValue=payValue.subtract(paidValue);
				nopay.setText(noPayValue+"");
				BigDecimal scoreValue=unit.multiply(countValue);
				saleFinalScore.setText(scoreValue+"");
				} catch (NumberFormatException e) {
					// A number still being typed, e.g. a lone ".", changes nothing yet.
				}
			}
		};
		product_price.addTextChangedListener(sums);
		count.addTextChangedListener(sums);
		// Runs both when the user edits pay and when the price/count watcher writes it, so a pay
		// typed by hand stands until price or count is edited again.
		pay.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
				BigDecimal unit=detail.getSaleSocreUnit();
				BigDecimal payValue=new BigDecimal(CommUtils.returnStr(pay.getText().toString()));
				BigDecimal paidValue=new BigDecimal(CommUtils.returnStr(paid.getText().toString()));
				BigDecimal countValue=new BigDecimal(CommUtils.returnStr(count.getText().toString()));
				BigDecimal noPayValue=payValue.subtract(paidValue);
				nopay.setText(noPayValue+"");
				BigDecimal scoreValue=unit.multiply(countValue);
				saleFinalScore.setText(scoreValue+"");
				} catch (NumberFormatException e) {
					// A number still being typed, e.g. a lone ".", changes nothing yet.
				}
			}
		});
		// Paid only affects the unpaid amount, so this watcher leaves pay and the score alone.
		paid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
				BigDecimal payValue=new BigDecimal(CommUtils.returnStr(pay.getText().toString()));
				BigDecimal paidValue=new BigDecimal(CommUtils.returnStr(paid.getText().toString()));
				BigDecimal noPayValue=payValue.subtract(paidValue);
				nopay.setText(noPayValue+"");
				} catch (NumberFormatException e) {
					// A number still being typed, e.g. a lone ".", changes nothing yet.
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The request runs off the UI thread; results return through the handler because
				// views may only be touched on the UI thread.
				new Thread(new Runnable(){
					@Override
					public void run() {
						// The worker thread needs a Looper so SFToast can be shown from it.
						// loopForToasts() at the end keeps that thread alive to show the toast.
						Looper.prepare();
						try {
						HashMap<String,Object> paramMap=new HashMap<String,Object>();
						paramMap.put("s.proName", detail.getProName());
						// Each field is both sent in the request map and written back into detail,
						// so the Detail that travels with message 200 and later rebinds carry the
						// edited values. Non-numeric text in any amount field makes new BigDecimal
						// throw, which the catch below turns into message 101.
						paramMap.put("s.proPrice", CommUtils.returnStr(CommUtils.returnStr(product_price.getText().toString())));
						detail.setProPrice(new BigDecimal(CommUtils.returnStr(product_price.getText().toString())));
						paramMap.put("s.saleCreateUserId", detail.getSaleCreateUserId());
						paramMap.put("s.saleCusterMobile", link_mobile.getText().toString());
						detail.setSaleCusterMobile(link_mobile.getText().toString());
						paramMap.put("s.saleCusterName", custor_name.getText().toString());
						detail.setSaleCusterName(custor_name.getText().toString());
						paramMap.put("s.saleFinalScore", CommUtils.returnStr(saleFinalScore.getText().toString()));
						detail.setSaleFinalScore(new BigDecimal(CommUtils.returnStr(saleFinalScore.getText().toString())));
						paramMap.put("s.saleId", detail.getSaleId());
						paramMap.put("s.saleMoneyNoPay", CommUtils.returnStr(nopay.getText().toString()));
						detail.setSaleMoneyNoPay(new BigDecimal(CommUtils.returnStr(nopay.getText().toString())));
						paramMap.put("s.saleMoneyPaid", CommUtils.returnStr(paid.getText().toString()));
						detail.setSaleMoneyPaid(new BigDecimal(CommUtils.returnStr(paid.getText().toString())));
						paramMap.put("s.saleMoneyPay", CommUtils.returnStr(pay.getText().toString()));
						detail.setSaleMoneyPay(new BigDecimal(CommUtils.returnStr(pay.getText().toString())));
						paramMap.put("s.saleNo", detail.getSaleNo());
						paramMap.put("s.saleProCnt", CommUtils.returnStr(count.getText().toString()));
						detail.setSaleProCnt(new BigDecimal(CommUtils.returnStr(count.getText().toString())));
						paramMap.put("s.saleProNo", detail.getSaleNo());
						paramMap.put("s.saleProSale", CommUtils.returnStr(product_price.getText().toString()));
						paramMap.put("s.saleScore", detail.getSaleScore());
						detail.setSaleProSale(new BigDecimal(CommUtils.returnStr(product_price.getText().toString())));
							String json=httpService.feedBack(paramMap);
							JSONObject obj=new JSONObject(json);
							// Only state 0 marks the row saved and shows the server's desc text;
							// any other state sends no message, so the row keeps its save button
							// and no toast appears.
							if(obj.getInt("state")==0){
								Bundle data=new Bundle();
								// The whole Detail travels in the bundle, but the handler uses
								// only its sale id to find the rows to mark.
								data.putSerializable("_detail", detail);
								Message msg=new Message();
								msg.what=200;
								msg.setData(data);
								handler.sendMessage(msg);
								SFToast.makeText(context, obj.getString("desc"), Toast.LENGTH_SHORT).show();
							}
						}catch(Exception e){
							e.printStackTrace();
							Log.e("error",e.getLocalizedMessage(),e);
							// Any failure, whether network, JSON or number parsing, reaches the UI
							// thread as message 101, which shows the save-failed toast.
							handler.sendEmptyMessage(101);
						}
						CommUtils.loopForToasts();
					}
				}).start();
			}
		});
		return view;
	}
	/**
	 * Loads the page number currno of sales filtered by saleNo. temp is cleared at once on the
	 * caller's thread, while details keeps the old rows until message 100 arrives. If the state is
	 * not 0 or an exception occurs, no message is sent and the list stays as it was.
	 */
	public void setData(final int currno,final String saleNo){
		temp.clear();
		new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				try{
					String json=httpService.findSales(currno,saleNo);
					JSONObject obj=new JSONObject(json);
					if(obj.getInt("state")==0){
						JSONArray array=obj.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							JSONObject bean=array.getJSONObject(i);
							// JSONHelper maps each JSON object in the data array onto a Detail.
							Detail d=JSONHelper.parseObject(bean, Detail.class);
							temp.add(d);
						}
						handler.sendEmptyMessage(100);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				Looper.myLooper().quit();
			}
		}).start();
	}
	private SaleResoveManager manager;
	/**
	 * Contract that the constructor requires its Context to implement; its one method takes no
	 * arguments.
	 */
	public interface SaleResoveManager{
		public void setData();
	}
}
