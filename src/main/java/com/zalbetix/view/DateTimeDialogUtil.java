/*
 * Opens a DatePickerDialog on the day parsed from initDateTime in the "yyyy年MM月dd日" form. It falls
 * back to today when that text is null, empty or does not parse. The positive button reads year,
 * month and day from the picker and writes them into the given TextView as yyyy-MM-dd. The
 * negative button only closes the dialog.
 */
package com.zalbetix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker dialog that starts at initDateTime ("yyyy年MM月dd日", today when it does not parse)
 * and writes the picked day as yyyy-MM-dd into a TextView.
 */
public class DateTimeDialogUtil {
	private final Activity activity;
	private final String initDateTime;

	public DateTimeDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/** Shows the picker; 确定 writes the day into inputDate. */
	public AlertDialog dateTimePicKDialog(final TextView inputDate, String unused) {
		Calendar cal = Calendar.getInstance();
		if (initDateTime != null && initDateTime.length() > 0) {
			try {
				// Only year, month and day of the parsed time are used below.
				cal.setTime(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).parse(initDateTime));
			} catch (ParseException e) {
				// keep today
			}
		}
		// With no OnDateSetListener, the chosen day is read from the picker inside the positive
		// button instead.
		final DatePickerDialog dialog = new DatePickerDialog(activity, null, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		// The title shows the given text as it is, even when it did not parse.
		dialog.setTitle(initDateTime);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				DatePicker picker = dialog.getDatePicker();
				// Clearing focus commits a value still being edited in the picker's fields before
				// it is read.
				picker.clearFocus();
				Calendar picked = Calendar.getInstance();
				// The picker's month is zero-based like Calendar's, so it passes straight through.
				picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				inputDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(picked.getTime()));
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
			}
		});
		dialog.show();
		return dialog;
	}
}
