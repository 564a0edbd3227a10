/*
 * Shows a 17-character code split across seventeen single-character cells, lets the user overwrite
 * any cell from an on-screen key pad, and then either submits the joined code or opens a camera
 * screen. init reads the "vin" intent extra, normalises it to at least 17 characters, copies one
 * character into each cell and attaches the two click listeners. The first listener only moves the
 * selection: it clears every cell's highlight through textUnSelect, highlights the tapped cell and
 * stores its id in selectId. The second listener reads selectId to decide which cell a key press
 * replaces, and on OK it rebuilds the string from all cells and passes it on as "searchKey". The
 * two listeners, init and textUnSelect all share the tv field.
 */
package com.example.ypk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.yanzi.activity.CameraActivity;

/**
 * Holds all of its state in fields that the anonymous listeners read and write, so the listeners
 * only work inside a created instance.
 */
public class VinActivity extends Activity {
	/**
	 * Holds whichever button init looked up last; init uses it only to attach listener2 to the OK
	 * and camera buttons.
	 */
	Button btn;
	/**
	 * Holds whichever key image init looked up last; its value matters only during registration.
	 */
	ImageView iv;
	/**
	 * Every method here reassigns this view before it reads it, so its value carries no meaning
	 * between calls and code should not rely on it.
	 */
	TextView tv;
	/**
	 * Id of the cell that the next key press overwrites. It defaults to the first cell, so typing
	 * before tapping any cell replaces character 1.
	 */
	int selectId = R.id.vin_1;
	/**
	 * After init this is the padded input string; pressing OK overwrites it with the text joined
	 * from the cells.
	 */
	String vin = "";
	  /**
	   * Click handler attached only to the seventeen cells; it changes which cell is selected and
	   * never changes any cell's text.
	   */
	  private View.OnClickListener listener = new View.OnClickListener() {  
		    public void onClick(View v) {  
		    	// Clearing every cell first and then highlighting the tapped one means at most one
		    	// cell shows the selected background at any time.
		    	textUnSelect();
		        // Each case repeats the same three steps for its own cell id: look up the cell,
		        // set the selected background, and record the id in selectId.
		        switch (v.getId()) {  
		            case R.id.vin_1:  
		            	tv = (TextView) findViewById(R.id.vin_1);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_1;
		                break;  
		            case R.id.vin_2:  
		            	tv =  (TextView) findViewById(R.id.vin_2);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_2;
		                break;  
		            case R.id.vin_3:  
		            	tv =  (TextView) findViewById(R.id.vin_3);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_3;
		                break;  
		            case R.id.vin_4:  
		            	tv =  (TextView) findViewById(R.id.vin_4);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_4;
		                break;  
		            case R.id.vin_5:  
		            	tv =  (TextView) findViewById(R.id.vin_5);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_5;
		                break;
		            case R.id.vin_6:  
		            	tv =  (TextView) findViewById(R.id.vin_6);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_6;
		                break;  
		            case R.id.vin_7:  
		            	tv =  (TextView) findViewById(R.id.vin_7);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_7;
		                break;  
		            case R.id.vin_8:  
		            	tv =  (TextView) findViewById(R.id.vin_8);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_8;
		                break;  
		            case R.id.vin_9:  
		            	tv =  (TextView) findViewById(R.id.vin_9);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_9;
		                break;
		            case R.id.vin_10:  
		            	tv =  (TextView) findViewById(R.id.vin_10);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_10;
		                break;  
		            case R.id.vin_11:  
		            	tv =  (TextView) findViewById(R.id.vin_11);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_11;
		                break;  
		            case R.id.vin_12:  
		            	tv =  (TextView) findViewById(R.id.vin_12);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_12;
		                break;  
		            case R.id.vin_13:  
		            	tv =  (TextView) findViewById(R.id.vin_13);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_13;
		                break;  
		            case R.id.vin_14:  
		            	tv =  (TextView) findViewById(R.id.vin_14);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_14;
		                break;  
		            case R.id.vin_15:  
		            	tv =  (TextView) findViewById(R.id.vin_15);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_15;
		                break;  
		            case R.id.vin_16:  
		            	tv =  (TextView) findViewById(R.id.vin_16);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_16;
		                break;  
		            case R.id.vin_17:  
		            	tv =  (TextView) findViewById(R.id.vin_17);
						tv.setBackgroundResource(R.drawable.vintxtselect);
						selectId = R.id.vin_17;
		                break;  
		            // A view id outside the seventeen cells leaves every cell unhighlighted and
		            // keeps selectId as it was.
		            default:  
		                break;  
		        }  
		    }  
		};  
	
		/**
		 * Shared handler for the 36 key images (ten digits and 26 letters) and the OK and camera
		 * buttons.
		 */
		private View.OnClickListener listener2 = new View.OnClickListener() {  
		    public void onClick(View v) {  
		        switch (v.getId()) {  
		            case R.id.vinBtn_1:  
		            	// The selected cell is looked up on each key press rather than cached, and
		            	// setText replaces the cell's text instead of appending. For example, with
		            	// cell 3 selected, pressing Q turns "000…" into "00Q…". The selection does
		            	// not advance after a key press, so the user must tap the next cell before
		            	// typing.
		            	tv = (TextView) findViewById(selectId);
						tv.setText("1");
		                break;  
		            case R.id.vinBtn_2:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("2");
		                break;   
		            case R.id.vinBtn_3:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("3");
		                break;  
		            case R.id.vinBtn_4:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("4");
		                break;  
		            case R.id.vinBtn_5:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("5");
		                break;  
		            case R.id.vinBtn_6:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("6");
		                break;  
		            case R.id.vinBtn_7:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("7");
		                break;
		            case R.id.vinBtn_8:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("8");
		                break;   
		            case R.id.vinBtn_9:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("9");
		                break;  
		            // The zero key sits after 9 to follow the key pad's row order; it behaves like
		            // every other digit key.
		            case R.id.vinBtn_0:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("0");
		                break;  
		            case R.id.vinBtn_q:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("Q");
		                break;  
		            case R.id.vinBtn_w:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("W");
		                break;  
		            case R.id.vinBtn_e:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("E");
		                break;
		            case R.id.vinBtn_r:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("R");
		                break;   
		            case R.id.vinBtn_t:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("T");
		                break;  
		            case R.id.vinBtn_y:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("Y");
		                break;  
		            case R.id.vinBtn_u:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("U");
		                break;  
		            case R.id.vinBtn_i:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("I");
		                break;  
		            case R.id.vinBtn_o:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("O");
		                break; 
		            case R.id.vinBtn_p:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("P");
		                break;
		            case R.id.vinBtn_a:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("A");
		                break;   
		            case R.id.vinBtn_s:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("S");
		                break;  
		            case R.id.vinBtn_d:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("D");
		                break;  
		            case R.id.vinBtn_f:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("F");
		                break;  
		            case R.id.vinBtn_g:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("G");
		                break;  
		            case R.id.vinBtn_h:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("H");
		                break;
		            case R.id.vinBtn_j:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("J");
		                break;   
		            case R.id.vinBtn_k:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("K");
		                break;  
		            case R.id.vinBtn_l:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("L");
		                break;  
		            case R.id.vinBtn_z:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("Z");
		                break;  
		            case R.id.vinBtn_x:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("X");
		                break;
		            case R.id.vinBtn_c:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("C");
		                break;   
		            case R.id.vinBtn_v:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("V");
		                break;  
		            case R.id.vinBtn_b:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("B");
		                break;  
		            case R.id.vinBtn_n:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("N");
		                break;  
		            case R.id.vinBtn_m:  
		            	tv = (TextView) findViewById(selectId);
						tv.setText("M");
		                break;  
		            // Joins the cells in order 1 to 17 into vin. The result's length depends on
		            // what each cell holds, but after init and key presses every cell holds
		            // exactly one character, so the result is 17 characters long.
		            case R.id.vin_btn_ok:
		            	tv = (TextView) findViewById(R.id.vin_1);
		            	vin = tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_2);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_3);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_4);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_5);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_6);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_7);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_8);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_9);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_10);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_11);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_12);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_13);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_14);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_15);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_16);
		            	vin += tv.getText().toString();
		            	tv = (TextView) findViewById(R.id.vin_17);
		            	vin += tv.getText().toString();
		            	// Writes the joined string to standard output before it is sent on.
		            	System.out.println(vin);
		            	// ProductListActivity receives the joined code as the "searchKey" extra.
		            	Intent intent = new Intent(VinActivity.this,ProductListActivity.class);
	            		intent.putExtra("searchKey", vin);
	            		startActivity(intent);
	            		// Finishing here removes this screen from the back stack, so pressing back
	            		// from the product list does not return to the editor.
	            		finish();
		            	 
		            	break;
		            // Switches to the camera screen without reading the cells, so edits made here
		            // are dropped.
		            case R.id.vin_btn_cp:
		            	// Reuses the intent variable declared in the OK case. Java scopes locals
		            	// across the whole switch block, but that declaration's initializer does
		            	// not run on this path, so this assignment is required before the variable
		            	// is used.
		            	intent = new Intent(VinActivity.this,CameraActivity.class);
		            	startActivity(intent);
		            	// Finishes this screen for the same reason as the OK path, so back
		            	// navigation skips it.
		            	VinActivity.this.finish();
		            	
		            	break;
		            default:  
		                break;  
		        }
		    }  
		};  
	/**
	 * setContentView must run before init, because init looks up every cell and key by id in that
	 * layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vin);
		init();
	}
	/**
	 * Normalises the incoming code and then wires all cells, keys and buttons. It runs once per
	 * creation.
	 */
	private void init(){
		// getStringExtra returns null when the extra is absent, which the next check handles.
		vin = this.getIntent().getStringExtra("vin");
		// Calling equals on the string literals keeps the empty and "null" checks from throwing on
		// a null vin. A missing, empty or literal "null" value becomes seventeen zeros.
		if ("".equals(vin) || vin == null || "null".equals(vin)){
			vin = "00000000000000000";
		}
		
		// Pads short input on the right with '0' until it is 17 long. For example, "ABC" has
		// length 3, so the loop runs 14 times and produces "ABC00000000000000". Longer input is
		// not trimmed; only its first 17 characters reach the cells.
		if(vin.length() < 17){
			for (int i = vin.length(); i < 17; i++) {
				vin  = vin + "0";
			}
			System.out.println(vin);
		}
		
		//        按钮注册
		btn=(Button) findViewById(R.id.vin_btn_cp);
    	btn.setOnClickListener(listener2);
		btn=(Button) findViewById(R.id.vin_btn_ok);
		btn.setOnClickListener(listener2);
		// Cell n receives the character at index n-1 of vin. Because vin is at least 17 long at
		// this point, none of these subSequence calls can go out of range.
		tv = (TextView) findViewById(R.id.vin_1);
		tv.setText(vin.subSequence(0, 1));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_2);
		tv.setText(vin.subSequence(1, 2));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_3);
		tv.setText(vin.subSequence(2, 3));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_4);
		tv.setText(vin.subSequence(3, 4));
		tv.setOnClickListener(listener);		
		tv =  (TextView) findViewById(R.id.vin_5);
		tv.setText(vin.subSequence(4, 5));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_6);
		tv.setText(vin.subSequence(5, 6));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_7);
		tv.setText(vin.subSequence(6, 7));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_8);
		tv.setText(vin.subSequence(7, 8));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_9);
		tv.setText(vin.subSequence(8, 9));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_10);
		tv.setText(vin.subSequence(9, 10));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_11);
		tv.setText(vin.subSequence(10, 11));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_12);
		tv.setText(vin.subSequence(11, 12));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_13);
		tv.setText(vin.subSequence(12, 13));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_14);
		tv.setText(vin.subSequence(13, 14));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_15);
		tv.setText(vin.subSequence(14, 15));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_16);
		tv.setText(vin.subSequence(15, 16));
		tv.setOnClickListener(listener);
		tv =  (TextView) findViewById(R.id.vin_17);
		tv.setText(vin.subSequence(16, 17));
		tv.setOnClickListener(listener);
		// Registers the key images one by one. Any key added to the layout also needs a
		// registration here and a matching case in listener2, or tapping it does nothing.
		iv = (ImageView) findViewById(R.id.vinBtn_1);
		iv.setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_2);
		iv.setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_3);
		iv.setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_4);
		iv.setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_5);
		iv. setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_6);
		iv.setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_7);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_8);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_9);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_0);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_q);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_w);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_e);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_r);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_t);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_y);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_u);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_i);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_o);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_p);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_a);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_s);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_d);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_f);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_g);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_h);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_j);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_k);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_l);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_z);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_x);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_c);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_v);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_b);
		iv .setOnClickListener(listener2);
		
		iv  = (ImageView) findViewById(R.id.vinBtn_n);
		iv .setOnClickListener(listener2);
		
		iv = (ImageView) findViewById(R.id.vinBtn_m);
		iv .setOnClickListener(listener2);

	}
		
	/**
	 * Resets all seventeen cells to the unselected background. It does not touch their text or
	 * selectId, so it has to be paired with a new highlight, as listener does.
	 */
	private void textUnSelect(){
		tv = (TextView) findViewById(R.id.vin_1);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_2);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_3);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_4);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_5);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_6);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_7);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_8);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_9);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_10);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_11);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_12);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_13);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_14);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_15);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_16);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
		tv = (TextView) findViewById(R.id.vin_17);
		tv.setBackgroundResource(R.drawable.vintxtunselect);
	}
}
