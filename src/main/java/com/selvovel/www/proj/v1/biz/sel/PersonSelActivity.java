/*
 * Shows a list of users that can be filtered by department and searched by letter, in a window
 * sized to most of the screen, and returns the ticked users to the caller. On create it starts two
 * background loads: the adapter's first user list and the department list. Each worker posts a
 * message to a handler built on the UI thread. That handler fills the spinner (500), and a spinner
 * pick reloads users through 550. The adapter reports each tick through the UserManager callbacks,
 * so usersList here holds the selection. A department switch unticks the shown rows and drops them
 * before the new rows load.
 */
package com.selvovel.www.proj.v1.biz.sel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.entity.DepartmentEntity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.user.SideBar;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.proj.v1.biz.BizNEWActivity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.MyListView;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must implement UserSelectAdapter.UserManager, because the adapter casts the context it is given
 * to that interface.
 */
public class PersonSelActivity extends BaseActivity implements UserSelectAdapter.UserManager {

    private String ids = "";

    private MyListView user_sel_list;

    private SFProgressDialog dialog;

    private TextView float_letter;

    private SideBar letterBar;
    private LinearLayout msg_show_layout;

    private TextView select_all_view;

    private Button doConfirmBtn;
    private Button doConcelBtn;

    private HttpService httpService;

    private UserSelectAdapter selectAdapter;

    private Spinner deptment_list;

    /**
     * Filled by the getDepts worker thread and read on the UI thread once message 500 arrives;
     * list positions match the spinner rows.
     */
    private List<DepartmentEntity> depts = new ArrayList<DepartmentEntity>();

    /**
     * Department whose users are on screen; set on each spinner pick and reused by
     * pull-to-refresh. Stays 0 until a department is picked.
     */
    private int deptIdSelected = 0;

    /**
     * Current selection, kept to one entry per userId by setUsersSel and handed back as the result
     * payload.
     */
    private ArrayList<UserEntity> usersList = new ArrayList<UserEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sel_main);

        deptment_list = (Spinner) findViewById(R.id.deptment_list);

        user_sel_list = (MyListView) findViewById(R.id.user_sel_list);
        letterBar = (SideBar) findViewById(R.id.user_sideBar);
        float_letter = (TextView) findViewById(R.id.user_float_letter);
        msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
        msg_show_layout.setVisibility(View.GONE);

        doConfirmBtn = (Button) findViewById(R.id.doconfirmBtn);
        doConcelBtn = (Button) findViewById(R.id.doconcelBtn);

        select_all_view = (TextView) findViewById(R.id.select_all_view);
        select_all_view.setVisibility(View.VISIBLE);

        httpService = new HttpService(this);
        letterBar.setOnTouchLetterChangeListenner(new LetterTouchChangeListener());
        selectAdapter = new UserSelectAdapter(this);
        user_sel_list.setAdapter(selectAdapter);

        // The dialog stays up until the adapter calls showMsg, or until message 500 finds no
        // departments.
        dialog = SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
        dialog.setCancelable(true);

        // Starts the adapter's first load before any department is known; a later spinner
        // selection replaces these rows.
        selectAdapter.setData();
        initEvent();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
        // For example, a 1080 x 1920 display gives a window 1026 wide and 1536 high.
        p.width = (int) (d.getWidth() * 0.95);    //宽度设置为屏幕的0.95   
        p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8  
        getWindow().setAttributes(p);     //设置生效  

        // Both this and the adapter's load run on their own threads, so either may finish first.
        getDepts();
    }

    private void initEvent() {
        user_sel_list.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // findData starts its own thread and returns at once, so onPostExecute closes the
                // refresh indicator before the new rows arrive; they appear when the adapter's
                // handler gets message 100.
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        // With no departments loaded, -1 is passed as the department id.
                        if (depts.size() > 0) {
                            selectAdapter.findData(deptIdSelected);
                        } else {
                            selectAdapter.findData(-1);
                        }
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        user_sel_list.onRefreshComplete();
                    }

                }.execute(null, null, null);
            }
        });

        doConcelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        doConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirm needs at least one ticked user and a network connection; otherwise it
                // shows a toast and the window stays open.
                if (usersList == null || usersList.size() == 0) {
                    SFToast.makeText(PersonSelActivity.this, "请至少选择一个合伙人", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isNetWorkConnected = CommUtils.isNetWorkConnected(PersonSelActivity.this);
                    if (!isNetWorkConnected) {
                        SFToast.makeText(PersonSelActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent data = new Intent(PersonSelActivity.this, BizNEWActivity.class);
                        // The selection goes back under "users_key" with result code 61000;
                        // ArrayList matches the Serializable overload of putExtra.
                        data.putExtra("users_key", usersList);
                        setResult(61000, data);
                        finish();
                    }
                }
            }
        });

        select_all_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tag that was never set becomes the string "null" here and takes the second
                // branch. The first branch runs only when the tag's text equals the fixed numeric
                // string. Each branch stores the id of the drawable it now shows as the new tag.
                String tag = "" + select_all_view.getTag();
                if ("2130837768".equals(tag)) {
                    select_all_view.setBackgroundResource(R.drawable.v2_common_select_on);
                    select_all_view.setTag(R.drawable.v2_common_select_on);
                    // Ticks every shown row and adds each one to usersList through the UserManager
                    // callbacks.
                    selectAdapter.selectAllUsers();
                } else {
                    select_all_view.setBackgroundResource(R.drawable.v2_common_select_off);
                    select_all_view.setTag(R.drawable.v2_common_select_off);
                    // Unticks only the rows now shown and drops them from usersList; ticks on rows
                    // hidden by a letter filter are kept.
                    selectAdapter.removeAllUsers();
                }

            }
        });
    }

    /**
     * Dismiss that tolerates null, shared by showMsg and the handler cases.
     */
    public void close(SFProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Built during construction on the UI thread, so messages posted from worker threads run these
     * cases on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cases 100 and 101 close the dialog and show a toast; 101 takes its text from the
                // "desc" bundle entry.
                case 100:
                    close(dialog);
                    SFToast.makeText(PersonSelActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 101:
                    close(dialog);
                    String desc = msg.getData().getString("desc");
                    SFToast.makeText(PersonSelActivity.this, desc, Toast.LENGTH_SHORT).show();
                    break;
                case 500: //从服务器端获得部门列表
                    // With no departments only the dialog is closed, and the adapter's first rows
                    // stay.
                    if (depts.size() == 0) {
                        close(dialog);
                    } else {
                        ArrayAdapter<DepartmentEntity> deptAdapter = new ArrayAdapter<DepartmentEntity>(PersonSelActivity.this, android.R.layout.simple_spinner_item, depts);
                        deptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        deptment_list.setAdapter(deptAdapter);
                        // A Spinner also reports its first selection once laid out, so attaching
                        // this listener leads to loading the first department's users.
                        deptment_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                // The selected view is a TextView because the adapter uses the
                                // platform simple_spinner_item layout.
                                TextView tv = (TextView) arg1;
                                tv.setTextColor(getResources().getColor(R.color.black)); //设置颜色
                                tv.setTextSize(12);//设置大小
                                tv.setGravity(android.view.Gravity.CENTER);//设置居中
                                arg1.setTag(depts.get(arg2).getDeptId() + "");
                                deptIdSelected = depts.get(arg2).getDeptId();

                                // The reload is routed through message 550 instead of a direct
                                // call.
                                Message msg = new Message();
                                msg.what = 550;
                                Bundle data = new Bundle();
                                data.putInt("dept_id", depts.get(arg2).getDeptId());
                                msg.setData(data);
                                handler.sendMessage(msg);
                            }

                            public void onNothingSelected(AdapterView<?> arg0) {

                            }
                        });
                    }

                    break;
                case 550:
                    // Resets the select-all toggle and unticks the rows now shown, removing them
                    // from usersList, before the new department's rows are fetched.
                    select_all_view.setBackgroundResource(R.drawable.v2_common_select_off);
                    select_all_view.setTag(R.drawable.v2_common_select_off);
                    selectAdapter.removeAllUsers();
                    int deptId = msg.getData().getInt("dept_id");
                    // findData replaces the rows from its worker thread and posts 100, which also
                    // refreshes the adapter's letter-search snapshot.
                    selectAdapter.findData(deptId);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void showMsg(int count) {
        close(dialog);
        float_letter.setVisibility(View.GONE);
        if (count > 0) {
            msg_show_layout.setVisibility(View.GONE);
            user_sel_list.setVisibility(View.VISIBLE);
        } else {
            msg_show_layout.setVisibility(View.VISIBLE);
            user_sel_list.setVisibility(View.GONE);
        }
    }

    public void getDepts() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();//为了避免异常：Can't create handler inside thread that has not called Looper.prepare()
                // Cleared on the worker thread; message 500 is posted only after state 0 and a
                // full parse.
                depts.clear();
                try {
                    String json = httpService.getDepts();
                    JSONObject obj = new JSONObject(json);

                    // Expected shape is {"state":0,"data":{"data":[...]}}; any other state or a
                    // parse error sends nothing, so the dialog waits for the adapter's showMsg.
                    if (obj.getInt("state") == 0) {
                        JSONObject object = obj.getJSONObject("data");
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject bean = array.getJSONObject(i);
                            DepartmentEntity dept = JSONHelper.parseObject(bean, DepartmentEntity.class);
                            depts.add(dept);
                        }
                        handler.sendEmptyMessage(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();

    }

    /**
     * Side-bar touch handler: down and move show the letter bubble, up filters the list by that
     * letter, and any other action hides the bubble after 100 ms.
     */
    public final class LetterTouchChangeListener implements SideBar.OnTouchLetterChangeListenner {
        @Override
        public void onTouchLetterChange(MotionEvent event, String s) {
            float_letter.setText(s);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    float_letter.setVisibility(View.VISIBLE);
                    // The "#" bubble is hidden 200 ms after it appears.
                    if ("#".equals(s)) {
                        float_letter.postDelayed(new Runnable() {
                            public void run() {
                                float_letter.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The bubble stays until the filter's showMsg hides it; "#" here restores the
                    // full list.
                    selectAdapter.setDataBySearch(s);
                    break;
                default:
                    float_letter.postDelayed(new Runnable() {
                        public void run() {
                            float_letter.setVisibility(View.GONE);
                        }
                    }, 100);
                    break;
            }
        }
    }

    @Override
    public void setUsersSel(UserEntity user) {
        for (int i = 0; i < usersList.size(); i++) {
            UserEntity ue = usersList.get(i);
            if (ue.getUserId() == user.getUserId()) {
                return;
            }
        }
        usersList.add(user);

    }

    @Override
    public void removeUsersSel(UserEntity user) {
        // Matches on userId, so an entry holding a different object for the same user is removed
        // too.
        for (int i = 0; i < usersList.size(); i++) {
            UserEntity ue = usersList.get(i);
            if (ue.getUserId() == user.getUserId()) {
                usersList.remove(ue);
            }
        }
    }

}
