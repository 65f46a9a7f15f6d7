/*
 * Loading dialog whose view is inflated in onCreate, which runs on the first show(). Until then
 * messageView stays null. It uses the Dialog_Loading theme unless given another, and outside
 * touches never close it.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrotra.commonlibrary.R;

public class LoadingDialog extends Dialog {

	public TextView messageView = null;
	/**
	 * Captured in the constructor so that onCreate can inflate with the dialog's context.
	 */
	public LayoutInflater inflater = null;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_Loading);
		inflater = LayoutInflater.from(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_loading, null);
		messageView = view.findViewById(R.id.tv_message);
		super.setContentView(view);
		setCanceledOnTouchOutside(false);
	}
	
	public void setMessage(String message) {
	}

}
