/*
 * Broadcast receiver that, on any intent it receives, has SDKCore create the WeChat login API for
 * the given Context.
 */
package com.brinofen.msdk.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinofen.msdk.core.SDKCore;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SDKCore.createLoginWXAPI(context);
	}

}
