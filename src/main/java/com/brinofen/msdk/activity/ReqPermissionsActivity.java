/*
 * Runtime-permission helper: the static checks find which requested permissions are not granted,
 * and startActivityForResult launches this title-less activity with only those. The activity asks
 * the system once on first resume and collects the denials from the result callback. While any
 * remain, it shows a dialog offering a retry or the app settings page. Every exit goes through
 * finishResult, which returns the still-denied permissions in EXTRA_PERMISSIONS and their count as
 * the result code. m_permissions is the shared list that each step narrows.
 */
package com.brinofen.msdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.plugin.SDKAlertDialog;

import java.util.ArrayList;

public class ReqPermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	private static final int PERMISSION_REQUEST_CODE = 0;
	
	public static final String EXTRA_PERMISSIONS = "EXTRA.PERMISSIONS";
	
	//
	// 检查权限
	//
	
	/**
	 * 检查权限
	 *
	 * @param context 上下文
	 * @param permission 权限
	 * @return boolean
	 */
	public static boolean checkPermission(final Context context, final String permission) {
		// A missing context or permission, or an empty permission, counts as granted, so such
		// entries never appear in a denied list.
		boolean granted = (context == null || permission == null || permission.isEmpty());
		if (!granted) {
			granted = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
		}
		return granted;
	}
	
	/**
	 * 检查权限
	 *
	 * @param activity 窗口
	 * @param permission 权限
	 * @return boolean
	 */
	public static boolean checkPermission(final Activity activity, final String permission) {
		boolean granted = (activity == null || permission == null || permission.isEmpty());
		if (!granted) {
			granted = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
		}
		return granted;
	}
	
	/**
	 * 打开一个权限检查请求
	 *
	 * @param activity 父窗口
	 * @param requestCode 请求代码
	 * @param permissions 权限列表
	 * @return 是否发起了请求
	 */
	public static boolean startActivityForResult(final Activity activity, int requestCode, String... permissions) {
		boolean started = false;
		if (activity != null && permissions != null && permissions.length > 0) {
			// Below Android M nothing is launched and false is returned; the same happens when
			// every permission is already granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 获取没有拿到的权限
				String[] needsPermissions = getDeniedPermissions(activity, permissions);
				if (needsPermissions != null && needsPermissions.length > 0) {
					Intent intent = new Intent(activity, ReqPermissionsActivity.class);
					intent.putExtra(EXTRA_PERMISSIONS, needsPermissions);
					ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
					started = true;
				}
			}
		}
		return started;
	}
	
	/**
	 * 获取没有获得的权限
	 *
	 * @param activity 窗口
	 * @param permissions 权限列表
	 * @return 未获得的权限列表
	 */
	public static String[] getDeniedPermissions(final Activity activity, String... permissions) {
		// Returns null, not an empty array, when nothing is denied; finishResult maps that to a
		// count of 0.
		String[] needsPermissions = null;
		if (activity != null && permissions != null && permissions.length > 0) {
			ArrayList<String> needs = new ArrayList<String>();
			for (String permission : permissions) {
				if (!checkPermission(activity, permission)) {
					needs.add(permission);
				}
			}
			if (!needs.isEmpty()) {
				needsPermissions = needs.toArray(new String[0]);
			}
		}
		return needsPermissions;
	}
	
	//
	// 权限申请请求对话
	//
	
	private String[] m_permissions;
	/**
	 * Set on the first onResume so the system request runs once, even though its prompt pauses and
	 * resumes this activity.
	 */
	private boolean m_requesting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏系统标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置请求参数
		Intent intent = getIntent();
		m_permissions = (intent != null && intent.hasExtra(EXTRA_PERMISSIONS))
				? intent.getStringArrayExtra(EXTRA_PERMISSIONS) : null;
		m_requesting = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!m_requesting) {
			m_requesting = true;
			if (m_permissions != null && m_permissions.length > 0) {
				ActivityCompat.requestPermissions(this, m_permissions, PERMISSION_REQUEST_CODE);
			} else {
				this.finishResult();
			}
		}
	}

	/**
	 * Called on return from the app settings page opened by the dialog; the grants are read again
	 * because the user may have changed them there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 再次检查是否获得权限
		m_permissions = getDeniedPermissions(this, m_permissions);
		// 结束请求
		this.finishResult();
	}
	
	private void finishResult() {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PERMISSIONS, m_permissions);
		// The result code is the number still denied: e.g. 3 requested and 1 refused returns 1;
		// all granted returns 0, the same value as RESULT_CANCELED.
		setResult(m_permissions == null ? 0 : m_permissions.length, intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// 记录没通过的权限
			ArrayList<String> needs = new ArrayList<String>();
			if (permissions != null) {
				for (int i = 0; i < permissions.length; ++i) {
					// A permission with no matching grant result is treated as denied.
					if (grantResults == null || i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						needs.add(permissions[i]);
					}
				}
			}
			// A callback with any other request code keeps the previous list.
			m_permissions = needs.toArray(new String[0]);
		}
		// 重新弹出授权
		if (m_permissions != null && m_permissions.length > 0) {
			SDKAlertDialog.Builder builder = new SDKAlertDialog.Builder(this);
			builder.setTitle(R.string.activity_auth_not);
			String strMsg = (String)getText(R.string.activity_auth_not_limit);
			strMsg = strMsg + "\n";
			for (String permission : m_permissions) {
				// The message lists only the permissions for which
				// shouldShowRequestPermissionRationale is false, the ones the system prompt will
				// not ask for again.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					strMsg = strMsg + permission + "\n";
				}
			}
			builder.setMessage(strMsg);
			builder.setPositiveButton(R.string.activity_auth_re, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean nohint = true;
					for (String permission : m_permissions) {
						if (!ActivityCompat.shouldShowRequestPermissionRationale(ReqPermissionsActivity.this, permission)) {
							nohint = false;
							break;
						}
					}
					// If any remaining permission can no longer be prompted for, the settings page
					// is opened and its return lands in onActivityResult; otherwise the system
					// request is repeated and its result comes back to this callback.
					if (!nohint) {
						// 用户禁止了, 手动设置权限
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				        Uri uri = Uri.fromParts("package", getPackageName(), null);
				        intent.setData(uri);
				        startActivityForResult(intent, 0);
					} else {
						ActivityCompat.requestPermissions(ReqPermissionsActivity.this, m_permissions, PERMISSION_REQUEST_CODE);
					}
				}
			});
			builder.setNegativeButton(R.string.activity_auth_out, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Giving up still reports the count of permissions left denied.
					finishResult();
				}
			});
			builder.show();
		} else {
			// OK, 申请结束
			this.finishResult();
		}
	}
}
