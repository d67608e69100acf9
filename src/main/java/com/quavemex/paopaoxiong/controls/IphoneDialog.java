/*
 * Builds a dialog with an optional title, message, custom content and one or two buttons around an
 * Android Dialog. The calls must come in order: the constructor reads the display, then builder()
 * inflates the layout, hides every part and creates the Dialog. The chained setters fill in texts
 * and listeners and record flags. show() passes those flags to setLayout, which decides what is
 * visible and which button backgrounds are used, and then shows the dialog. Calling a setter
 * before builder() reaches views that are still null.
 */
package com.quavemex.paopaoxiong.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;

public class IphoneDialog {
	
	private Context mContext;
	private Dialog mDialog;
	private LinearLayout ll_iphone_dialog_bg;
	private TextView tv_iphone_dialog_title;
	private TextView tv_iphone_dialog_msg;
	private RelativeLayout rl_content_wrapper;
	private Button btn_iphone_dialog_neg;
	private Button btn_iphone_dialog_pos;
	private View view_iphone_dialog_line;
	
	/**
	 * Used only to size the dialog to 85% of the display width in builder(); for example, a width
	 * of 1080 gives 918.
	 */
	private Display mDisplay;
	
	/**
	 * These flags are set by the setters and read only by setLayout when show() runs.
	 */
	private boolean mShowTitle = false;
	private boolean mShowMsg = false;
	private boolean mShowPosBtn = false;
	private boolean mShowNegBtn = false;
	
	
	public IphoneDialog(Context context) {
		mContext = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
	}
	
	/**
	 * Must run before any setter, because it assigns every view field and mDialog.
	 */
	public IphoneDialog builder() {
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_iphone_common_layout, null);
        ll_iphone_dialog_bg = (LinearLayout) view.findViewById(R.id.ll_iphone_dialog_bg);
        rl_content_wrapper = (RelativeLayout) view.findViewById(R.id.rl_content_wrapper);
        tv_iphone_dialog_title = (TextView) view.findViewById(R.id.tv_iphone_dialog_title);
        tv_iphone_dialog_title.setVisibility(View.GONE);
        tv_iphone_dialog_msg = (TextView) view.findViewById(R.id.tv_iphone_dialog_msg);
        tv_iphone_dialog_msg.setVisibility(View.GONE);
        btn_iphone_dialog_neg = (Button) view.findViewById(R.id.btn_iphone_dialog_neg);
        btn_iphone_dialog_neg.setVisibility(View.GONE);
        btn_iphone_dialog_pos = (Button) view.findViewById(R.id.btn_iphone_dialog_pos);
        btn_iphone_dialog_pos.setVisibility(View.GONE);
        view_iphone_dialog_line = view.findViewById(R.id.view_iphone_dialog_line);
        view_iphone_dialog_line.setVisibility(View.GONE);
        
		mDialog = new Dialog(mContext, R.style.IphoneDialogStyle);
		mDialog.setContentView(view);
		
		// dialog width is 85% of the screen width
		ll_iphone_dialog_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (mDisplay.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		
		return this;
	}
	
	public IphoneDialog setTitle(String title){
		
		mShowTitle = true;
		
		// An empty string is replaced by a fixed default title; any other value is used as given.
		if("".equals(title)){
			tv_iphone_dialog_title.setText("标题");
		} else {
			tv_iphone_dialog_title.setText(title);
		}
		
		
		return this;
	}
	
	public IphoneDialog setMsg(String msg){
		
		mShowMsg = true;
		
		if("".equals(msg)){
			tv_iphone_dialog_msg.setText("内容");
		} else {
			tv_iphone_dialog_msg.setText(msg);
		}
		
		return this;
	}
	
	/**
	 * Hides the message view, lets the callback fill the given view with msgArr, and then adds the
	 * view to the content wrapper. The callback must not be null. If setMsg was also called,
	 * setLayout makes the message visible again at show time.
	 */
	public IphoneDialog setContent(View view, IphoneDialogCallback callback, String... msgArr) {
		
		tv_iphone_dialog_msg.setVisibility(View.GONE);
		callback.setMsgArr(view, msgArr);
		rl_content_wrapper.addView(view);
		
		return this;
	}
	
	public IphoneDialog setContent(View view) {
		
		tv_iphone_dialog_msg.setVisibility(View.GONE);
		rl_content_wrapper.addView(view);
		
		return this;
	}
	
	public IphoneDialog setCancelable(boolean cancel){
		
		mDialog.setCancelable(cancel);
		
		return this;
	}
	
	/**
	 * The click handler runs the caller's listener first and then dismisses, so listener must not
	 * be null.
	 */
	public IphoneDialog setPositiveButton(String text, final View.OnClickListener listener) {
		
		mShowPosBtn = true;
		
		if("".equals(text)){
			btn_iphone_dialog_pos.setText("确定");
		} else {
			btn_iphone_dialog_pos.setText(text);
		}
		
		
		btn_iphone_dialog_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				listener.onClick(v);
				mDialog.dismiss();
			}
		});
		
		return this;
	}
	
	public IphoneDialog setNegativeButton(String text, final View.OnClickListener listener) {
		
		mShowNegBtn = true;
		
		if("".equals(text)){
			btn_iphone_dialog_neg.setText("取消");
		} else {
			btn_iphone_dialog_neg.setText(text);
		}
		
		btn_iphone_dialog_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				listener.onClick(v);
				mDialog.dismiss();
			}
		});
		
		return this;
	}
	
	
	/**
	 * Visibility is resolved from the flags only at show time, so the setters may be called in any
	 * order after builder().
	 */
	private void setLayout(){
		
		// With neither a title nor a message, a fixed default title is shown so the dialog is not
		// left blank.
		if(!mShowTitle && !mShowMsg){
			
			tv_iphone_dialog_title.setText("提示");
			tv_iphone_dialog_title.setVisibility(View.VISIBLE);
		}
		
		if(mShowTitle){
			
			tv_iphone_dialog_title.setVisibility(View.VISIBLE);
		}
		
		if(mShowMsg){
			
			tv_iphone_dialog_msg.setVisibility(View.VISIBLE);
		}
		
		// With no buttons set, a single default positive button is shown that only dismisses the
		// dialog.
		if(!mShowPosBtn && !mShowNegBtn){
			
			btn_iphone_dialog_pos.setText("确定");
			btn_iphone_dialog_pos.setVisibility(View.VISIBLE);
			btn_iphone_dialog_pos.setBackgroundResource(R.drawable.iphone_dialog_btn_single_selector);
			btn_iphone_dialog_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					mDialog.dismiss();
				}
			});
			
		}
		
		// With two buttons, each gets a side-specific background and the divider line between them
		// is shown.
		if(mShowPosBtn && mShowNegBtn){
			
			btn_iphone_dialog_pos.setVisibility(View.VISIBLE);
			btn_iphone_dialog_pos.setBackgroundResource(R.drawable.iphone_dialog_btn_right_selector);
			
			btn_iphone_dialog_neg.setVisibility(View.VISIBLE);
			btn_iphone_dialog_neg.setBackgroundResource(R.drawable.iphone_dialog_btn_left_selector);
			
			view_iphone_dialog_line.setVisibility(View.VISIBLE);
		}
		
		if(mShowPosBtn && !mShowNegBtn){
			
			btn_iphone_dialog_pos.setVisibility(View.VISIBLE);
			btn_iphone_dialog_pos.setBackgroundResource(R.drawable.iphone_dialog_btn_single_selector);
			
		}
		
		if(!mShowPosBtn && mShowNegBtn){
			
			btn_iphone_dialog_neg.setVisibility(View.VISIBLE);
			btn_iphone_dialog_neg.setBackgroundResource(R.drawable.iphone_dialog_btn_single_selector);
		}
	}
	
	/**
	 * Any exception thrown while showing is caught and ignored, so a failed show leaves no trace.
	 */
	public void show() {
		
		setLayout();
		try {
			mDialog.show();
		} catch(Exception e){
			
		}
	}
	
	/**
	 * Exceptions are ignored here too, including the NullPointerException if builder() was never
	 * called.
	 */
	public void dismiss(){
		try {
		mDialog.dismiss();
		} catch(Exception e){
			
		}
	}
}
