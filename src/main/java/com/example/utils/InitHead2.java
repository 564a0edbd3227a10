/*
 * Wires the shopping-cart image in the header of an Activity that is already displayed, so a tap
 * opens the login screen. The constructor does all the work: it finds the image in the passed
 * Activity's decor view and keeps the context for the click handler.
 */
package com.example.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.example.ypk.AlertLoginActivity;
import com.example.ypk.R;

public class InitHead2 extends Activity{
	
	MyApplication app;
	
	View convertView;
	
	ImageView iv;
	
	Context context;
	
	/**
	 * context must be an Activity whose content already contains header2_shoppingCart and whose
	 * application is MyApplication. Otherwise a cast fails, or findViewById returns null and the
	 * constructor throws.
	 */
	public InitHead2(Context context) {
		super();
		convertView=((Activity) context).getWindow().getDecorView();
		app=(MyApplication)context.getApplicationContext();
		this.context=context;
		iv=(ImageView)convertView.findViewById(R.id.header2_shoppingCart);
		iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,AlertLoginActivity.class);
				// 本类并非系统启动的Activity，需由传入的Activity跳转
				context.startActivity(i);
			}
		});
	}
	
	private void test(){
	}
}
