/*
 * Shows the customer-service screen: onCreate inflates the layout, then initData sets the title
 * text. initEvent is empty, so the screen adds no handlers of its own.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;

public class ServeActivity extends BaseFragmentActivity {
    private TextView tv_title_name;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_serve );

        initView();
        initEvent();
        initData();
    }

    private void initView() {
        tv_title_name = (TextView)findViewById( R.id.tv_title_name );
    }

    private void initEvent() {
    }

    private void initData() {
        tv_title_name.setText( "客户服务" );
    }
}
