/*
 * Shows the scan screen layout with the title 扫一扫; initEvent registers no listeners.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;

public class SweepCodeActivity extends BaseFragmentActivity {
    private TextView tv_title_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweep_code);

        // initView must run before initData, which sets the title on the view it finds.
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
        tv_title_name.setText("扫一扫");
    }
}
