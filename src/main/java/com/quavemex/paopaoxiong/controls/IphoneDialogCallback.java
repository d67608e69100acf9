/*
 * Lets IphoneDialog.setContent hand a custom view and its strings to the caller to fill before the
 * view is added.
 */
package com.quavemex.paopaoxiong.controls;

import android.view.View;

public interface IphoneDialogCallback {

	public void setMsgArr(View v, String... msgArr);
}
