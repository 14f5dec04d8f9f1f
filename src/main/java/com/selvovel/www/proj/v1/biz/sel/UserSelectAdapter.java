/*
 * Backs the picker list: worker threads load users into temp, and a handler on the UI thread
 * copies temp into the displayed users list. Message 100 publishes and also refreshes tempData,
 * the snapshot of the last full load. Message 200 publishes without touching the snapshot, 300
 * only redraws, and 101 reports a failed load. Letter search and select or unselect all rebuild
 * temp from the snapshot or the shown rows and then post a message. Each tick change goes to the
 * host through UserManager, which the context passed in must implement.
 */
package com.selvovel.www.proj.v1.biz.sel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.ImageSourceIdUtil;
import com.selvovel.www.util.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSelectAdapter extends BaseAdapter {
    private Context context;

    private HttpService httpService;

    private LayoutInflater inflater;

    private UserManager userManager;

    /**
     * Rows on screen; changed only inside the handler, on the UI thread.
     */
    private List<UserEntity> users = new ArrayList<UserEntity>();

    /**
     * Staging list written by the loader threads, the letter filter and the select-all methods
     * before a handler message copies it into users.
     */
    private List<UserEntity> temp = new ArrayList<UserEntity>();

    /**
     * Full result of the last message-100 publish, used to restore or re-filter after a letter
     * search.
     */
    private List<UserEntity> tempData = new ArrayList<UserEntity>();

    /**
     *
     * 活动传递数据接口
     *
     */
    public static interface UserManager {
        /**
         * Receives the row count after each publish or failed load.
         */
        public void showMsg(int sel);

        public void setUsersSel(UserEntity user);

        public void removeUsersSel(UserEntity user);
    }

    public UserSelectAdapter(Context context) {
        super();
        this.context = context;
        this.httpService = new HttpService(context);
        inflater = LayoutInflater.from(context);
        // Throws ClassCastException if the context does not implement UserManager.
        userManager = (UserManager) context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int pos) {
        return users.get(pos);
    }

    @Override
    public long getItemId(int arg0) {
        // Positions serve as item ids.
        return arg0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
        // Rows are recycled, so every field, including the check drawable and its listener, is set
        // again for each position.
        if (view == null) {
            view = inflater.inflate(R.layout.user_sel_item, null);
        }
        final UserEntity user = users.get(pos);
        TextView userImage = (TextView) view.findViewById(R.id.user_sel_img_txt);
        TextView user_mobile = (TextView) view.findViewById(R.id.user_sel_mobile);
        TextView user_name = (TextView) view.findViewById(R.id.user_sel_name);
        final TextView check = (TextView) view.findViewById(R.id.user_sel_opt_btn);

        // Cycles avatar backgrounds by position; with 8 ids, position 10 uses index 2.
        int rand = pos % ImageSourceIdUtil.imageSourceId.length;
        userImage.setBackgroundResource(ImageSourceIdUtil.imageSourceId[rand]);
        String userName = user.getRealName() == null ? "" : user.getRealName();
        user_mobile.setText(user.getMobile());
        user_name.setText(userName);

        // The avatar shows the first character of the real name, or nothing when the name is null
        // or empty.
        String sub = userName;
        if (userName.length() > 1) {
            sub = userName.substring(0, 1);
        }
        userImage.setText(sub);

        if (user.isCheck()) { //被选中
            check.setBackgroundResource(R.drawable.v2_common_select_on);
        } else {
            check.setBackgroundResource(R.drawable.v2_common_select_off);
        }
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flips the entity's own flag, so the tick follows the user object rather than the
                // row view, then tells the host to add or drop it.
                if (!user.isCheck()) { // 未被选中
                    user.setCheck(true);
                    userManager.setUsersSel(user);
                } else { // 被选中
                    user.setCheck(false);
                    userManager.removeUsersSel(user);
                }
                handler.sendEmptyMessage(300);
            }
        });

        return view;
    }

    public void setData() {
        // temp is cleared on the calling thread, before the worker starts filling it.
        temp.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();//为了避免异常：Can't create handler inside thread that has not called Looper.prepare()

                try {
                    String json = httpService.findMyCreateUser();
                    JSONObject s = new JSONObject(json);
                    // Expects a top-level "data" array; a missing field, bad JSON or a request
                    // error lands in the catch and posts 101.
                    JSONArray array = s.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        UserEntity user = JSONHelper.parseObject(object, UserEntity.class);
                        temp.add(user);
                    }

                    Message msg = new Message();
                    msg.what = 100;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("setData", e.getLocalizedMessage(), e);
                    handler.sendEmptyMessage(101);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Publishes temp and makes it the new search snapshot.
                    users.clear();
                    users.addAll(temp);

                    tempData.clear();
                    tempData.addAll(users);

                    notifyDataSetChanged();

                    userManager.showMsg(users.size());
                    break;
                case 200:
                    users.clear();
                    users.addAll(temp);
                    notifyDataSetChanged();
                    userManager.showMsg(users.size());
                    break;
                case 300:
                    notifyDataSetChanged();
                    break;
                // A failed load keeps the rows and only lets the screen close its dialog.
                case 101:
                    userManager.showMsg(users.size());
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Filters the snapshot by letter. Chinese names match on the first pinyin letter of each
     * reading of their first character: a character read as zhang or chang gives ",z,c,", so both
     * Z and C match. A name whose first character has no reading matches when it contains the
     * letter anywhere, so "Tom" matches "m". An empty, "null" or "#" letter restores the whole
     * snapshot through message 100.
     */
    public void setDataBySearch(String letter) {
        temp.clear();
        // Starting from tempData means each letter filters the full last load, not the previous
        // filter's result.
        temp.addAll(tempData);
        List<UserEntity> us = new ArrayList<UserEntity>();
        if (CommUtils.isNotNull(letter) && !"null".equalsIgnoreCase(letter) && !"#".equals(letter)) {
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

            for (int i = 0; i < temp.size(); i++) {
                UserEntity user = temp.get(i);
                String personName = user.getRealName();

                String nameChars = "";
                if (personName != null && personName.length() > 0) {
                    char[] cs = personName.toCharArray();
                    try {
                        // Returns null for characters with no Hanyu Pinyin reading, such as Latin
                        // letters; a character with several readings yields several strings.
                        String[] strs = PinyinHelper.toHanyuPinyinStringArray(cs[0], defaultFormat);
                        if (strs != null) {
                            for (int n = 0; n < strs.length; n++) {
                                if (!CommUtils.isNull(strs[n])) {
                                    String firstChar = strs[n].substring(0, 1);
                                    nameChars += "," + firstChar;
                                }
                            }
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                }

                if ("".equals(nameChars) && personName != null && personName.toLowerCase().contains(letter.toLowerCase())) {
                    nameChars += "," + letter.toLowerCase();
                }
                // The trailing comma lets the search look for ",x," so only whole entries match.
                nameChars += ",";
                Log.i("nameChars", personName + "--->" + nameChars);

                if (nameChars.contains(",".concat(letter.toLowerCase()).concat(","))) {
                    us.add(user);
                }
            }

            temp.clear();
            temp.addAll(us);
            handler.sendEmptyMessage(200);
        } else {
            temp.clear();
            temp.addAll(tempData);
            // Message 100 also resets tempData, here to the same contents.
            handler.sendEmptyMessage(100);
        }
    }

    public void selectAllUsers() {
        // Works on the rows now shown, so after a letter filter only the filtered users are
        // ticked.
        temp.clear();
        temp.addAll(users);
        for (int i = 0; i < temp.size(); i++) {
            UserEntity us = temp.get(i);
            if (!us.isCheck()) {
                us.setCheck(true);
                // Removing and then adding by userId leaves usersList holding this very object for
                // the user.
                userManager.removeUsersSel(us);
                userManager.setUsersSel(us);
            }
        }
        // Message 200 keeps the snapshot, so a later letter or reset still has the whole list.
        handler.sendEmptyMessage(200);
    }

    public void removeAllUsers() {
        temp.clear();
        temp.addAll(users);
        for (int i = 0; i < temp.size(); i++) {
            UserEntity us = temp.get(i);
            if (us.isCheck()) {
                us.setCheck(false);
                userManager.removeUsersSel(us);
            }
        }
        handler.sendEmptyMessage(200);
    }

    /**
     * Loads one department's users; the activity passes -1 when it has no departments. It follows
     * the same parse and message flow as setData, except that temp is cleared on the worker
     * thread.
     */
    public void findData(final int deptId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();//为了避免异常：Can't create handler inside thread that has not called Looper.prepare()
                temp.clear();
                try {
                    String json = httpService.findUsersByDeptId(deptId);
                    JSONObject s = new JSONObject(json);
                    JSONArray array = s.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        UserEntity user = JSONHelper.parseObject(object, UserEntity.class);
                        temp.add(user);
                    }

                    // Message 100 replaces the search snapshot as well, so a letter search
                    // afterwards covers only this department.
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("setData", e.getLocalizedMessage(), e);
                    handler.sendEmptyMessage(101);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
}
