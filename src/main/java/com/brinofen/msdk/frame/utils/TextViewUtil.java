package com.brinofen.msdk.frame.utils;

import android.widget.TextView;

public class TextViewUtil {

	/**
	 * Does nothing for a null view; a null text clears the view.
	 */
	public static void setText(TextView view, String text) {
		if (view == null) return;
		view.setText(text == null ? "" : text);
	}
}
