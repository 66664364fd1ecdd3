/*
 * Builds the title-less dialog that shows a message while a request loads.
 */
package com.example.recommend_system_custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.recommend_system.R;

/**
 * 加载时显示的转圈圈对话框
 *
 */
public class MyProgressBar {

	/**
	 * The dialog is returned unshown; the caller shows it and dismisses it when the load ends.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView msgTextView = (TextView) view.findViewById(R.id.loading_dialog_tv);
		msgTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}
}
