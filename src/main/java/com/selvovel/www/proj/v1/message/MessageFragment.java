/*
 * Shows a message list backed by local database tables, with an optional statistics header above
 * it. Sending handler code 100 starts a worker thread in which getMessages sends the highest
 * stored id of each message table to the server, and getMsg inserts each returned batch into its
 * table. Code 101 then records the refresh time and reloads the adapter, while code 200 reloads it
 * after a failure or a read update. onResume picks the header from shared preferences, and in
 * modes 1 and 2 findStatistic fetches figures for the startTime–endTime range, which come back as
 * code 1101 and animate the counters. MessageAdapter calls back through the MsgManager methods to
 * mark messages or open detail screens.
 */
package com.selvovel.www.proj.v1.message;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Context;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.title.CustomerStatisticActivity;
import com.selvovel.www.proj.title.SortActivity;
import com.selvovel.www.proj.v1.apply.ApplyActivity;
import com.selvovel.www.proj.v1.biz.BizShowActivity;
import com.selvovel.www.proj.v1.biz.ScoreApplyDetailActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.proj.v1.sale.SaleMsgActivity;
import com.selvovel.www.proj.v1.score.ScoreMainActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.DateUtil;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's MsgManager. The adapter is built with this fragment in
 * onActivityCreated, so every callback below can start activities or post to the handler.
 */
public class MessageFragment extends Fragment implements MessageAdapter.MsgManager{

    private MyListView listView;

    private TextView titlebar_title;

    private LinearLayout shouye_head_0,shouye_head_1,shouye_head_2,shouye_head;
    private TextView s_count_1,s_score_1,s_sort_1;
    private TextView s_count_2,s_sort_2;
    private TextView shouye_head_0_text;

    /**
     * Counts onResume calls since the view was last created. The first resume skips a reload
     * because onActivityCreated has just called setData.
     */
    private int initFlag=0;

    private HttpService httpService;

    private DBManager dbManager;

    private SharedPreferences.Editor editor;

    private TextView select_time;

    private SharedPreferences sharedPreferences;
    private String startTime;
    private String endTime;
    /**
     * Last statistics received, kept as fields across resumes so that onResume in mode 1 can
     * animate them at once while a new request runs. total and order are whole numbers stored as
     * float; score keeps its fraction.
     */
    private float statCount=0;
    private float statScore=0;
    private float statSort=0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset on every new view so the first onResume after re-creation again skips the
        // duplicate reload.
        initFlag=0;

        View view = inflater.inflate(R.layout.message, container, false);
        listView = (MyListView) view.findViewById(R.id.message_list);
        titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);

        shouye_head_0 = (LinearLayout) view.findViewById(R.id.shouye_head_0);
        shouye_head_1 = (LinearLayout) view.findViewById(R.id.shouye_head_1);
        shouye_head_2 = (LinearLayout) view.findViewById(R.id.shouye_head_2);
        s_count_1 = (TextView) view.findViewById(R.id.s_count_1);
        s_score_1 = (TextView) view.findViewById(R.id.s_score_1);
        s_sort_1 = (TextView) view.findViewById(R.id.s_sort_1);
        s_count_2 = (TextView) view.findViewById(R.id.s_count_2);
        s_sort_2 = (TextView) view.findViewById(R.id.s_sort_2);
        shouye_head_0_text = (TextView) view.findViewById(R.id.shouye_head_0_text);

        select_time = (TextView) view.findViewById(R.id.select_time);
        select_time.setText("当天");
        // Start and end are both today's date, which matches the label set above and selection
        // type 0 in onActivityResult.
        startTime = DateUtil.formatDate(new Date(),"yyyy-MM-dd");
        endTime = DateUtil.formatDate(new Date(),"yyyy-MM-dd");

        shouye_head = (LinearLayout) view.findViewById(R.id.shouye_head);

        titlebar_title.setText("信息");

        httpService = new HttpService(getActivity());
        dbManager = new DBManager(getActivity());
        // Header mode, user mobile and refresh time all live in this file.
        sharedPreferences = getActivity().getSharedPreferences("_XIN", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        return view;
    }

    /**
     * Animates a number from startValue to endValue over 1000 ms, formatting each frame with the
     * DecimalFormat pattern in type. With "#" a value of 12.0 shows as "12"; with "#.##" a value
     * of 3.14159 shows as "3.14". Each call starts its own animator, so two calls on the same view
     * run at the same time.
     */
    private void setCountChangeAnimation(float startValue ,float endValue,final  TextView view,String type) {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(1000);
        final DecimalFormat df = new DecimalFormat(type);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前动画的进度值
                Float animatorValue = (Float) animation.getAnimatedValue();
                String value=df.format(animatorValue);
                view.setText(value);
            }
        });
        animator.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created only after onCreateView has set listView. setData fills the list from the local
        // store first, so stored messages appear before the network fetch started by code 100
        // finishes.
        messageAdapter = new MessageAdapter(getActivity(), this);
        listView.setAdapter(messageAdapter);
        messageAdapter.setData();
        initEvent();

        // Starts the first server fetch. Its result reaches the list only through code 101 or 200.
        handler.sendEmptyMessage(100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initEvent(){

        // Both header-2 fields pass the current range, so the opened screens use whatever range
        // onActivityResult last set.
        s_count_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(getActivity(), CustomerStatisticActivity.class);
                intent.putExtra("startTime",startTime);
                intent.putExtra("endTime",endTime);
                startActivity(intent);
            }
        });
        s_sort_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(getActivity(), SortActivity.class);
                intent.putExtra("startTime",startTime);
                intent.putExtra("endTime",endTime);
                startActivity(intent);

            }
        });

        // doInBackground only posts code 100 and returns, so onRefreshComplete runs as soon as
        // that message is queued. The fetch then runs on its own thread, and the list reloads
        // later through code 101 or 200.
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {

            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        handler.sendEmptyMessage(100);
                        return null;
                    }
                    protected void onPostExecute(Void result) {
                        listView.onRefreshComplete();
                    }
                }.execute(null, null, null);
            }

        });

        // When the user returns from this screen, onResume reads message_head_show again and
        // switches the visible header.
        shouye_head_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), MessageHeadSetActivity.class);
                startActivity(intent);
            }
        });

        select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(getActivity(), SelectDataActivity.class);
                // onActivityResult acts on any returned Intent that carries data, whatever the
                // request code.
                startActivityForResult(intent,3000);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a returned Intent, the range and its label stay as they were.
        if(data!=null){
            // key_data_select defaults to 0 when absent. Types 1–3 run from the first day of the
            // month, quarter or year up to today; any other value reads a custom range from the
            // extras. For example, in year Y, type 3 gives start "Y-01-01" and end today.
            Integer type=data.getIntExtra("key_data_select",0);
            if(type==0){
                startTime=endTime= DateUtil.formatDate(new Date(),"yyyy-MM-dd");
                select_time.setText("当天");
            }else if(type==1){
                startTime= DateUtil.getMonthFirstDay(false);
                endTime=DateUtil.formatDate(new Date(),"yyyy-MM-dd");
                select_time.setText("当月");
            }else if(type==2){
                startTime=DateUtil.getCurrentQuarterStartTime();
                endTime=DateUtil.formatDate(new Date(),"yyyy-MM-dd");
                select_time.setText("当季");
            }else if(type==3){
                startTime=DateUtil.formatDate(new Date(),"yyyy")+"-01-01";
                endTime=DateUtil.formatDate(new Date(),"yyyy-MM-dd");
                select_time.setText("当年");
            }else{
                // The custom strings are used as given by findStatistic and the two detail
                // screens, and are null if the extras are missing.
                startTime=data.getStringExtra("startTime");
                endTime=data.getStringExtra("endTime");
                select_time.setText("自定义");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mode 0 shows only shouye_head_0 and hides the range picker. Mode 1 shows head_1,
        // animates the stored figures and fetches new ones. Mode 2 shows head_2 and fetches. Mode
        // 10 hides every header. Any other value leaves visibility as it was before.
        int showId=sharedPreferences.getInt("message_head_show",0);
        if(showId==0){
            shouye_head_0.setVisibility(View.VISIBLE);
            shouye_head_1.setVisibility(View.GONE);
            shouye_head_2.setVisibility(View.GONE);

            select_time.setVisibility(View.GONE);
            shouye_head.setVisibility(View.GONE);
        }else if(showId==1){

            shouye_head_0.setVisibility(View.GONE);
            shouye_head_1.setVisibility(View.VISIBLE);
            shouye_head_2.setVisibility(View.GONE);

            select_time.setVisibility(View.VISIBLE);
            shouye_head.setVisibility(View.VISIBLE);

            // Replays the previous figures right away; findStatistic then sends code 1101, which
            // animates the new figures.
            setCountChangeAnimation(0,statCount,s_count_1,"#");
            setCountChangeAnimation(0,statScore,s_score_1,"#.##");
            setCountChangeAnimation(0,statSort,s_sort_1,"#");
            findStatistic();

        }else if(showId==2){

            shouye_head_0.setVisibility(View.GONE);
            shouye_head_1.setVisibility(View.GONE);
            shouye_head_2.setVisibility(View.VISIBLE);

            select_time.setVisibility(View.VISIBLE);
            shouye_head.setVisibility(View.VISIBLE);

            // Because onResume follows onActivityResult, a range picked in SelectDataActivity is
            // used here when mode 1 or 2 is active.
            findStatistic();
        }else if(showId==10){

            shouye_head_0.setVisibility(View.GONE);
            shouye_head_1.setVisibility(View.GONE);
            shouye_head_2.setVisibility(View.GONE);

            select_time.setVisibility(View.GONE);
            shouye_head.setVisibility(View.GONE);
        }

        // Later resumes reload the list from the local store without contacting the server.
        if(initFlag>0){
            messageAdapter.setData();
        }
        initFlag++;

    }

    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // 刷新消息
                case 100:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                getMessages();

                                handler.sendEmptyMessage(101);
                            }catch (Exception e){
                                Log.e("dbManager.insert","error",e);
                                handler.sendEmptyMessage(200);
                            }
                        }
                    }).start();
                    break;

                // 刷新成功
                case 101:
                    // formatDate is called without a pattern here. The time is saved under
                    // refresh_time in the "_XIN" preferences.
                    String refresh_time = DateUtil.formatDate(new Date());
                    editor.putString("refresh_time",refresh_time).commit();

                    messageAdapter.setData();

                    break;

                // 刷新失败或已读后重新加载
                case 200:
                    messageAdapter.setData();
                    break;

                // 统计数据返回
                case 1101:
                    // The raw server response put into the bundle by findStatistic.
                    String jsonStr=msg.getData().getString("jsonObj");
                    try {
                        JSONObject jsonObject=new JSONObject(jsonStr);
                        // Only state 0 updates the counters. Any other state re-animates the
                        // previous values. A parse failure resets them to 0.
                        if(jsonObject.getInt("state")==0){
                            JSONObject statistic=jsonObject.getJSONObject("data");
                            // total and order are read as ints, and score as a double that is
                            // narrowed to float.
                            statCount=statistic.getInt("total");
                            statScore=(float)statistic.getDouble("score");
                            statSort=statistic.getInt("order");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        statCount=0;
                        statScore=0;
                        statSort=0;
                    }
                    // Both header sets are animated from the same values, so whichever of head_1
                    // or head_2 is visible shows the latest figures.
                    setCountChangeAnimation(0,statCount,s_count_1,"#");
                    setCountChangeAnimation(0,statScore,s_score_1,"#.##");
                    setCountChangeAnimation(0,statSort,s_sort_1,"#");
                    setCountChangeAnimation(0,statCount,s_count_2,"#");
                    setCountChangeAnimation(0,statSort,s_sort_2,"#");
                    break;

            }
        }
    };

    /**
     * Runs the request on a new thread, reading user_mobile (empty string if unset) and the range
     * fields at that moment. The raw response goes to the handler as code 1101. If the call
     * throws, no message is sent and the counters keep their old values.
     */
    public void findStatistic(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                android.os.Message msg=new android.os.Message();
                try{
                    String mobile=sharedPreferences.getString("user_mobile","");
                    String json=httpService.findStatistic(mobile,startTime,endTime);
                    msg.what=1101;
                    Bundle bundle=new Bundle();
                    bundle.putString("jsonObj",json);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }


    /**
     * Stays null until onActivityCreated, while the handler and onResume dereference it.
     */
    private MessageAdapter messageAdapter;

    @Override
    public void readMessage(final int msgId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dbManager.updateByMsgId(DatabaseHelper.MESSAGE_BIZ,msgId+"");
                    handler.sendEmptyMessage(200);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void openActivity(int bizId,int isRead,int msgId) {
        Intent intent=new Intent(getActivity(),BizShowActivity.class);
        intent.putExtra("biz_key",bizId);
        intent.putExtra("is_read",isRead);
        intent.putExtra("msg_key",msgId);
        intent.putExtra("from_message_key","from_message");
        startActivity(intent);
    }

    @Override
    public void openSaleMsgActivity() {
        Intent intent=new Intent(getActivity(), SaleMsgActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the worker thread started by code 100. When offline it posts a toast to the
     * handler's thread and returns normally, so the caller still sends 101 and refresh_time is
     * updated even though nothing was fetched.
     */
    private void getMessages() throws Exception{
        if(!CommUtils.isNetWorkConnected(getActivity())) {
            handler.post(new Runnable() {
                public void run() {
                    SFToast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // Each value is the highest message id already stored in that table.
            int appyMaxId=dbManager.getMaxMsgId(DatabaseHelper.MESSAGE_PARTNER_APPLY,"msg_id");
            int bizMaxId=dbManager.getMaxMsgId(DatabaseHelper.MESSAGE_BIZ,"msg_id");
            int sailAppyMaxId=dbManager.getMaxMsgId(DatabaseHelper.MESSAGE_DETAIL_MSG,"msg_id");
            int integrateMaxId=dbManager.getMaxMsgId(DatabaseHelper.MESSAGE_INTEGRATE,"msg_id");
            int sysMaxId=dbManager.getMaxMsgId(DatabaseHelper.MESSAGE_SYS,"msg_id");
            int exchangeMaxId=dbManager.getMaxMsgId(DatabaseHelper.MESSAGE_EXCHANGE,"msg_id");
            int noticeMaxId=dbManager.getMaxMsgId(DatabaseHelper.MESSAGE_NOTICE,"msg_id");

            Map<String, Object> paramMap = new HashMap<String, Object>();
            // The key names are the ones the request sends; the notice id goes out as notifiMaxId.
            paramMap.put("appyMaxId",appyMaxId);
            paramMap.put("bizMaxId",bizMaxId);
            paramMap.put("sailAppyMaxId",sailAppyMaxId);
            paramMap.put("integrateMaxId",integrateMaxId);
            paramMap.put("sysMaxId",sysMaxId);
            paramMap.put("exchangeMaxId",exchangeMaxId);
            paramMap.put("notifiMaxId",noticeMaxId);

            // Any exception from the request or from parsing propagates to the thread in code 100,
            // which then sends 200.
            String json=httpService.findMessages(paramMap);

            JSONObject obj=new JSONObject(json);
            // A non-zero state stores nothing but returns normally, so code 101 still follows.
            if(obj.getInt("state")==0){
                JSONArray array=obj.getJSONArray("data");
                for(int i=0;i<array.length();i++){

                    JSONObject item=array.getJSONObject(i);
                    // type picks the target table in getMsg, and the inner data array holds that
                    // table's rows.
                    String type=item.getString("type");

                    JSONArray dataArray=item.getJSONArray("data");

                    getMsg(type,dataArray);
                }
            }
        }
    }

    /**
     * Maps each type string to a table and a six-column list. All the lists share msg_id, title,
     * content, is_read and createTime; the fifth column is recod_id for join messages, biz_id for
     * biz messages and sale_id for the rest. An unknown type is ignored. A missing field throws
     * JSONException, which stops the batch, but rows already inserted stay.
     */
    public void getMsg(String type,JSONArray array) throws JSONException {

        String[] applyColums=new String[]{
                "msg_id",
                "title",
                "content",
                "is_read",
                "recod_id",
                "createTime"
        };
        String[] bizColums=new String[]{
                "msg_id",
                "title",
                "content",
                "is_read",
                "biz_id",
                "createTime"
        };
        String[] detailColums=new String[]{
                "msg_id",
                "title",
                "content",
                "is_read",
                "sale_id",
                "createTime"
        };
        String[] integrateColums=new String[]{
                "msg_id",
                "title",
                "content",
                "is_read",
                "sale_id",
                "createTime"
        };
        String[] sysColums=new String[]{
                "msg_id",
                "title",
                "content",
                "is_read",
                "sale_id",
                "createTime"
        };
        String[] exchangeColums=new String[]{
                "msg_id",
                "title",
                "content",
                "is_read",
                "sale_id",
                "createTime"
        };
        String[] noticeColums=new String[]{
                "msg_id",
                "title",
                "content",
                "is_read",
                "sale_id",
                "createTime"
        };

        if("message_biz".equals(type)){
            for(int i=0;i<array.length();i++){
                JSONObject bean=array.getJSONObject(i);

                // The fifth value comes from acId and fills the biz_id column.
                int msgId=bean.getInt("id");
                int recod_id=bean.getInt("acId");
                String title=bean.getString("title");
                String content=bean.getString("content");
                String isRead=bean.getString("isRead");
                String createTime=bean.getString("createTimeStr");
                Object[] param=new Object[]{
                        msgId,
                        title,
                        content,
                        isRead,
                        recod_id,
                        createTime
                };
                dbManager.insert(DatabaseHelper.MESSAGE_BIZ,bizColums,param);
            }
        }else if("message_exchange".equals(type)){
            for(int i=0;i<array.length();i++){
                JSONObject bean=array.getJSONObject(i);

                // Exchange messages use id for both msg_id and the fifth column.
                int msgId=bean.getInt("id");
                int recod_id=bean.getInt("id");
                String title=bean.getString("title");
                String content=bean.getString("content");
                String isRead=bean.getString("isRead");
                String createTime=bean.getString("createTimeStr");
                Object[] param=new Object[]{
                        msgId,
                        title,
                        content,
                        isRead,
                        recod_id,
                        createTime
                };
                dbManager.insert(DatabaseHelper.MESSAGE_EXCHANGE,exchangeColums,param);
            }
        }else if("message_join".equals(type)){
            for(int i=0;i<array.length();i++){
                JSONObject bean=array.getJSONObject(i);

                // Join messages go to MESSAGE_PARTNER_APPLY, with id also filling recod_id.
                int msgId=bean.getInt("id");
                int recod_id=bean.getInt("id");
                String title=bean.getString("title");
                String content=bean.getString("content");
                String isRead=bean.getString("isRead");
                String createTime=bean.getString("createTimeStr");
                Object[] param=new Object[]{
                        msgId,
                        title,
                        content,
                        isRead,
                        recod_id,
                        createTime
                };
                dbManager.insert(DatabaseHelper.MESSAGE_PARTNER_APPLY,applyColums,param);
            }
        }else if("message_sale_applie".equals(type)){
            for(int i=0;i<array.length();i++){
                JSONObject bean=array.getJSONObject(i);

                int msgId=bean.getInt("id");
                // This type string is matched exactly as spelled. The saleId fills sale_id in
                // MESSAGE_DETAIL_MSG.
                int recod_id=bean.getInt("saleId");
                String title=bean.getString("title");
                String content=bean.getString("content");
                String isRead=bean.getString("isRead");
                String createTime=bean.getString("createTimeStr");
                Object[] param=new Object[]{
                        msgId,
                        title,
                        content,
                        isRead,
                        recod_id,
                        createTime
                };
                dbManager.insert(DatabaseHelper.MESSAGE_DETAIL_MSG,detailColums,param);
            }
        }else if("message_score_income".equals(type)){
            for(int i=0;i<array.length();i++){
                JSONObject bean=array.getJSONObject(i);

                int msgId=bean.getInt("id");
                // Score-income messages store saleId in MESSAGE_INTEGRATE.
                int recod_id=bean.getInt("saleId");
                String title=bean.getString("title");
                String content=bean.getString("content");
                String isRead=bean.getString("isRead");
                String createTime=bean.getString("createTimeStr");
                Object[] param=new Object[]{
                        msgId,
                        title,
                        content,
                        isRead,
                        recod_id,
                        createTime
                };
                dbManager.insert(DatabaseHelper.MESSAGE_INTEGRATE,integrateColums,param);
            }
        }else if("message_system".equals(type)){
            for(int i=0;i<array.length();i++){
                JSONObject bean=array.getJSONObject(i);

                int msgId=bean.getInt("id");
                // System messages repeat id in the fifth column, as exchange messages do.
                int recod_id=bean.getInt("id");
                String title=bean.getString("title");
                String content=bean.getString("content");
                String isRead=bean.getString("isRead");
                String createTime=bean.getString("createTimeStr");
                Object[] param=new Object[]{
                        msgId,
                        title,
                        content,
                        isRead,
                        recod_id,
                        createTime
                };
                dbManager.insert(DatabaseHelper.MESSAGE_SYS,sysColums,param);
            }
        }else if("message_notification".equals(type)){
            for(int i=0;i<array.length();i++){
                JSONObject bean=array.getJSONObject(i);

                int msgId=bean.getInt("id");
                // Notifications have no linked record, so the fifth column is always 0.
                int recod_id=0;
                String title=bean.getString("title");
                // The payload's own content field is not read here. For createUserName "A" and
                // title "T", the stored content is "收到A发来的通知:T".
                String content="收到"+bean.getString("createUserName")+"发来的通知:"+title;
                String isRead=bean.getString("isRead");
                String createTime=bean.getString("createTimeStr");
                Object[] param=new Object[]{
                        msgId,
                        title,
                        content,
                        isRead,
                        recod_id,
                        createTime
                };
                dbManager.insert(DatabaseHelper.MESSAGE_NOTICE,noticeColums,param);
            }
        }
    }

    @Override
    public void openScoreMsgActivity() {
        Intent intent=new Intent(getActivity(), ScoreMainActivity.class);
        startActivity(intent);
    }

    public void loadData(){
        // Reloads the list from the local store only; no server fetch is started.
        messageAdapter.setData();
    }

    @Override
    public void openApplyMsgActivity() {
        Intent intent=new Intent(getActivity(),ApplyActivity.class);
        startActivity(intent);
    }

    @Override
    public void openScoreApplyMsgActivity() {
        Intent intent=new Intent(getActivity(),ScoreApplyDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void openNoticeActivity() {
        Intent intent=new Intent(getActivity(),MessageNoticeHtmlActivity.class);
        startActivity(intent);
    }

    @Override
    public void openBizMsgDialog() {
        Intent intent=new Intent(getActivity(),BizMsgActivity.class);
        startActivity(intent);
    }
}
