/*
 * Shows the complaints screen with the shared header from BaseActivity and sets its title.
 */
package com.example.ypk;

import android.os.Bundle;
import android.widget.TextView;

public class ComplaintsActivity extends BaseActivity {
	TextView tv;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaints);
		initHead();
		init();
	}
	private void init() {
		tv=(TextView)findViewById(R.id.header2_textView_title);		
		tv.setText("用户投诉页面");
	}

}
