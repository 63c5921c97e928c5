/*
 * Tells the user their login has expired, with one confirm button that logs out through SDKFrame.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.content.DialogInterface;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.plugin.SDKAlertDialog;

/**
 * 重新登录
 * 
 */
public class SDKReloginDialog {
	/**
	 * A null activity shows nothing, and the dialog offers no other action besides confirming.
	 */
	public static void openDialog(Activity activity) {
		if (activity != null) {
			SDKAlertDialog.Builder builder = new SDKAlertDialog.Builder(
					activity);
			builder.setTitle(activity.getString(R.string.frame_sdk_relogin));
			builder.setMessage(activity
					.getString(R.string.frame_sdk_login_expired));
			builder.setPositiveButton(activity.getString(R.string.confirm),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SDKFrame.Logout();
						}
					});
			builder.show();
		}
	}
}
