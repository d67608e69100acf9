/*
 * Confirms a successful payment with a titled screen and a single button that returns to the main
 * screen.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;

public class BuySuccessActivity extends BaseFragmentActivity {
    private TextView tv_title_name;

    private Button btn_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_success);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        btn_back = (Button) findViewById(R.id.btn_back);
    }

    private void initEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens PaoPaoMainActivity and then finishes this screen, so pressing
                // back from the main screen does not return to this confirmation.
                Intent intent = new Intent(BuySuccessActivity.this, PaoPaoMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initData() {
        tv_title_name.setText("支付成功");
    }
}
