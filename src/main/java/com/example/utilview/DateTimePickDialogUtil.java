/*
 * Shows a DatePicker in a dialog and, on confirm, writes the chosen date back onto the button in
 * the same pattern that format parses. The starting date is the button's text if it parses,
 * otherwise initDateTime, otherwise today.
 */
package com.example.utilview;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.example.ypk.R;

/**
 * 日期选择对话框：从按钮上的日期(没有则用初始日期)开始，确定后把日期写回按钮，格式yyyy年M月d日
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final Button inputDate) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);

		// parse with a ParsePosition returns null instead of throwing when the text does not
		// match, which is what lets the fallbacks below work.
		Date date = format.parse(inputDate.getText().toString(), new ParsePosition(0));
		if (date == null) {
			date = format.parse(initDateTime, new ParsePosition(0));
		}
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		new AlertDialog.Builder(activity)
				.setTitle("选择日期")
				.setView(dateTimeLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// DatePicker months are zero-based, so March is getMonth() 2 and is
						// written as 3月. The unpadded numbers are read back by the M and d fields
						// the next time the dialog opens.
						inputDate.setText(datePicker.getYear() + "年" + (datePicker.getMonth() + 1)
								+ "月" + datePicker.getDayOfMonth() + "日");
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
