/*
 * Enumerates the kinds of verification-code request, each tied to the string it is looked up by.
 * It also answers whether a string names one of the three login kinds.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.util.StringUtils;

public enum SDKValidateType {
    /** 请求验证码类别 **/
	LoginUsername("LoginUsername"),
    LoginPhone("LoginPhone"),
    LoginEmail("LoginEmail"),
    checkUser("checkUser"),
    updatePassword("updatePassword"),// 修改密码
    updateSqes("updateSqes"),// 修改验证问题
    PhoneBind("PhoneBind"),// 手机号绑定
    EmailBind("EmailBind"),// 电子邮箱绑定
    PhoneUnBind("PhoneUnBind"),// 解绑手机号
    EmailUnBind("EmailUnBind"),// 解绑邮箱
    IdCardBind("IdCardBind"),
    UnKnow(null);

    private String type;

    /**
     * 初始化枚举
     *
     * @param type String
     */
    SDKValidateType(String type) {
        this.type = type;
    }

    /**
     * 获取验证码类型
     *
     * @return
     */
    public String getTypes() {
        // UnKnow carries a null type; that null is what StringUtils.nullToEmpty receives here.
        return StringUtils.nullToEmpty(type);
    }

    /**
     * 获取验证码类型
     *
     * @param value
     * @return
     */
    public static SDKValidateType getValidateCodeType(String value) {
        if (StringUtils.isNotBlank(value)) {
            for (SDKValidateType vt : SDKValidateType.values()) {
                // Matches the raw field case-sensitively. UnKnow's null type never matches, so an
                // unknown or blank value returns null rather than UnKnow.
                if (value.equals(vt.type)) {
                    return vt;
                }
            }
        }
        return null;
    }

    /**
     * 根据参数判断是否登录类型
     *
     * @param value
     * @return
     */
    public static boolean isLogin(String value) {
        // Only the three login kinds count; a null value returns false.
        if (LoginUsername.getTypes().equals(value)
                || LoginPhone.getTypes().equals(value)
                || LoginEmail.getTypes().equals(value)) {
            return true;
        }
        return false;
    }
}
