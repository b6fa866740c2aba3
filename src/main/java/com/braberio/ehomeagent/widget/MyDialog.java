/*
 * A confirm dialog that inflates the dialog_dialog layout once at construction, keeps its title,
 * message and two buttons in fields, and passes each button click to a callback from the caller.
 * Callers construct it, set the title, text and both listeners, then show it. Neither button
 * dismisses the dialog by itself, so a callback must call dismiss if the dialog should close.
 */
package com.braberio.ehomeagent.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braberio.ehomeagent.R;

/**
 * 自定义对话框，带标题、内容文本以及确认和取消按钮
 *
 */
public class MyDialog extends Dialog {

	/**
	 * Kept only so that initView can reach the layout inflater service.
	 */
	Context context;
	Button dialog_button_ok;
	Button dialog_button_cancel;
	TextView dialog_text;
	TextView dialog_title;
	/**
	 * These stay null until the matching setter runs. The click handlers call them without a
	 * check, so both must be set before either button can be pressed.
	 */
	MyDialogBtnClickOk myDialogBtnClickOk;
	MyDialogBtnClickCancel myDialogBtnClickCancel;

	/**
	 * OK按钮点击接口
	 *
	 */
	@SuppressLint("InflateParams")
	public interface MyDialogBtnClickOk {
		public void OnClickOk();
	}

	/**
	 * CANCEL按钮点击接口
	 *
	 *
	 */
	public interface MyDialogBtnClickCancel {
		public void OnClickCancel();
	}

	public MyDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Both constructors build the views; the setters and button handlers below rely on the
		// fields initView fills in.
		initView();
	}

	/**
	 * 初始化对话框
	 *
	 */
	@SuppressLint("InflateParams")
	public void initView() {
		// 渲染layout
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout root's own layout parameters are not applied;
		// setContentView below then puts the view into the dialog window.
		View view = inflater.inflate(R.layout.dialog_dialog, null);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_text = (TextView) view.findViewById(R.id.dialog_text);
		dialog_button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (Button) view
				.findViewById(R.id.dialog_button_cancel);

		// 点击事件
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialogBtnClickOk.OnClickOk();
			}
		});
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialogBtnClickCancel.OnClickCancel();
			}
		});

		setContentView(view);
	}


	/** 设置确认点击按钮 监听 **/
	public void setOnOkClickListener(MyDialogBtnClickOk myDialogBtnClickOk) {
		this.myDialogBtnClickOk = myDialogBtnClickOk;
	}

	/** 设置取消点击按钮 监听 **/
	public void setOnCancelClickListener(
			MyDialogBtnClickCancel myDialogBtnClickCancel) {
		this.myDialogBtnClickCancel = myDialogBtnClickCancel;
	}

	/** 设置标题 **/
	public void setTitle(String title) {
		// This takes a String, so a call with a String argument resolves to this overload and
		// fills the layout's title view rather than the window title.
		dialog_title.setText(title);
	}

	/** 设置内容文本 **/
	public void setText(String text) {
		dialog_text.setText(text);;
	}

}
