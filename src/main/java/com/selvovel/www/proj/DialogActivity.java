/*
 * Message screen that reports back to the activity that started it. Confirming posts code 100 to a
 * handler, which sets result code 1000 with an intent naming ApplyAgainActivity and then finishes
 * with no transition. Pressing back finishes without calling setResult, so the caller gets
 * whatever result was set before, by default the cancelled result.
 */
package com.selvovel.www.proj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.base.BaseActivity;
import com.selvovel.www.proj.v1.apply.ApplyAgainActivity;

public class DialogActivity extends BaseActivity {
	private TextView msgView,confirm_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String msgTxt = getIntent().getStringExtra("_msg");
		setContentView(R.layout.dialog_main);
		msgView = (TextView) findViewById(R.id.confirm_msg);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		msgView.setText(msgTxt);
		initEvent();
	}
	
	private void initEvent(){
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(100);
			}
		});
	}
	
	
	
	/**
	 * Calling overridePendingTransition after finishing removes the exit animation, so the back
	 * path closes the same way as the confirm path.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, 0);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
            switch (msg.what) {
    		case 100:
    			Intent iIntent = new Intent(DialogActivity.this,ApplyAgainActivity.class);
    			// The caller's onActivityResult receives 1000 as the result code; this intent
    			// carries no extras.
    			DialogActivity.this.setResult(1000,iIntent);
    			finish();
            	DialogActivity.this.overridePendingTransition(0, 0);
                break;
            default:
                break;
            }
        };
    };
}
