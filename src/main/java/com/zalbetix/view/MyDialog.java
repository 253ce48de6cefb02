/*
 * Shows a popup number pad that types into a given EditText. The constructor inflates the keypad
 * layout and sizes the window to full width and to the screen height minus the status bar. It
 * makes the window focusable and dismissable by outside touches, then wires the keys in initview.
 * Digit and dot keys replace the field's text with its trimmed text plus one character, and the
 * delete key removes the last character. The btn key closes the window, and showPopupWindow
 * toggles it below an anchor view.
 */
package com.zalbetix.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.daldato.citycommercialarea.R;

import java.lang.reflect.Field;

public class MyDialog extends PopupWindow {
	Activity mContext;
	private View conentView;
	MyDialog popwindow;
	EditText jiantext;
	int w, h;

	public MyDialog(Activity context, EditText jiantext) {
		this.jiantext = jiantext;
		this.mContext = context;
		// Kept so the close listener created in initview can dismiss this window.
		this.popwindow = this;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.jianpan_dialog, null);

		// Display height in pixels; the status bar height is subtracted from it for the window
		// height.
		h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		System.out.println("---" + getStatusBarHeight());
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高（屏幕高度减去状态栏高度）
		this.setHeight(h - getStatusBarHeight());
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Together with the non-null background set below, this lets a touch outside the window
		// dismiss it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Must run after conentView is inflated, since every key is looked up inside it.
		initview();
	}
	// 计算statusbar的高度
	private int getStatusBarHeight() {
		int result = 0;
		try {
			// Reads the platform's internal status_bar_height dimension id by reflection and
			// converts it to pixels; any failure here falls through to the catch.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = (Integer) field.get(o);
			result = mContext.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
			// 获取状态栏高度
			Rect frame = new Rect();
			// Fallback takes the top edge of the activity window's visible display frame as the
			// status bar height.
			mContext.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);
			result = frame.top;
		}

		
		return result;
	}

	/**
	 * 显示popupWindow，已显示时则关闭
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Repeated calls alternate between showing and dismissing.
		if (!this.isShowing()) {
			// 以下拉的方式显示

			this.showAsDropDown(parent);
		} else {
			this.dismiss();
		}
	}

	protected void initview() {
		// 点击按钮关闭弹窗
		View btn = conentView.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set to this in the constructor, so the check passes whenever the listener runs.
				if (popwindow != null) {

					popwindow.dismiss();

				}
			}
		});
		// 0-9 数字键
		View jian0 = conentView.findViewById(R.id.jian_0);
		jian0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding whitespace is dropped before appending, so " 12 " becomes "120".
				jiantext.setText(jiantext.getText().toString().trim() + "0");
			}
		});
		View jian1 = conentView.findViewById(R.id.jian_1);
		jian1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "1");
			}
		});
		View jian2 = conentView.findViewById(R.id.jian_2);
		jian2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "2");
			}
		});
		View jian3 = conentView.findViewById(R.id.jian_3);
		jian3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "3");
			}
		});
		View jian4 = conentView.findViewById(R.id.jian_4);
		jian4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "4");
			}
		});
		View jian5 = conentView.findViewById(R.id.jian_5);
		jian5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "5");
			}
		});
		View jian6 = conentView.findViewById(R.id.jian_6);
		jian6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "6");
			}
		});
		View jian7 = conentView.findViewById(R.id.jian_7);
		jian7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "7");
			}
		});
		View jian8 = conentView.findViewById(R.id.jian_8);
		jian8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "8");
			}
		});
		View jian9 = conentView.findViewById(R.id.jian_9);
		jian9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + "9");
			}
		});

		// .
		View jiand = conentView.findViewById(R.id.jian_d);
		jiand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jiantext.setText(jiantext.getText().toString().trim() + ".");
			}
		});
		// 删除

		View jiandele = conentView.findViewById(R.id.jian_dele);
		jiandele.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Editable editable = jiantext.getText();
				// Skips an empty field. Otherwise it deletes the last character straight from the
				// field's Editable without calling setText.
				if (editable != null && editable.length() > 0) {
					editable.delete(editable.length() - 1, editable.length());
				}
			}
		});
	}

}
