/*
 * Shows business messages in a list. setData fetches JSON from HttpService on a new thread, turns
 * each element of its "data" array into a BizMsg, and posts the result to handler. The handler
 * swaps the rows in, tells the hosting IManager the count and closes its loading indicator.
 * getView binds each row's title, validity text and status badges, and sends taps back to the
 * IManager. The hosting context is also the IManager callback target.
 */
package com.selvovel.www.proj.v1.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for business messages fetched over HTTP. Each load collects rows in its own list on a
 * worker thread, and they are copied into list only inside the handler.
 */
public class BizMsgAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BizMsg> list;
	private List<BizMsg> temp;
	private HttpService httpService;
	private IManager manager;
	
	/**
	 * The context must implement IManager; any other context makes the cast below throw
	 * ClassCastException at construction.
	 */
	public BizMsgAdapter(Context context) {
		temp = new ArrayList<BizMsg>();
		list = new ArrayList<BizMsg>();
		this.context = context;
		inflater = LayoutInflater.from(context);
		httpService = new HttpService(context);
		manager = (IManager)context;
	}
	
	/**
	 * Callbacks the hosting context supplies: showErrs receives the loaded row count, closeLoading
	 * runs after every load whether it succeeded or failed, and openActivity receives a tapped
	 * row's ids and states.
	 */
	public interface IManager {
		void showErrs(int count);
		void closeLoading();
		void openActivity(int acId, int type, int msgId, String state, int bizState);
	}
	
	/**
	 * Created with no Looper argument, so it delivers on the looper of the thread that constructs
	 * the adapter. That is the only place list is changed and notifyDataSetChanged is called,
	 * which keeps the worker thread away from the adapter's rows.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				list.clear();
				@SuppressWarnings("unchecked")
				List<BizMsg> rows = (List<BizMsg>) msg.obj;
				list.addAll(rows);
				// The count is reported before the view is refreshed and reflects the full
				// replacement, e.g. 4 when the server returned four rows and 0 for an empty data
				// array.
				manager.showErrs(list.size());
				notifyDataSetChanged();
				manager.closeLoading();
				break;
			case 101:
				// On failure list keeps the rows from the previous successful load.
				manager.closeLoading();
				SFToast.makeText(context, "查询出错", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.biz_msg_item, null);
		}
		TextView biz_msg_img_txt = (TextView)convertView.findViewById(R.id.biz_msg_img_txt);
		TextView biz_msg_title = (TextView)convertView.findViewById(R.id.biz_msg_title);
		TextView biz_msg_content = (TextView)convertView.findViewById(R.id.biz_msg_content);
		TextView biz_msg_time = (TextView)convertView.findViewById(R.id.biz_msg_time);
		TextView biz_status_canyu = (TextView)convertView.findViewById(R.id.biz_status_canyu);
		TextView biz_status_weicanyu = (TextView)convertView.findViewById(R.id.biz_status_weicanyu);
		TextView biz_status_doing = (TextView)convertView.findViewById(R.id.biz_status_doing);
		TextView biz_status_over = (TextView)convertView.findViewById(R.id.biz_status_over);
		TextView biz_status_undo = (TextView)convertView.findViewById(R.id.biz_status_undo);
		
		final BizMsg msg = list.get(position);
		String title = msg.getTitle();
		// The badge text is the title's first two characters: "Summer Sale" gives "Su", "A" stays
		// "A", and a title that CommUtils.isNotNull rejects leaves the badge blank.
		String subTitle = "";
		if (CommUtils.isNotNull(title)) {
			if (title.length() > 2) {
				subTitle = title.substring(0, 2);
			} else {
				subTitle = title;
			}
		} 
		biz_msg_img_txt.setText(subTitle);
		biz_msg_title.setText(title);
		biz_msg_content.setText(msg.getContent());
		biz_msg_time.setText("有效期至" + msg.getEndTime());
		// Backgrounds cycle by position: with 5 image ids, position 7 uses index 2.
		int index = position % ImageSourceIdUtil.imageSourceId.length;
		biz_msg_img_txt.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
		// Only state "1" shows the joined badge; any other value, null included, shows the
		// not-joined badge.
		if ("1".equals(msg.getState())) {
			biz_status_canyu.setVisibility(View.VISIBLE);
			biz_status_weicanyu.setVisibility(View.GONE);
		} else {
			biz_status_canyu.setVisibility(View.GONE);
			biz_status_weicanyu.setVisibility(View.VISIBLE);
		}
		
		// bizState 0, 1 and 2 each show exactly one status badge; any other value hides all three.
		if (msg.getBizState() == 0) {
			biz_status_doing.setVisibility(View.GONE);
			biz_status_over.setVisibility(View.GONE);
			biz_status_undo.setVisibility(View.VISIBLE);
		} else if (msg.getBizState() == 1) {
			biz_status_doing.setVisibility(View.VISIBLE);
			biz_status_over.setVisibility(View.GONE);
			biz_status_undo.setVisibility(View.GONE);
		} else if (msg.getBizState() == 2) {
			biz_status_doing.setVisibility(View.GONE);
			biz_status_over.setVisibility(View.VISIBLE);
			biz_status_undo.setVisibility(View.GONE);
		} else {
			biz_status_doing.setVisibility(View.GONE);
			biz_status_over.setVisibility(View.GONE);
			biz_status_undo.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is fixed at 1 for rows from this adapter.
				manager.openActivity(msg.getAcId(), 1, msg.getMsgId(), msg.getState(), msg.getBizState());
			}
		});
		return convertView;
	}
	
	public void setData() {
		temp.clear();
		final List<BizMsg> rows = new ArrayList<BizMsg>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread gets its own Looper, and quitting it before loop lets loop
				// return at once so the thread can end.
				Looper.prepare();
				try {
					String json = httpService.findBizMsg();
					JSONObject jsonObj = new JSONObject(json);
					// If the response is not JSON, lacks a "data" array, or has a row JSONHelper
					// cannot parse, control lands in the catch, which posts 101 instead of a
					// partial list.
					JSONArray jsonArr = jsonObj.getJSONArray("data");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject bean = jsonArr.getJSONObject(i);
						BizMsg bizMsg = JSONHelper.parseObject(bean, BizMsg.class);
						rows.add(bizMsg);
					}
					handler.obtainMessage(100, rows).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
}
