/*
 * Holds a chosen date and mirrors it on a button as year-month-day text. The constructor starts at
 * today. showDatePickerDialog opens a picker at the stored date, and its listener stores the
 * chosen date and rewrites the button.
 */
package cn.mellerex.ict.loveetong.view.tools;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期按钮：显示 年-月-日(月、日不补零)，点击弹出日期选择框
 */
public class CreateDatePicker {

	private Context context;
	private Button button;
	private int mYear;
	private int mMonth;	// 0起
	private int mDay;

	public CreateDatePicker(Context context, Button button) {
		this.context = context;
		this.button = button;
		// 默认今天
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Writes today's date to the button immediately, so it never shows its layout text.
		updateDisplay();
	}

	/**
	 * 弹出日期选择框，初始为按钮上的日期
	 */
	public void showDatePickerDialog() {
		new DatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay).show();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	// 把日期写到按钮上
	private void updateDisplay() {
		button.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay).toString());
	}
}
