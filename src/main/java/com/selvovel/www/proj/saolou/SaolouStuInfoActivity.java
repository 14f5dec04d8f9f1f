/*
 * Collects a student's phone, carrier and plan details for one bed, identified by the Param passed
 * in the intent. onCreate reads the user id from preferences, builds the spinners and click
 * handlers, and then calls setData. setData fetches any stored record on a worker thread and posts
 * the result to the handler, which fills the form and keeps the record and its id. Saving posts
 * every field plus that id on another worker thread, and the handler then either returns to the
 * caller or shows a toast. Each spinner's choice travels as the position string its listener puts
 * on the selected view as a tag.
 */
package com.selvovel.www.proj.saolou;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.saolou.run.Bed;
import com.selvovel.www.proj.saolou.run.Param;
import com.selvovel.www.proj.saolou.run.PlanExcAction;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.Const;
import com.selvovel.www.util.JSONHelper;
import com.selvovel.www.util.SFToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 学生信息功能类
 */
public class SaolouStuInfoActivity extends BaseActivity {
	//手机情况
	private EditText mobileModel;
	private Spinner lipinxuqiu;
	private Spinner liuliangxuqiu;
	private Spinner tongxinzhichu;
	private Spinner shoujilaiyuan;
	private TextView bed_no;
	private EditText stu_name;
	private TextView use_term;
	private EditText stu_telno;
	private CheckBox w_change;
	private Spinner yunyingshang;
	private EditText stu_memo;
	
	private SharedPreferences preferences;
	/**
	 * User id from the "_XIN" preferences, or 0 when none is stored; it is compared with the
	 * loaded record's creator before saving is allowed.
	 */
	private int createUserId;
	private Button saveButton;
	private HttpService httpService;
	private SFProgressDialog dialog;
	/**
	 * Carrier labels for the yunyingshang spinner; the position, not the text, is saved and
	 * restored, so this order is part of the stored data.
	 */
	private List<String> namelist = new ArrayList<String>();
	private ArrayAdapter<String> arr_adapter;
	/**
	 * 0 until the handler loads an existing record (message 200), then that record's id; it is
	 * sent as b.id on save.
	 */
	private int bedId;
	private Param param;
	private TextView taocan;
	private TextView buyTime;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	/**
	 * Record loaded by message 200; it stays null when the server returns no data, and then any
	 * user may save.
	 */
	private com.selvovel.www.proj.saolou.run.Bed bedd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sl_plan_info_input_stu);
		preferences = getSharedPreferences("_XIN", Context.MODE_PRIVATE);
		createUserId = preferences.getInt("user_id", 0);
		httpService = new HttpService(SaolouStuInfoActivity.this);
		// This progress dialog stays up until the handler receives the first message from
		// setData(), or until setData() finds no network; every message code dismisses it.
		dialog = SFProgressDialog.show(SaolouStuInfoActivity.this, "", "正在请求数据,请稍等...");
		bedId = 0;
		// The intent must carry a Param under "param_key", because the title and bed number read
		// it straight away.
		param = (Param) this.getIntent().getSerializableExtra("param_key");
		
		this.titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		this.titlebar_title.setText(param.getRoomName()+"(床位"+param.getBedNo()+")");
		
		this.title_bar_back = (LinearLayout) this.findViewById(R.id.title_bar_back);
		this.title_bar_back.setVisibility(View.VISIBLE);
		
		this.namelist.add("移动");
		this.namelist.add("电信");
		this.namelist.add("联通");
		//自定义spinner
	    initView();
    	initEvent();
		setData();
		
	}
	
	/**
	 * Looks up the form views and gives each spinner its adapter and a listener that styles the
	 * selected row and tags it with its position.
	 */
	private void initView(){
		buyTime = (TextView) this.findViewById(R.id.buy_time);
		mobileModel = (EditText) this.findViewById(R.id.mobile_model);
		lipinxuqiu = (Spinner)this.findViewById(R.id.lipinxuqiu);
		liuliangxuqiu = (Spinner)this.findViewById(R.id.liuliangxuqiu);
		tongxinzhichu = (Spinner)this.findViewById(R.id.tongxinzhichu);
		shoujilaiyuan = (Spinner)this.findViewById(R.id.shoujilaiyuan);
		
		bed_no = (TextView) this.findViewById(R.id.bed_no);
		stu_name = (EditText) this.findViewById(R.id.stu_name);
		use_term = (TextView) this.findViewById(R.id.use_term);
		stu_telno = (EditText) this.findViewById(R.id.stu_telno);
		stu_memo = (EditText) this.findViewById(R.id.stu_memo);
		
		w_change = (CheckBox) this.findViewById(R.id.w_change);
		yunyingshang = (Spinner)this.findViewById(R.id.yunyingshang);
		saveButton = (Button) this.findViewById(R.id.stu_info_save_btn);
		bed_no.setText(param.getBedNo()+"");
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Const.getmobileBuy());
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shoujilaiyuan.setAdapter(adapter1);
		shoujilaiyuan.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				TextView tv = (TextView) v;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(12.0f);
				tv.setGravity(Gravity.CENTER);
				// This tag is what saveInfo reads back; for example, picking the third item stores
				// "2".
				v.setTag(position+"");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Const.getHuafei());
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tongxinzhichu.setAdapter(adapter2);
		tongxinzhichu.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				TextView tv = (TextView) v;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(12.0f);
				tv.setGravity(Gravity.CENTER);
				v.setTag(position+"");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

        
        
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Const.getLiuliang());
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       
        liuliangxuqiu.setAdapter(adapter3);
        liuliangxuqiu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				TextView tv = (TextView) v;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(12.0f);
				tv.setGravity(Gravity.CENTER);
				v.setTag(position+"");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, Const.getLipin());
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       
        lipinxuqiu.setAdapter(adapter4);
        lipinxuqiu.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				TextView tv = (TextView) v;
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setTextSize(12.0f);
				tv.setGravity(Gravity.CENTER);
				v.setTag(position+"");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		arr_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, namelist);
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yunyingshang.setAdapter(arr_adapter);
		yunyingshang.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				TextView tv = (TextView) v;
				tv.setTextColor(SaolouStuInfoActivity.this.getResources().getColor(R.color.black));
				tv.setTextSize(12.0f);
				tv.setGravity(Gravity.CENTER);
				v.setTag(position+"");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	
	/**
	 * Only informs the user, naming who created the record; dismissing the dialog saves nothing.
	 */
	public void updateBed(Bed bedd){
		AlertDialog.Builder builder = new AlertDialog.Builder(SaolouStuInfoActivity.this);
		builder.setMessage("此数据已经有"+bedd.getCreateUserName()+"处理,不需要再次处理");
		builder.setTitle("");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
				}
			});
		builder.create().show();
	}
	
	
	private void initEvent(){
		//保存
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A record loaded by another user blocks saving; with no loaded record, or one
				// created by this user, the form is saved.
				if(bedd!=null&&bedd.getCreateUserId()!=createUserId){
					updateBed(bedd);
				}else{
					saveInfo();	
				}
			}
		});
		
		//use_term选择
		use_term.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SaolouStuInfoActivity.this,MobileModelSelectActivity.class);
				// The result is matched by result code 22000 in onActivityResult, not by this
				// request code.
				startActivityForResult(intent, 21000);
			}
		});
		
		buyTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog ddialog = onCreateDatePick(buyTime);
				ddialog.show();
				// After the dialog is shown, the code searches its window for the DatePicker and
				// hides the child at index 2 two levels inside it; this relies on that nested
				// ViewGroup layout.
				DatePicker dp = findDatePicker((ViewGroup) ddialog.getWindow().getDecorView());
			      if (dp != null) {
			           ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			      }
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			// Only the result code is checked, so any child activity that returns 22000 with data
			// sets the phone model text.
			if(resultCode==22000){
				String mobileName = data.getStringExtra("mobile_brand");
				use_term.setText(mobileName);
			}
		}
	}
	
	/**
	 * Replaces the progress dialog, then builds the request on a worker thread; the outcome
	 * reaches the UI through handler codes 100, 101 and 102.
	 */
	private void saveInfo() {
		dialog = SFProgressDialog.show(SaolouStuInfoActivity.this, "", "正在请求数据,请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("b.taskId", param.getTaskId());
				map.put("b.schId", param.getSchId());
				map.put("b.buildId", param.getBuildId());
				map.put("b.floorId", param.getFloorId());
				map.put("b.roomId", param.getRoomId());
				// Bed location keys come from the Param; the form fields follow.
				map.put("b.benNm", param.getBedNo());

				map.put("b.stuName", stu_name.getText().toString());
				map.put("b.stuTerm",use_term.getText().toString());
				//手机型号
				map.put("b.mobileModel", mobileModel.getText().toString());
				//手机来源
				map.put("b.mobileSource", shoujilaiyuan.getSelectedView().getTag()+"");
				// Unlike the other spinners, the carrier tag is put as is rather than turned into
				// a string with +"".
				map.put("b.stuOperId", yunyingshang.getSelectedView().getTag());

				map.put("b.stuTelNo", stu_telno.getText().toString());
				// The checkbox is sent as 1 when checked and 0 otherwise; the handler restores any
				// non-zero value as checked.
				map.put("b.wchange", w_change.isChecked()?1:0);

				//liuliangxuqiu
				map.put("b.flow",liuliangxuqiu.getSelectedView().getTag()+"");
				map.put("b.gift",lipinxuqiu.getSelectedView().getTag()+"");
				map.put("b.memo", stu_memo.getText().toString());
				//通信费用
				map.put("b.taoCan",tongxinzhichu.getSelectedView().getTag()+"");
				map.put("b.buyTime",buyTime.getText()+"");
				
				// 0 here means no stored record was loaded; otherwise it is the id of the loaded
				// record.
				map.put("b.id", bedId);
				
				try {
					String result = httpService.saveStuInfo(map);
					JSONObject tempJb = new JSONObject(result);
					int state = tempJb.getInt("state");
					// State 0 means success (100); any other state sends 102 with the server's
					// "desc" text; a failed call or bad JSON sends 101.
					if (state == 0) {
						handler.sendEmptyMessage(100);
					} else {
						Message mg = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("_msg", tempJb.getString("desc"));
						mg.setData(bundle);
						mg.what = 102;
						handler.sendMessage(mg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(101);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Loads any stored record for this task, room and bed number. With no network it shows a
	 * toast, dismisses the progress dialog and sends no message.
	 */
	private void setData() {
		if(!CommUtils.isNetWorkConnected(this)){
			SFToast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					int taskId = param.getTaskId();
					int roomId = param.getRoomId();
					int bedNo = param.getBedNo();
					try {
						String result = httpService.findBed(taskId,roomId,bedNo);
						JSONObject jb = new JSONObject(result);
						int stateFlag = jb.getInt("state");
						// State 0 with a "data" object sends the parsed Bed as 200; state 0
						// without data sends 500, which only closes the dialog and leaves the form
						// empty; a non-zero state or an exception sends 101.
						if(stateFlag==0){
							JSONObject jo;
							if (jb.has("data")) {
								jo = jb.getJSONObject("data");
							} else {
								jo = null;
							}
							if (jo != null) {
								Bed bed = JSONHelper.parseObject(jo,
										Bed.class);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putSerializable("bed_key", bed);
								msg.what = 200;
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(500);
							}
						}else{
							handler.sendEmptyMessage(101);
						}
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

	
	/**
	 * Built as a field while the activity is constructed, so its messages run on that thread.
	 * Every code dismisses whichever progress dialog was shown most recently.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dialog.dismiss();
				Intent data=new Intent(SaolouStuInfoActivity.this,PlanExcAction.class);
				data.putExtra("param_key", param);
				// Returns the same Param to the caller with result code 3003.
				setResult(3003,data);
				finish();
				break;
			case 101:
				dialog.dismiss();
				SFToast.makeText(SaolouStuInfoActivity.this, "请求出错,请稍候重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 200:
				dialog.dismiss();
				Bed bed = (Bed) msg.getData().getSerializable("bed_key");
				// Stored before the null check, so the save button's ownership test uses whatever
				// this message carried.
				bedd=bed;
				if (bed != null) {
					stu_name.setText(bed.getStuName());
					use_term.setText(bed.getStuTerm());
					stu_telno.setText(bed.getStuTelNo());
					stu_memo.setText(bed.getMemo());
					bedId = bed.getId();
					int change = bed.getWchange();
					if (change == 0) {
						w_change.setChecked(false);
					} else {
						w_change.setChecked(true);
					}
					int yys = bed.getStuOperId();
					// Stored indexes select spinner positions directly; for example, stuOperId 1
					// selects the second carrier label, 电信.
					yunyingshang.setSelection(yys);
					shoujilaiyuan.setSelection(bed.getMobileSource());
					// The plan value is stored as a string and parsed to an index, while flow,
					// gift and mobile source are already ints.
					tongxinzhichu.setSelection(Integer.parseInt(bed.getTaoCan()));
					liuliangxuqiu.setSelection(bed.getFlow());
					lipinxuqiu.setSelection(bed.getGift());
					mobileModel.setText(bed.getMobileModel());
					buyTime.setText(bed.getBuyTime());
				}
				break;
			case 102:
				dialog.dismiss();
				Bundle bundle=msg.getData();
				String desc=bundle.getString("_msg");
				SFToast.makeText(SaolouStuInfoActivity.this, desc, Toast.LENGTH_SHORT).show();
				break;
			case 500:
				dialog.dismiss();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}
	};

	
   /**
    * Opens at the current date and writes the chosen date into timeView as year-month. Calendar
    * months are zero-based, so month 4 is shown as "05", and the day is dropped from the text.
    */
   protected Dialog onCreateDatePick(TextView timeView) { 
       //得到日历实例，主要是为了下面的获取时间  
       Calendar c = Calendar.getInstance();  
       DatePickerDialog dialog = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			     Calendar c = Calendar.getInstance();
			        c.set(Calendar.YEAR, year); 
			        c.set(Calendar.MONTH, month); 
			        c.set(Calendar.DATE, dayOfMonth);
			        //用于格式化日期,作为日期在界面上的显示
			        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.CHINESE);
			        String sDate = formatter.format(c.getTime());
			        timeView.setText(sDate);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
       return dialog;

   } 
   
   /**
    * Depth-first search that returns the first DatePicker among the group's descendants, or null
    * when the group is null or holds none.
    */
   private DatePicker findDatePicker(ViewGroup group) {
       if (group != null) {
           for (int i = 0, j = group.getChildCount(); i < j; i++) {
               View child = group.getChildAt(i);
               if (child instanceof DatePicker) {
                   return (DatePicker) child;
               } else if (child instanceof ViewGroup) {
                   DatePicker result = findDatePicker((ViewGroup) child);
                   if (result != null)
                       return result;
               }
           }
       }
       return null;
   }
}
