/*
 * Lets the user browse external storage from its root and pick files to upload.
 * ResFileUploadSelAdapter lists one directory and calls back through UploadManager with the new
 * path, each file checked or unchecked and the entry count. Going up a level, by the back key or
 * the back row, stops at the storage root and clears the selection. The upload button passes the
 * picked files, the parent id and the share box state to ResFileUploadingActivity. Without mounted
 * storage the screen closes at once.
 */
package com.selvovel.www.proj.v1.res.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.util.SFToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 文档上传  选择文件
 */
public class ResFileUploadSelActivity extends BaseActivity implements ResFileUploadSelAdapter.UploadManager{
	
    /**
     * Insertion-ordered, so files reach the upload screen in the order they were checked; File
     * equality is by path, so checking a file twice keeps one entry.
     */
    private Set<File> selFileSet;
    /**
     * Storage root; the path where moving up stops.
     */
    private String baseDir;
    private TextView file_back;
    private ListView file_upload_sel_list;
    private LinearLayout upload_file_back_layout;
    private LinearLayout title_bar_back;
    private Button file_upload_btn;
    private LinearLayout msg_show_layout;
    private String filePathDir;
    private TextView titlebar_title;
    private CheckBox checkBox;
    /**
     * Taken from the "parentId" extra, 0 when absent, and forwarded unchanged as "_parentFileId".
     */
    private int parentFileId=0;
    
    private ResFileUploadSelAdapter fileUploadSelAdapter;
    
    private int onload=0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		selFileSet=new LinkedHashSet<File>();
		onload=0;
		parentFileId=this.getIntent().getIntExtra("parentId", 0);
		setContentView(R.layout.res_file_upload_sel);
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ 
			 SFToast.makeText(getApplicationContext(), "未发现存储卡,操作停止", Toast.LENGTH_LONG).show();
			 finish();
			 return;
		 }else{
			 File file=Environment.getExternalStorageDirectory();
			 baseDir=file.getAbsolutePath();
			 filePathDir=file.getAbsolutePath();
		 }
		// The adapter must exist before initView, which attaches it to the list and loads the
		// first directory.
		fileUploadSelAdapter=new ResFileUploadSelAdapter(this);
		initView();
		initEvent();
    }
	private void initView(){
		file_back=(TextView)findViewById(R.id.upload_file_back);
		file_upload_sel_list=(ListView)findViewById(R.id.file_upload_sel_list);
		file_upload_btn=(Button)findViewById(R.id.file_upload_btn);
		msg_show_layout=(LinearLayout)findViewById(R.id.msg_show_layout);
		// The empty-directory message stays hidden until closeErrMsg reports an entry count.
		msg_show_layout.setVisibility(View.GONE);
		titlebar_title=(TextView)findViewById(R.id.titlebar_title);
		title_bar_back = (LinearLayout) findViewById(R.id.title_bar_back);
		checkBox = (CheckBox) findViewById(R.id.upload_file_share);
		title_bar_back.setVisibility(View.VISIBLE);
		titlebar_title.setText("上传文件");
		file_upload_sel_list.setAdapter(fileUploadSelAdapter);
		fileUploadSelAdapter.setData(filePathDir);
		file_back.setText("返回上一级目录(当前目录:"+filePathDir+")");
		upload_file_back_layout=(LinearLayout)findViewById(R.id.upload_file_back_layout);
	}
	
	@Override
	public void onBackPressed(){
		// At the root the screen closes; otherwise the parent directory is loaded and becomes the
		// current path.
		if(filePathDir.equals(baseDir)){
			finish();
		}else{
			File f0=new File(filePathDir);
			File pFile=f0.getParentFile();
			fileUploadSelAdapter.setData(pFile.getAbsolutePath());
			filePathDir=pFile.getAbsolutePath();
			file_back.setText("返回上一级目录(当前目录:"+filePathDir+")");
		}
		// The selection is cleared after any back press, so files checked in one directory are not
		// carried into another.
		selFileSet.clear();
	}
	
	private void initEvent()
	{
		upload_file_back_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				if(filePathDir.equals(baseDir)){
					SFToast.makeText(ResFileUploadSelActivity.this, "已经是最上层目录", Toast.LENGTH_SHORT).show();
				}else{
					File f0=new File(filePathDir);
					File pFile=f0.getParentFile();
					fileUploadSelAdapter.setData(pFile.getAbsolutePath());
					filePathDir=pFile.getAbsolutePath();
					file_back.setText("返回上一级目录(当前目录:"+filePathDir+")");
				}
				selFileSet.clear();
			}
		});
		file_upload_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0){
				// Files are copied into an ArrayList because the bundle needs a Serializable
				// value, and both ArrayList and File qualify; the receiver finds them under
				// "_files" inside the "_data" bundle.
				if(selFileSet.size()!=0){
					Intent intent=new Intent(ResFileUploadSelActivity.this,ResFileUploadingActivity.class);
					intent.putExtra("_parentFileId", parentFileId);
					intent.putExtra("_ischeck", checkBox.isChecked());
					Bundle data=new Bundle();
					Iterator<File> it=selFileSet.iterator();
					ArrayList<File> fs=new ArrayList<File>();
					while(it.hasNext()){
						File f=it.next();
						fs.add(f);
					}
					data.putSerializable("_files", fs);
					intent.putExtra("_data", data);
					startActivity(intent);
				}else{
					SFToast.makeText(ResFileUploadSelActivity.this, "请选择一个文件",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	
	@Override
	public void closeErrMsg(int size){
		// An entry count of 0 swaps the list for the message layout; any other count shows the
		// list again.
		if(size==0){
			msg_show_layout.setVisibility(View.VISIBLE);
			file_upload_sel_list.setVisibility(View.GONE);
		}else{
			msg_show_layout.setVisibility(View.GONE);
			file_upload_sel_list.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void setFilePath(String filepath){
		this.filePathDir=filepath;
		file_back.setText("返回上一级目录(当前目录:"+filePathDir+")");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		onload+=1;
	}
	@Override
	public void setCheckedFile(File f) {
		this.selFileSet.add(f);
	}
	@Override
	public void removeFile(File f) {
		selFileSet.remove(f);
	}
}
