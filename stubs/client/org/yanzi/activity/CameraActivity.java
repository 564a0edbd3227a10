// Stand-in for the camera screen org.yanzi.activity.CameraActivity: a camera is a device, so this plain screen
// photographs nothing; its shutter opens the VIN editor with an empty "vin".
package org.yanzi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ypk.VinActivity;

public class CameraActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		tv.setText("此处没有可用的相机，请点拍照后手动输入车架号。");
		layout.addView(tv);
		Button btn = new Button(this);
		btn.setText("拍照");
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CameraActivity.this, VinActivity.class);
				intent.putExtra("vin", "");
				startActivity(intent);
				// VinActivity closes itself when it opens this screen, so this one closes the same way.
				finish();
			}
		});
		layout.addView(btn);
		setContentView(layout);
	}
}
