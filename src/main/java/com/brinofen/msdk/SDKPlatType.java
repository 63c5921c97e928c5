/*
 * Holds the selected platform type and index as static state and resolves logo, button and
 * floating icon image ids from them. setPlat clamps its inputs. The image methods build mipmap
 * resource names from the index and SDKCore's hide-logo flag, look them up by name, and fall back
 * to built-in R.mipmap ids when no named resource is found.
 */
package com.brinofen.msdk;

import android.content.Context;
import android.widget.ImageView;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.util.ResourceUtil;

/**
 * 平台类型
 */
public class SDKPlatType {

	// ==== 常量
	public final static int Test = 0;
	public final static int Official = 1;

	/**
	 * The defaults are the Test type and index 0 until setPlat is called.
	 */
	private static int m_platType = Test;
	private static int m_platIndex = 0;

	public static boolean isPlat(int plat) {
		boolean bPlat = false;
		switch (plat) {
		case Test:
		case Official:
			bPlat = true;
			break;
		}

		return bPlat;
	}

	public static boolean setPlat(int plat, int index) {

		// Any value other than Test or Official becomes Official, and a negative index becomes 0,
		// so the method returns true in every case.
		if (!isPlat(plat)) {
			plat = Official;
		}
		m_platType = plat;

		if (index < 0) {
			index = 0;
		}
		m_platIndex = index;

		return true;
	}

	public static int getPlat() {
		return m_platType;
	}

	/**
	 * 设置平台LOGO的图片
	 * 
	 * @param context
	 * @param imageLogo
	 * @return
	 */
	public static boolean setImageLogo(Context context, ImageView imageLogo) {
		return setImageLogo(context, imageLogo, 0);
	}

	/**
	 * 设置平台LOGO的图片
	 * @param context
	 * @param imageLogo
	 * @param size 大于1：大图，其他：小图
	 * @return
	 */
	public static boolean setImageLogo(Context context, ImageView imageLogo, int size) {
		boolean isSet = false;
		if (null != imageLogo) {
			int platLogo = getPlatLogoID(context, size);
			// Only a positive id is applied; otherwise the view is left unchanged and false is
			// returned.
			if (platLogo > 0) {
				imageLogo.setImageResource(platLogo);
				isSet = true;
			}
		}

		return isSet;
	}

	public static int getPlatLogoID(Context context, int size) {
		// region 若隐藏logo，且有动态，否则使用默认图片
		int platLogo;
		String strLogo;
		// Name examples: index 2, hidden logo and size 2 give sdk_logo2_hide_1, while index 0, a
		// shown logo and size 0 give sdk_logo.
		if (SDKCore.isHideLogo()) {
			strLogo = "sdk_logo_hide";
			if (m_platIndex > 0) {
				strLogo = String.format("sdk_logo%d_hide",m_platIndex);
			}
			// 大图
			if (size > 1) {
				strLogo = String.format("%s_1", strLogo);
			}

			platLogo = ResourceUtil.getMipmap(context, strLogo);
			// Only a negative lookup result falls back to the built-in image; any other result is
			// returned as it is.
			if (platLogo < 0) {
				platLogo = R.mipmap.sdk_logo_hide;
			}
		} else {
			strLogo = "sdk_logo";
			if (m_platIndex > 0) {
				strLogo = String.format("sdk_logo%d",m_platIndex);
			}
			// 大图
			if (size > 1) {
				strLogo = String.format("%s_1", strLogo);
			}

			platLogo = ResourceUtil.getMipmap(context, strLogo);
			if (platLogo < 0) {
				platLogo = R.mipmap.sdk_logo;
			}
		}
		// endregion

		return platLogo;
	}

	public static int getUserLoginImage(Context context) {
		// Official always uses the built-in button; Test and any other type use the _hide resource
		// only when the logo is hidden and the lookup returns a positive id.
		switch (m_platType) {
		case Official:
			return R.mipmap.sdk_button_ulogin;
		case Test:
		default: {
			if (SDKCore.isHideLogo()) {
				int hideImage = ResourceUtil.getMipmap(context,
						"sdk_button_ulogin_hide");
				if (hideImage > 0) {
					return hideImage;
				}
			}
			return R.mipmap.sdk_button_ulogin;
		}
		}
	}

	public static int getUseLogoImage(Context context) {
		switch (m_platType) {
		case Official:
			return R.mipmap.sdk_user_logo;
		case Test:
		default: {
			if (SDKCore.isHideLogo()) {
				int hideImage = ResourceUtil.getMipmap(context,
						"sdk_user_logo_hide");
				if (hideImage > 0) {
					return hideImage;
				}
			}
			return R.mipmap.sdk_user_logo;
		}
		}
	}

	/**
	 * 悬浮按钮图
	 * 
	 * @param context
	 * @param normal
	 *            true:浅色 false:深色
	 * @return
	 */
	public static int getFloatingIcon(Context context, boolean normal) {
		int iconId;
		// region 默认图片
		if (normal) {
			String strName = "sdk_floating_icon";
			if (m_platIndex > 0) {
				strName = String.format("%s%d",strName,m_platIndex);
			}

			// 隐藏logo
			if (SDKCore.isHideLogo()) {
				strName = String.format("%s_hide", strName);
			}
			strName = String.format("%s_n", strName);

			iconId = ResourceUtil.getMipmap(context, strName);
			if (iconId <= 0) {
				iconId = R.mipmap.sdk_floating_icon_n;
			}
		} else {
			String strName = "sdk_floating_icon";
			if (m_platIndex > 0) {
				strName = String.format("%s%d",strName,m_platIndex);
			}
				
			// 隐藏logo
			if (SDKCore.isHideLogo()) {
				strName = String.format("%s_hide", strName);
			}
			strName = String.format("%s_t", strName);

			iconId = ResourceUtil.getMipmap(context, strName);
			if (iconId <= 0) {
				iconId = R.mipmap.sdk_floating_icon_t;
			}
		}
		// endregion

		return iconId;
	}
}
