/*
 * A progress dialog that inflates the dialog_progress layout at construction. It offers setters
 * for its title, its message and its BaseProgressBar value, plus one OK button whose click goes to
 * a callback from the caller. It cannot be closed by touching outside, so it stays up until code
 * dismisses it, for example from the OK callback.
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
import com.braberio.ehomeagent.ui.BaseProgressBar;

/**
 * 带进度条的对话框
 *
 */
public class MyProgressDialog extends Dialog {

	Context context;
	Button dialog_button_ok;
	TextView dialog_title, dialog_text;
	/**
	 * Null until setOnOkClickListener runs; the OK handler calls it unchecked, so it must be set
	 * before the button can be clicked.
	 */
	MyProgressDialogBtnClickOk myProgressDialogBtnClickOk;
      BaseProgressBar pb_progress;
	/**
	 * OK按钮点击接口
	 *
	 */
	public interface MyProgressDialogBtnClickOk {
		public void OnClickOk();
	}


	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Both constructors build the views that setTitle, setText and setProgress use.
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
		View view = inflater.inflate(R.layout.dialog_progress, null);
		dialog_title = (TextView) view.findViewById(R.id.progress_title);
		dialog_text = (TextView) view.findViewById(R.id.progress_message);
		dialog_button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
		pb_progress = (BaseProgressBar) view.findViewById(R.id.pb_progress);

		// 点击事件
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myProgressDialogBtnClickOk.OnClickOk();
			}
		});

		setContentView(view);
		// 设置点击其他地方不消失
		setCanceledOnTouchOutside(false);
	}


	/** 设置确认点击按钮 监听 **/
	public void setOnOkClickListener(
			MyProgressDialogBtnClickOk myProgressDialogBtnClickOk) {
		this.myProgressDialogBtnClickOk = myProgressDialogBtnClickOk;
	}


	/** 设置标题 **/
	public void setTitle(String title) {
		// This takes a String, so String calls land here and set the layout's title view instead
		// of the window title.
		dialog_title.setText(title);
	}

	/** 设置内容文本 **/
	public void setText(String text) {
		dialog_text.setText(text);;
	}
	public void setProgress(int progress){
		// The value goes to BaseProgressBar unchanged, so its range and clamping follow that
		// class.
		pb_progress.setProgress(progress);
	}
}
