/*
 * Shows a short text toast centred on the screen.
 */
package com.brinofen.msdk.frame;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SDKShowToast {
	public static void showToast(Context context, String showString) {
		// Uses the application context, so context must not be null.
		Toast showToast = Toast.makeText(context.getApplicationContext(),
				showString, Toast.LENGTH_SHORT);
		showToast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) showToast.getView();
		showToast.show();
	}
}
