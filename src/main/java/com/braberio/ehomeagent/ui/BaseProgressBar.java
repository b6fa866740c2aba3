package com.braberio.ehomeagent.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar, 0-100.
 */
public class BaseProgressBar extends ProgressBar {

	public BaseProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public BaseProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
