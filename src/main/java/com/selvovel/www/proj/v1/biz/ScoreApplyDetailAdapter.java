/*
 * Backs the exchange list. setData fetches Score rows for a flag on a worker thread, parses the
 * JSON array and hands the rows to the main-thread handler, which swaps them into list and
 * redraws. getView renders each Score. On the approval view (flag 0), a pending row's approve text
 * sends message 200, which makes sendData post the update and mark that Score approved. Progress
 * and empty-state display go back to the host through IScoreApplyDetail, so the constructor's
 * context must implement it.
 */
package com.selvovel.www.proj.v1.biz;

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
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 旺豆兑换的显示与审批.
 *
 */

@SuppressWarnings("deprecation")
public class ScoreApplyDetailAdapter extends BaseAdapter {

    /**
     * list backs the ListView and is changed only in case 100 on the main thread. Each worker fills
     * its own list, which is copied across in one step, so getCount never sees a half-filled list.
     */
    private List<Score> list = new ArrayList<Score>();

    private LayoutInflater inflater;
    private HttpService httpService;
    private Context context;

    /**
     * Holds the flag of the last setData call made while connected; getView reads it to choose
     * between the approve text and the pending icon.
     */
    private int flag = 0;
    private IScoreApplyDetail applyDetail;


    /**
     * showDialog is called before each request, closeDialog when a result or error arrives, and
     * showMsg with the row count after a successful fetch.
     */
    public interface IScoreApplyDetail {
        void showMsg(int size);

        void showDialog();

        void closeDialog();
    }


    public ScoreApplyDetailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.httpService = new HttpService(context);
        this.context = context;
        // The cast throws ClassCastException at construction if the context does not implement
        // IScoreApplyDetail.
        applyDetail = (IScoreApplyDetail) context;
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
        // Rows have no stable id, so the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are recycled, so both status branches below set every visibility and the
        // background, clearing whatever a previous row left.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.score_appli_detail_item, null);
        }

        TextView username = (TextView) convertView.findViewById(R.id.score_apply_name);
        TextView mobile = (TextView) convertView.findViewById(R.id.score_apply_mobile);
        TextView num = (TextView) convertView.findViewById(R.id.score_apply_num);
        TextView title = (TextView) convertView.findViewById(R.id.score_apply_biz_title);
        TextView updateTime = (TextView) convertView.findViewById(R.id.supdate_time);

        final TextView apply_status_image = (TextView) convertView.findViewById(R.id.sapply_status_image);  // 已审批(图标显示)
        TextView apply_status_image3 = (TextView) convertView.findViewById(R.id.sapply_status_image3);        // 审批(文字显示)
        TextView apply_status_image2 = (TextView) convertView.findViewById(R.id.sapply_status_image2);      // 待审批(图标显示)
        LinearLayout status_bottom = (LinearLayout) convertView.findViewById(R.id.sstatus_bottom);           // 审批状态图标背景

        final Score score = list.get(position);

        username.setText("申请人: " + score.getCreateUserName());
        mobile.setText("手机号: " + score.getCreateUserMobile());
        num.setText("兑换旺豆: " + score.getChangeScore());
        title.setText("相关商机: " + score.getBizTitle());
        updateTime.setText(score.getUpdateTimeStr());

        // 待审批.
        if (score.getStatus() == 0) {

            apply_status_image.setVisibility(View.GONE);

            // Flag 0 is the approval view, where a pending row gets the clickable approve text;
            // the own-submissions view shows the pending icon instead.
            if (flag == 0) {
                apply_status_image3.setVisibility(View.VISIBLE);
                apply_status_image2.setVisibility(View.GONE);
            } else {
                apply_status_image3.setVisibility(View.GONE);
                apply_status_image2.setVisibility(View.VISIBLE);
            }

            status_bottom.setBackgroundResource(R.drawable.chushen_bottom);

        } else {      // 已审批.
            apply_status_image3.setVisibility(View.GONE);
            apply_status_image2.setVisibility(View.GONE);
            apply_status_image.setVisibility(View.VISIBLE);
            status_bottom.setBackgroundResource(R.drawable.fushen_bottom);
        }

        // 审批按钮的点击事件.
        apply_status_image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind, so a recycled view approves its current
                // row; that row's Score travels to the handler in the message Bundle under
                // key_score.
                Message msg = new Message();
                msg.what = 200;
                Bundle data = new Bundle();
                data.putSerializable("key_score", score);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });


        return convertView;
    }

    /**
     * Created on the main thread. 100 swaps in fetched rows, 200 starts approval of the clicked
     * Score, 300 redraws after approval, and 333 reports a failed request.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    list.clear();
                    // msg.obj is the rows list built by setData's worker; clearing and then adding
                    // keeps the same list instance that the adapter reads.
                    list.addAll((List<Score>) msg.obj);
                    // showMsg runs before notifyDataSetChanged, so for 0 rows the list is hidden
                    // before it redraws empty.
                    applyDetail.showMsg(list.size());
                    applyDetail.closeDialog();
                    notifyDataSetChanged();
                    break;

                case 200:    // 子项审批.
                    Score s = (Score) msg.getData().getSerializable("key_score");
                    sendData(s);
                    break;

                case 300:    // 审批成功.
                    // Nothing is re-fetched; the redraw shows only the status change made in
                    // sendData.
                    notifyDataSetChanged();
                    applyDetail.closeDialog();
                    break;

                case 333:     // 服务器异常.
                    applyDetail.closeDialog();
                    SFToast.makeText(context, "查询出错,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


    /**
     * Without a network connection nothing changes, including the stored flag. Otherwise the flag
     * is stored before the worker starts. Results arrive through message 100,
     * which is sent only when state is 0.
     */
    public void setData(final int flag) {

        if (!CommUtils.isNetWorkConnected(context)) {
            SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();

        } else {

            this.flag = flag;
            applyDetail.showDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();

                    try {
                        // Uses the final parameter rather than this.flag, which a later call may
                        // already have changed.
                        String json = httpService.findScore(flag);
                        JSONObject obj = new JSONObject(json);
                        int state = obj.getInt("state");

                        if (state == 0) {
                            JSONArray array = obj.getJSONArray("data");
                            List<Score> rows = new ArrayList<Score>();

                            // An empty data array still leads to message 100 with no rows, so
                            // showMsg receives 0 and the empty message appears.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject bean = array.getJSONObject(i);
                                Score s = JSONHelper.parseObject(bean, Score.class);
                                rows.add(s);
                            }

                            handler.sendMessage(handler.obtainMessage(100, rows));
                        } else {
                            handler.sendEmptyMessage(333);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(333);
                    }
                    // Quitting before loop makes loop return at once, so the worker thread ends
                    // here.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();

        }


    }//end setData


    /**
     * Sends the approval. On state 0 the Score gets status 1 and message 300 redraws the rows.
     * Message 333 is sent when the request or its parsing throws, or when state is non-zero.
     */
    private void sendData(final Score score) {

        if (!CommUtils.isNetWorkConnected(context)) {
            SFToast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();

        } else {
            applyDetail.showDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();

                    try {
                        // The whole Score is sent; its status changes locally only after the
                        // server answers with state 0.
                        String json = httpService.update(score);
                        JSONObject obj = new JSONObject(json);
                        int state = obj.getInt("state");

                        if (state == 0) {
                            // This is set on the worker thread; the row is drawn as approved once
                            // message 300 reaches the handler.
                            score.setStatus(1);  // 设置为已审批.
                            handler.sendEmptyMessage(300);
                        } else {
                            handler.sendEmptyMessage(333);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(333);
                    }

                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }).start();
        }
    }//end sendData


}
