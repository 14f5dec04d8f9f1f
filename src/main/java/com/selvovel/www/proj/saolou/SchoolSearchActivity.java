/*
 * Lets the user search schools by name and save a chosen set. The name comes from the schoolName
 * extra, fills the search box and is searched at once; the search button reruns the search with
 * the box text. SchoolSearchAdapter reports results through closeProgressDialog(List) and
 * selection changes through setSelected and removeSelected, which maintain schs. The select button
 * sends the chosen ids as one comma-separated string on a worker thread and closes the screen when
 * the server answers state 0.
 */
package com.selvovel.www.proj.saolou;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.dialog.SFProgressDialog;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.CommUtils;
import com.selvovel.www.util.SFToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 *     DESC     学校搜索Activity
 */
public class SchoolSearchActivity extends BaseActivity implements SchoolSearchAdapter.ImanagerSearch{
	
	//listview
	private ListView listView;
	//adapter
	private SchoolSearchAdapter schoolSearchAdapter;
	
	private EditText school_name_search_0;
	private Button school_search_btn_0;
	private Button selectBtn;
	private Button cancelBtn;
	private String schoolName;
	/**
	 * Schools the user has selected, in the order chosen; setSelected adds without checking for
	 * duplicates.
	 */
	private List<School> schs;
	private HttpService httpService;
	private LinearLayout title_bar_back;	
	private TextView titlebar_title;
	private SFProgressDialog sfProgressDialog;
	private LinearLayout message_err;
	private AlertDialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before setContentView and given this activity, which implements ImanagerSearch.
		schoolSearchAdapter=new SchoolSearchAdapter(this);
		httpService=new HttpService(this);
		setContentView(R.layout.sl_plan_school_search);
		// Stays up until the first result callback or an error closes it.
		sfProgressDialog=SFProgressDialog.show(this, "", "正在请求数据,请稍等...");
		schs=new ArrayList<School>();
		initView();
		listView.setAdapter(schoolSearchAdapter);
		schoolName=this.getIntent().getStringExtra("schoolName");
		// The first search runs with the passed name even if it is empty; only the button checks
		// for an empty name.
		schoolSearchAdapter.setData(schoolName);
		initEvent();
		school_name_search_0.setText(schoolName);
	}
	
	public void initView(){
		listView=(ListView)findViewById(R.id.schools_search_list);
		school_name_search_0=(EditText)findViewById(R.id.school_name_search_0);
		school_search_btn_0=(Button)findViewById(R.id.school_search_btn_0);
		selectBtn=(Button)findViewById(R.id.select_btn);
		cancelBtn=(Button)findViewById(R.id.cancel_btn);
		titlebar_title=(TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择学校");
		title_bar_back=(LinearLayout)findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
		message_err=(LinearLayout)findViewById(R.id.msg_show_layout);
		message_err.setVisibility(View.GONE);

	}
	public void initEvent(){
		
		school_search_btn_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				schoolName=school_name_search_0.getText().toString();
				// An empty box gives a toast and leaves the current results as they are.
				if(CommUtils.isNull(schoolName)){
					SFToast.makeText(SchoolSearchActivity.this, "学校名称不能为空", Toast.LENGTH_SHORT).show();
				}else{
					schoolSearchAdapter.setData(schoolName);
				}
			}
		});
		
		selectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String schId="";
				sfProgressDialog=SFProgressDialog.show(SchoolSearchActivity.this, "", "正在请求数据,请稍等...");
				// Joins the ids with commas and no trailing comma: ids 4, 9 and 12 give "4,9,12".
				// With nothing selected, an empty string is still sent.
				for(int i=0;i<schs.size();i++){
					schId+=schs.get(i).getId();
					if(i<schs.size()-1){
						schId+=",";
					}
				}
				final String schIds=schId;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The Looper is prepared so the toast below can be created on this worker
						// thread. loopForToasts() runs it until the toast is gone.
						Looper.prepare();
						try {
							Thread.sleep(500);
							String json=httpService.saveSelf(schIds);
							JSONObject obj=new JSONObject(json);
							// The server's desc is toasted whatever the state is.
							SFToast.makeText(SchoolSearchActivity.this, obj.getString("desc"), Toast.LENGTH_SHORT).show();
							if(obj.getInt("state")==0){
								// On success the screen is finished and the dialog dismissed; on
								// any other state, or on an exception, only the dialog is
								// dismissed, and exceptions show no toast.
								finish();
								closeProgressDialog();
								
							}else{
								closeProgressDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							closeProgressDialog();
						}
						
						CommUtils.loopForToasts();
					}
				}).start();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving and dismisses the progress dialog if it is still showing
				// from onCreate or a save.
				finish();
				closeProgressDialog();
			}
		});
	}
	
	@Override
	public void setSelected(School school) {
		schs.add(school);
	}
	
	@Override
	public void removeSelected(School sch) {
		// Matches by id, not by reference, so a different School object with the same id is also
		// removed.
		for(int i=0;i<schs.size();i++){
			int id=sch.getId();
			int id2=schs.get(i).getId();
			if(id==id2){
				schs.remove(i);
			}
		}
	}
	

	/**
	 * Opens a dialog whose content is replaced with the school option layout and wires its
	 * school_add_survery row; when offline, a click only shows a toast.
	 */
	@Override
	public void showDialog(final School school) {
		Builder dialogBuilder=new AlertDialog.Builder(this);
		dialog=dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window=dialog.getWindow();
		window.setContentView(R.layout.sl_plan_school_opt);
		LinearLayout file_delete_layout=(LinearLayout)window.findViewById(R.id.school_add_survery);
		final SchoolSearchActivity activity=this;
		file_delete_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					boolean nw=CommUtils.isNetWorkConnected(activity);
					if(nw==false){
						SFToast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();
					}else{
						new Thread(new Runnable() {
							@Override
							public void run() {
								Looper.prepare();
								
								Looper.myLooper().quit();
								Looper.loop();
							}
						}).start();
					}
			}
		});
		
	}
	
	public void closeProgressDialog(){
		if(sfProgressDialog!=null){
			sfProgressDialog.dismiss();
		}
	}

	/**
	 * Called with each search result. The progress dialog is dismissed first, then a null or empty
	 * result shows the message layout and anything else shows the list.
	 */
	@Override
	public void closeProgressDialog(List<School> schools) {
		closeProgressDialog();
		if(schools!=null&&schools.size()>0){
			message_err.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			message_err.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
}
