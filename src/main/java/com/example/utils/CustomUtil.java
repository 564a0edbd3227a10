/*
 * Shows an AlertDialog whose window content is the given layout: it is inflated once for the
 * builder, then set again directly on the dialog window.
 */
package com.example.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

//处理提示语句AlertDialog样式
public class CustomUtil {
	//根据layout取得AlertDialog
	public void alertView(Context context,int layout_id) {
		View dialogView = LayoutInflater.from(context).inflate(
				layout_id, null);
		AlertDialog dlg = new AlertDialog.Builder(context).setView(
				dialogView).show();
		Window window = dlg.getWindow();
		// This runs after show(), so it replaces the content the dialog installed while showing.
		// The window then holds a fresh inflation of layout_id, not dialogView.
		window.setContentView(layout_id);
	}
}
