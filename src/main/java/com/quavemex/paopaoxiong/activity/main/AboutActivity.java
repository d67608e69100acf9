/*
 * Shows a static about screen: onCreate inflates the layout, then runs initView, initEvent and
 * initData in that order, so the title view is found before initData sets its fixed text.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;

public class AboutActivity extends BaseFragmentActivity {
	private TextView tv_title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
	}

	private void initEvent() {

	}

	private void initData() {
		tv_title_name.setText("关于泡泡熊");
	}

}
