/*
 * Empty screen that only runs the base activity setup and sets no layout.
 */
package com.selvovel.www.proj.saolou;

import android.os.Bundle;

import com.selvovel.www.base.BaseActivity;

public class SchoolSchoolsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
