/*
 * Shows one product in a centred, dialog-sized window, using the product passed as the product
 * extra. That product fills the name, standard, price, an HTML description and a struck-through
 * original price. onCreate reads the extra, then initView finds the views that initEvent and
 * initData use, so that order is required. The close icon simply finishes the activity, and
 * onAttachedToWindow resizes the window once it is attached.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.model.MyProduct;
import com.quavemex.paopaoxiong.util.AppUtil;

/***
 * 商品详情dialog对话框
 */
public class ProductDetailDialogActivity extends BaseFragmentActivity {


    private ImageView ivClose;
    private TextView tv_pro_name;
    private TextView tv_standard;
    private TextView tv_price;
    private WebView tv_recommend;
    private TextView tv_pre_price;

    /**
     * Read from the product extra in onCreate; initData reads every displayed field from it.
     */
    private MyProduct mProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_detail_dialog);
        Intent intent = getIntent();
        if(intent != null)
            mProduct = (MyProduct) intent.getSerializableExtra("product");
        initView();
        initEvent();
        initData();
    }

    private void initView(){
        ivClose = (ImageView)findViewById(R.id.iv_close);
        tv_pro_name = (TextView)findViewById(R.id.tv_pro_name);
        tv_standard = (TextView)findViewById(R.id.tv_standard);
        tv_price = (TextView)findViewById(R.id.tv_price);
        tv_recommend = (WebView) findViewById(R.id.tv_recommend);
        tv_pre_price = (TextView)findViewById(R.id.tv_pre_price);
    }
    private void initEvent(){
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void initData(){
        tv_pro_name.setText(mProduct.pro_name);
        tv_standard.setText(mProduct.pro_standard);
        tv_price.setText(""+mProduct.pro_price);
        // The WebView is configured and loaded only when a description exists; otherwise it stays
        // blank.
        if (mProduct.pro_desc != null) {
            AppUtil.setWebView(tv_recommend, this);
            tv_recommend.loadDataWithBaseURL("http://v.shop.example", mProduct.pro_desc, "text/html", "utf-8", null);
        }

        tv_pre_price.setText(""+mProduct.original_price);
        // The strike-through flag is ORed in so that the paint's existing flags are kept.
        tv_pre_price.getPaint().setFlags(tv_pre_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = getWindow().getDecorView();  //取得布局
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();   //取得设置参数
        lp.gravity = Gravity.CENTER;//设置相对移动的中心位置
        //设置宽度和高度
        lp.width = (AppUtil.getScreenWidth() * 8) / 10;
        // The window is 80% of screen width and 85% of screen height; for example, 1080×1920 gives
        // 864×1632. The integer math multiplies before dividing so fractions are not lost early.
        lp.height= (AppUtil.getScreenHeight() * 17)/20;
        getWindowManager().updateViewLayout(view, lp);//更新布局
    }
}
