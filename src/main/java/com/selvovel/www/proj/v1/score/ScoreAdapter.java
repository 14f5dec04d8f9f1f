/*
 * Shows a list of Sale records as score rows and loads them off the main thread. setData starts a
 * worker thread that fetches JSON from one of two HttpService calls and, when "state" is 0, turns
 * the "data" array into Sale objects. The thread then posts the list to a main-thread Handler,
 * tagged with a request number. The handler drops any reply that is not the latest, replaces the
 * shown rows, and tells the host activity whether to show or hide its empty-state view. The
 * activity passed in must implement ScoreManager.
 */
package com.selvovel.www.proj.v1.score;

import android.annotation.SuppressLint;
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
import com.selvovel.www.proj.v1.sale.Sale;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class ScoreAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private HttpService httpService;
	/**
	 * Rows currently shown; only the handler changes them, on the main thread.
	 */
	private List<Sale> list = new ArrayList<Sale>();
	private List<Sale> tempData = new ArrayList<Sale>();
	/**
	 * Goes up by one on each setData call, so only the newest request's reply is applied.
	 */
	private int requestCount = 0;
	private ScoreManager scoreManager;

	public ScoreAdapter(Activity context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The cast throws ClassCastException at construction if the Activity does not implement
		// ScoreManager.
		this.scoreManager = (ScoreManager) context;
		httpService = new HttpService(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			view = inflater.inflate(R.layout.my_score_item, null);
		}
		
		TextView score_title = (TextView)view.findViewById(R.id.score_title);
		TextView score_content = (TextView)view.findViewById(R.id.score_content);
		TextView score_status_image = (TextView)view.findViewById(R.id.score_status_image);
		TextView score_title_img_txt = (TextView)view.findViewById(R.id.score_title_img_txt); 
		
		// Row images cycle through imageSourceId; with 5 ids, position 7 uses index 2.
		int index = position%ImageSourceIdUtil.imageSourceId.length;		
		
		Sale score = list.get(position);
		
		score_title.setText(score.getSaleName());
		score_content.setText(score.getCreateUserName()+"    处理时间:"+score.getResolveDateStr());
		score_status_image.setText("" + score.getSaleFinalScore());
		score_title_img_txt.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);	
		String title = score.getSaleName();
		// A null title becomes empty, and a longer one is cut to its first two characters, so
		// "ABCD" shows "AB" on the image badge.
		if(CommUtils.isNull(title)){
			title = "";
		}
		if(title.length()>2){
			title = title.substring(0, 2);
		}
		score_title_img_txt.setText(title);
		return view;
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// A reply whose arg1 is older than requestCount is ignored, so a slow earlier load
				// cannot overwrite data from a newer tab switch.
				if (msg.arg1 != requestCount) {
					break;
				}
				tempData = (List<Sale>) msg.obj;
				list.clear();
				list.addAll(tempData);
				// An empty list, whether from no data, a non-zero state or a failure, makes the
				// host show its empty-state view.
				if (list.size() > 0) {
					scoreManager.hideErrMsg();
				} else {
					scoreManager.showErrMsg();
				}
				notifyDataSetChanged();
				break;
			
			default:
				break;
			}
		};
	};
	
	public void setData(final int type){
		tempData.clear();
		final List<Sale> data = new ArrayList<Sale>();
		// The request number is captured before the thread starts; the reply carries it back in
		// arg1.
		final int req = ++requestCount;
		new Thread(new Runnable() {
			public void run() {
				try {
					String json = "";
					// Type 1 loads getMyScore; any other value loads getSendScore.
					if (type == 1) {
						json = httpService.getMyScore();
					}else{
						json = httpService.getSendScore();
					}
					JSONObject obj = new JSONObject(json);
					int result = obj.getInt("state");
					if (result==0) {
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							Sale sale = JSONHelper.parseObject(jo, Sale.class);
							data.add(sale);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always sent, even after an exception, so the list and the empty-state view are
				// updated whatever happens.
				handler.sendMessage(handler.obtainMessage(100, req, 0, data));
			}
		}).start();
	}
	
	public interface ScoreManager {
		void hideErrMsg();

		void showErrMsg();
	}
}
