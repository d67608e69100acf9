/*
 * Builds the guide as a ViewPager of full-screen images with a RadioGroup of dots that tracks the
 * page. initView makes one dot per entry of GUIDE_IMAGES and sets the pager's adapter. initEvent
 * then wires the enter button and a page listener that checks the matching dot and shows the
 * button only on the last page. Tapping the button opens the next screen according to the stored
 * login state and finishes this activity.
 */
package com.quavemex.paopaoxiong.activity.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;
import com.quavemex.paopaoxiong.activity.BaseFragmentActivity;
import com.quavemex.paopaoxiong.activity.account.LoginFirstActivity;
import com.quavemex.paopaoxiong.config.GlobalKeeper;

/**
 * 首次启动的向导页。
 * One image per page with a dot for each below; the last page shows the button that goes on the
 * way the splash would have: to the main screen when logged in, else to the first login screen.
 * SplashActivity has already stored that the guide was shown.
 */
public class GuideViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Both the page count and the dot count come from this array, so adding an image adds a page
     * and a dot with no other change.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private ViewPager vp_container;
    private RadioGroup rg_indicator;
    private TextView tv_inter_main_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        initEvent();
    }

    private void initView() {
        vp_container = (ViewPager) findViewById(R.id.vp_container);
        rg_indicator = (RadioGroup) findViewById(R.id.rg_indicator);
        tv_inter_main_btn = (TextView) findViewById(R.id.tv_inter_main_btn);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < GUIDE_IMAGES.length; i++) {
            // Inflating with the group as parent but without attaching gives the dot layout params
            // suited to the RadioGroup; addView attaches it afterwards.
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.rb_indicator, rg_indicator, false);
            // The dot's id is its page index.
            rb.setId(i);
            rg_indicator.addView(rb);
        }
        // This works because the first dot's id was set to 0. Nothing else checks a dot before the
        // first page change, so page 0's dot is checked here.
        rg_indicator.check(0);

        vp_container.setAdapter(new GuidePagerAdapter());
    }

    private void initEvent() {
        tv_inter_main_btn.setOnClickListener(this);
        vp_container.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each dot's id equals its page index, so the page position can be passed straight
                // to check.
                rg_indicator.check(position);
                // 最后一页显示进入按钮
                tv_inter_main_btn.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_inter_main_btn:
                // 判断是否登录
                if (GlobalKeeper.getInstance().getIsLogin()) {
                    startActivity(PaoPaoMainActivity.class);
                } else {
                    startActivity(LoginFirstActivity.class);
                }
                // Finishing takes the guide off the back stack, so pressing back on the next
                // screen does not return to it.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Makes each page on demand as a bare ImageView. The pager asks for pages near the current one
     * and hands the rest to destroyItem.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(GuideViewActivity.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(GUIDE_IMAGES[position]);
            // The image fills the page, and CENTER_CROP scales it to cover the page, cutting off
            // what overflows instead of leaving bars.
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
