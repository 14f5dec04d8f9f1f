/*
 * Screen that lists the files picked for upload and starts the upload. onCreate reads the file
 * list from the "_data" bundle, along with the parent id and share flag from the intent. It wraps
 * each file as a checked, pending UFile, hands the list to ResFileUploadingAdapter and wires the
 * upload button. The adapter calls back through IResFileUploading to set the button's label and
 * enabled state while the upload runs and when it ends.
 */
package com.selvovel.www.proj.v1.res.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class ResFileUploadingActivity extends BaseActivity implements ResFileUploadingAdapter.IResFileUploading {
    
	public static final String UPLOAD_RECEIVER = "UPLOAD_RECEIVER";
	
	private ListView file_loading_sel_list;
	private LinearLayout title_bar_back;
	private TextView titlebar_title;
	private LinearLayout msg_show_layout;
	private Button file_loading_btn;
	
    private ResFileUploadingAdapter fileUploadingAdapter;
    private ArrayList<UFile> upList;
    /**
     * Target folder id sent with every upload; 0 when the intent lacks "_parentFileId".
     */
    private int parentId = 0;
    private boolean ischeck = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_file_upload_main);
		
		upList = new ArrayList<UFile>();
		Intent intent = getIntent();
		Bundle data = intent.getBundleExtra("_data");
		parentId = intent.getIntExtra("_parentFileId", 0);
		ischeck = intent.getBooleanExtra("_ischeck", false);
		// The intent must carry "_data"; without it data is null and this call throws. The loop
		// below also needs "_files" to be non-null, even though initView accepts null.
		@SuppressWarnings("unchecked")
		ArrayList<File> list = (ArrayList<File>)data.getSerializable("_files");
		
		initView(list);
		// Each file starts as checked, fileType 1 and upload state 0, which the upload adapter
		// shows as pending with a cancel button.
		for(File f:list) {
			UFile uf = new UFile();
			uf.setCheck(true);
			uf.setFile(f);
			uf.setFileType(1);
			uf.setIsUpload(0);
			upList.add(uf);
		}
		
		fileUploadingAdapter = new ResFileUploadingAdapter(this);
		file_loading_sel_list.setAdapter(fileUploadingAdapter);
		// setData posts to the adapter's handler, so the rows appear after onCreate returns.
		fileUploadingAdapter.setData(upList);
		
		initEvent();
	}
	
	
	private void initView(ArrayList<File> list) {
		
		file_loading_btn = (Button) findViewById(R.id.file_loading_btn);
		file_loading_sel_list = (ListView) findViewById(R.id.file_loading_sel_list);
		msg_show_layout = (LinearLayout) findViewById(R.id.msg_show_layout);
		msg_show_layout.setVisibility(View.GONE);
		
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("上传文件");
		
		// An empty or null list hides the list and shows the message layout instead.
		if (list != null && list.size() > 0) {
			msg_show_layout.setVisibility(View.GONE);
			file_loading_sel_list.setVisibility(View.VISIBLE);
		} else {
			msg_show_layout.setVisibility(View.VISIBLE);
			file_loading_sel_list.setVisibility(View.GONE);
		}
		
		
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		title_bar_back.setVisibility(View.VISIBLE);
	}
	
	
	private void initEvent() {
		
		file_loading_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The share flag is sent to the server as 1 or 0 under "sid".
				int i = ischeck ? 1 : 0;
				fileUploadingAdapter.uploadFile(parentId, i);
			}
		});
	}

	@Override
	public void setButtonClickable(boolean isClick) {
		if(!isClick) {
			file_loading_btn.setText("正在上传,请稍候..");
			file_loading_btn.setEnabled(false);
		}else {
			file_loading_btn.setText("开始上传");
			file_loading_btn.setEnabled(true);
		}
	}
	
	@Override
	public void setUplaodAllSuccess(boolean is) {
		if(is) {
			file_loading_btn.setText("上传成功");
			file_loading_btn.setEnabled(false);
		}else {
			file_loading_btn.setText("开始上传");
			file_loading_btn.setEnabled(true);
		}
	}
	
}
