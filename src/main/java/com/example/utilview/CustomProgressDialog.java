/*
 * Provides a dialog with no title, built from the customprogressdialog layout, whose loading image
 * spins whenever the dialog is on screen.
 */
package com.example.utilview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.example.ypk.R;

/**
 * 等待对话框：一张转动的图片和一行提示
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * The animation starts in onStart rather than in createDialog, so it begins after the content
	 * view exists and restarts each time the dialog is shown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		findViewById(R.id.loadingImageView).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}
}
