/*
 * Backs the message ListView and loads its rows from the server. setData starts a worker thread
 * that fetches messages, parses them into temps and then posts code 100 or 200 to the handler. The
 * handler was created on the main thread: code 100 copies temps into list and refreshes the view,
 * and code 200 shows a toast. The hosting context receives results and row taps through
 * ImanagerMessage, so it must implement that interface.
 */
package com.selvovel.www.proj.saolou;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SaolouMessageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * These are the rows actually shown. They change only inside the handler on the main thread,
     * so the ListView never sees a half-filled list.
     */
    private List<MessageTask> list;
    /**
     * Staging buffer filled by the worker thread and cleared at the start of each setData call.
     */
    private List<MessageTask> temps;
    private HttpService httpService;
    private ImanagerMessage imanagerMessage;

    public SaolouMessageAdapter(Context context) {
        list = new ArrayList<MessageTask>();
        temps=new ArrayList<MessageTask>();
        inflater = LayoutInflater.from(context);
        httpService = new HttpService(context);
        this.context = context;
        // Throws ClassCastException if the context does not implement ImanagerMessage.
        imanagerMessage = (ImanagerMessage) context;
    }

    /**
     * Callbacks to the host: showErrMsg after a successful load with the new list, showMsg on a
     * row tap, and closeProgressDialog on failure.
     */
    public static interface ImanagerMessage {
        public void showErrMsg(List<MessageTask> list);

        public void showMsg(MessageTask tsk);

        public void closeProgressDialog();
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
        // The position doubles as the id, so rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row and inflates a new one only when the ListView offers none.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sl_plan_school_message_item, null);
        }
        TextView head = (TextView) convertView.findViewById(R.id.task_message_head);
        TextView title = (TextView) convertView.findViewById(R.id.task_message_title);
        TextView content = (TextView) convertView.findViewById(R.id.task_message_content);
        TextView time = (TextView) convertView.findViewById(R.id.task_message_time);
        TextView read=(TextView)convertView.findViewById(R.id.message_read);
        final MessageTask task = list.get(position);


        // Cycles avatar backgrounds by position. With a table of, say, 5 ids, positions 0 and 5
        // get the same background.
        int index = position % ImageSourceIdUtil.imageSourceId.length;
        head.setBackgroundResource(ImageSourceIdUtil.imageSourceId[index]);
        title.setText(task.getTitle());
        content.setText(task.getContent());
        time.setText(task.getCreateTimeStr());
        // The unread marker shows only when isRead is exactly 0. Both branches set the visibility
        // because rows are recycled.
        if (task.getIsRead()==0){
            read.setVisibility(View.VISIBLE);
        }else{
            read.setVisibility(View.GONE);
        }

        String t = task.getTitle();
        // Only titles of two or more characters set the head text. For example, a four-character
        // title shows its first two characters.
        if (CommUtils.isNotNull(t) && t.length() >= 2) {
            String tt = t.substring(0, 2);
            head.setText(tt);
        }
        // A new listener is made on every bind and captures this row's task, so a recycled view
        // always opens the task it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imanagerMessage.showMsg(task);
            }
        });
        return convertView;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: swap the staged items in, report the list to the host (which also
                // closes the dialog), then refresh the rows.
                case 100:
                    list.clear();
                    list.addAll(temps);
                    imanagerMessage.showErrMsg(list);
                    notifyDataSetChanged();
                    break;
                // Failure: the text to show arrives in the bundle under _msg, either the server's
                // desc or a generic retry message.
                case 200:
                    Bundle bundle = msg.getData();
                    String _msg = bundle.getString("_msg");
                    SFToast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
                    imanagerMessage.closeProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns at once; the result arrives later through the handler, never synchronously.
     */
    public void setData() {
        temps.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = httpService.findTaskMessage();
                    JSONObject obj = new JSONObject(json);
                    int state = obj.getInt("state");
                    // A state of 0 means success with a data array. Any other state sends the
                    // server's desc as the error text.
                    if (state == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            MessageTask task = JSONHelper.parseObject(o, MessageTask.class);
                            temps.add(task);
                        }
                        handler.sendEmptyMessage(100);
                    } else {
                        Message msg = new Message();
                        msg.what = 200;
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        bundle.putString("_msg", obj.getString("desc"));
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 200;
                    Bundle bundle = new Bundle();
                    msg.setData(bundle);
                    bundle.putString("_msg", "请求出错,请稍候重试");
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
