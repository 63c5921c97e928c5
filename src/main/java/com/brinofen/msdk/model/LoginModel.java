/*
 * Runs each login path against the server's User endpoints and reports results through
 * SDKAPIListener: password, SMS or mail code, QQ, WeChat, anonymous, and session checks. Each
 * public wrapper calls a matching underscore method. That method returns 1 when a request was
 * started or an image code was requested; otherwise the wrapper reports the code with an empty
 * message and a null user. Password and code logins share userLogin, which keeps the request in
 * the static urlLoginParams. recoveryLogin posts that stored request later, either right away or
 * after the image-code step. Login replies go through onLogin: it builds an SDKUser with loadUser,
 * copies back the submitted credentials and hands the user to SDKCore.addUser.
 */
package com.brinofen.msdk.model;

import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.SDKValidateType;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.core.SDKReport;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class LoginModel {

    /**
     * Pending login request shared by userLogin, recoveryLogin and the ImageCodeModel callback.
     * Each userLogin that passes validation overwrites it and nothing here clears it, so
     * recoveryLogin always resends the most recent one.
     */
    private static Map<String, String> urlLoginParams = null;

    public static void checkLogin(SDKUser user) {
        int retCode = _checkLogin(user);
        if (retCode != 1) {
            SDKAPIListener.onCheckLogin(retCode, "", null);
        }
    }

    public static void anonymityLogin() {
        int retCode = _anonymityLogin();
        if (retCode != 1) {
            SDKAPIListener.onLogin(retCode, "", null);
        }
    }

    public static void pwdLogin(String account, String password, boolean isReg) {
        int retCode = _pwdLogin(account, password, isReg);
        if (retCode != 1) {
            SDKAPIListener.onLogin(retCode, "", null);
        }
    }

    public static void phoneLogin(String phone, String smsCode, boolean isReg) {
        int retCode = _phoneLogin(phone, smsCode, isReg);
        if (retCode != 1) {
            SDKAPIListener.onLogin(retCode, "", null);
        }
    }

    public static void emailLogin(String email, String mailCode, boolean isReg) {
        int retCode = _emailLogin(email, mailCode, isReg);
        if (retCode != 1) {
            SDKAPIListener.onLogin(retCode, "", null);
        }
    }

    /**
     * The three QQ values are trimmed before _qqLogin checks that none is blank.
     */
    public static void qqLogin(String open_id, String access_token, String expires_in) {
        int retCode = _qqLogin(StringUtils.trim(open_id), StringUtils.trim(access_token), StringUtils.trim(expires_in));
        if (retCode != 1) {
            SDKAPIListener.onLogin(retCode, "", null);
        }
    }

    /**
     * The WeChat code is trimmed before _wxLogin checks that it is not blank.
     */
    public static void wxLogin(String code) {
        int retCode = _wxLogin(StringUtils.trim(code));
        if (retCode != 1) {
            SDKAPIListener.onLogin(retCode, "", null);
        }
    }

    /**
     * repairPhone normalizes the account and the password is trimmed. The password must be 6 to 40
     * characters, so "12345" returns Param_Error. A positive checkAccountType decides which single
     * field carries the account: phone, email, or username for any other positive type.
     */
    protected static int _pwdLogin(String account, String password, boolean isReg) {
        int result = SDKCode.Param_Error;
        account = StringUtils.repairPhone(account);
        password = StringUtils.trim(password);
        if (password != null && password.length() >= 6 && password.length() <= 40) {
            int aType = SDKUser.checkAccountType(account);
            if (aType > 0) {
                String username = null;
                String phone = null;
                String email = null;

                if (aType == SDKUser.Account_Phone) {
                    phone = account;
                } else if (aType == SDKUser.Account_Email) {
                    email = account;
                } else {
                    username = account;
                }

                result = userLogin(username, phone, email, password, null, isReg);
            }
        }
        return result;
    }

    protected static int _phoneLogin(String phone, String smsCode, boolean isReg) {
        int result = SDKCode.Param_Error;
        // The phone must be non-blank and numeric, and the SMS code non-blank; otherwise the
        // result stays Param_Error and no request is made.
        if (!StringUtils.isBlank(phone) && StringUtils.isNumeric(phone) && !StringUtils.isBlank(smsCode)) {
            result = userLogin(null, phone, null, null, smsCode, isReg);
        }
        return result;
    }

    protected static int _emailLogin(String email, String mailCode, boolean isReg) {
        int result = SDKCode.Param_Error;
        // The email must be non-blank and valid, and the mail code non-blank; otherwise the result
        // is Param_Error.
        if (!StringUtils.isBlank(email) && StringUtils.isEmail(email) && !StringUtils.isBlank(mailCode)) {
            result = userLogin(null, null, email, null, mailCode, isReg);
        }
        return result;
    }

    /**
     * Returns Param_Error when all identifiers are blank, when both password and validate code are
     * blank, or when any supplied value fails its format check. Otherwise it returns the
     * image-code error, or 1 once the login or image-code request is under way.
     */
    private static int userLogin(String username, String phone, String email, String password, String validateCode, boolean isReg) {
        int result = SDKCode.Param_Error;
        if (!StringUtils.isBlank(username) || !StringUtils.isBlank(email) || !StringUtils.isBlank(phone)) {
            password = StringUtils.trim(password);
            validateCode = StringUtils.trim(validateCode);
            // Each empty branch below rejects one input and leaves result at Param_Error, so only
            // fully valid input reaches the else block.
            if (StringUtils.isBlank(password) && StringUtils.isBlank(validateCode)) {
            } else if (StringUtils.isNotBlank(password) && !StringUtils.isPassword(password)) {
            } else if (StringUtils.isNotBlank(username) && !StringUtils.isUsername(username)) {
            } else if (StringUtils.isNotBlank(phone) && !StringUtils.isNumeric(phone)) {
            } else if (StringUtils.isNotBlank(email) && !StringUtils.isEmail(email)) {
            } else {
                urlLoginParams = SDKCore.getUrlCommonParams(false);
                urlLoginParams.put("username", username);
                urlLoginParams.put("phone", phone);
                urlLoginParams.put("email", email);
                urlLoginParams.put("password", password);
                urlLoginParams.put("validateCode", validateCode);
                // Absent fields are stored as null values. onLogin reads them back through
                // getParams and ignores them because they are blank.
                urlLoginParams.put("isRegister", String.valueOf(isReg ? 1 : 0));

                // A password login with no validate code does not post yet. It requests an image
                // code of the type matching the identifier (phone, then email, else username). The
                // login is sent later by recoveryLogin, either from the image-code callback on
                // retCode 0 or when called with the entered code.
                if (StringUtils.isNotBlank(password) && StringUtils.isEmpty(validateCode)) {
                    String needType = SDKValidateType.LoginUsername.getTypes();
                    if (StringUtils.isNotBlank(phone)) {
                        needType = SDKValidateType.LoginPhone.getTypes();
                    } else if (StringUtils.isNotBlank(email)) {
                        needType = SDKValidateType.LoginEmail.getTypes();
                    }
                    result = ImageCodeModel._getImageCode(needType, false);
                    if (result != 1) {
                        // An immediate image-code failure is returned so the public wrapper
                        // reports it through onLogin. urlLoginParams stays filled.
                        return result;
                    }
                } else {
                    // Code-based logins, and password logins that already carry a code, post the
                    // stored request at once.
                    recoveryLogin(null);
                }
                // The registration report is made when the request is issued, before the server
                // answers.
                if (isReg) {
                    SDKReport.userRegister(username, phone, email);
                }
                result = 1;
            }
        }
        return result;
    }

    /**
     * Does nothing when no login is pending. A non-null validateCode replaces the stored one, and
     * the parameters are signed again on each call. The callback passes the static map itself, so
     * onLogin reads whatever it holds when the response arrives.
     */
    public static void recoveryLogin(String validateCode) {
        if (urlLoginParams != null) {
            if (validateCode != null) {
                urlLoginParams.put("validateCode", validateCode);
            }
            final int _loginType;
            String password = urlLoginParams.get("password");
            // A non-blank stored password selects LoginType_Pwd. A phone plus SMS code login has a
            // null password and so gets LoginType_Code.
            _loginType = StringUtils.isNotBlank(password) ? SDKUser.LoginType_Pwd : SDKUser.LoginType_Code;
            SDKEnv.signUrlParams(urlLoginParams);

            HttpUtils.httpPost(SDKCore.getUrl("User", "Login"), urlLoginParams, new HttpUtils.Callback() {
                @Override
                public void onResponse(int code, String data) {
                    onLogin(code, data, urlLoginParams, _loginType);
                }
            });
        }
    }

    /**
     * All three QQ values must be non-blank. Param_Error is also returned when the common
     * parameters are unavailable, and 1 once the GET is started.
     */
    private static int _qqLogin(final String open_id, final String access_token, final String expires_in) {
        int result = SDKCode.Param_Error;
        if (!StringUtils.isBlank(open_id) && !StringUtils.isBlank(access_token) && !StringUtils.isBlank(expires_in)) {
            final Map<String, String> urlParams = SDKCore.getUrlCommonParams(false);
            if (urlParams != null) {
                urlParams.put("open_id", open_id);
                urlParams.put("access_token", access_token);
                urlParams.put("expires_in", expires_in);
                SDKEnv.signUrlParams(urlParams);
                HttpUtils.httpGet(SDKCore.getUrl("User", "Login_qq"), urlParams, new HttpUtils.Callback() {
                    @Override
                    public void onResponse(int code, String data) {
                        onLogin(code, data, urlParams, SDKUser.LoginType_QQ);
                    }
                });
                result = 1;
            }
        }
        return result;
    }

    /**
     * Follows the same flow as the QQ login, with the single code sent as wx_code.
     */
    private static int _wxLogin(final String code) {
        int result = SDKCode.Param_Error;
        if (!StringUtils.isBlank(code)) {
            final Map<String, String> urlParams = SDKCore.getUrlCommonParams(false);
            if (urlParams != null) {
                urlParams.put("wx_code", code);
                SDKEnv.signUrlParams(urlParams);
                HttpUtils.httpGet(SDKCore.getUrl("User", "Login_wx"), urlParams, new HttpUtils.Callback() {
                    @Override
                    public void onResponse(int code, String data) {
                        onLogin(code, data, urlParams, SDKUser.LoginType_WX);
                    }
                });
                result = 1;
            }
        }
        return result;
    }

    /**
     * Performs no input checks. It returns 102 when the common parameters are unavailable and 1
     * once the GET is started.
     */
    private static int _anonymityLogin() {
        int result = 102;
        Map<String, String> urlParams = SDKCore.getUrlCommonParams(false);
        if (urlParams == null) {
            result = 102;
        } else {
            SDKEnv.signUrlParams(urlParams);
            HttpUtils.httpGet(SDKCore.getUrl("User", "login_anonymity"), urlParams, new HttpUtils.Callback() {
                @Override
                public void onResponse(int code, String data) {
                    SDKLog.i("LoginModel _checkLogin", "Callback() login_anonymity ");
                    onLogin(code, data, urlParams, SDKUser.LoginType_Anonymity);
                }
            });
            result = 1;
        }
        return result;
    }

    /**
     * retCode is -2 for a blank reply or one without retCode, and -1 when parsing or loadUser
     * throws. The listener is called exactly once per response whatever the outcome. Only a reply
     * with retCode 1 and a user that has a uid is passed to SDKCore.addUser.
     */
    private static void onLogin(int code, String data, Map<String, String> params, int loginType) {
        int retCode = -2;
        String retMsg = null;
        SDKUser retUser = null;
        JSONObject jsonObject;
        try {
            jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
            if (jsonObject != null && jsonObject.has("retCode")) {
                retCode = jsonObject.getInt("retCode");
                if (jsonObject.has("retMsg")) {
                    retMsg = jsonObject.getString("retMsg");
                } else {
                    retMsg = null;
                }
                if (retCode == 1) {
                    retUser = loadUser(jsonObject.getJSONObject("data"));
                    if (retUser != null) {
                        // The submitted username, phone, email and password replace the server's
                        // values on the stored user. QQ, WeChat and anonymous request maps lack
                        // these keys, so nothing is copied for them.
                        if (params != null) {
                            String username = getParams(params, "username");
                            String phone = getParams(params, "phone");
                            String email = getParams(params, "email");
                            String password = getParams(params, "password");
                            if (StringUtils.isNotBlank(username)) {
                                retUser.setUsername(username);
                            }
                            if (StringUtils.isNotBlank(phone)) {
                                retUser.setPhone(phone);
                            }
                            if (StringUtils.isNotBlank(email)) {
                                retUser.setEmail(email);
                            }
                            if (StringUtils.isNotBlank(password)) {
                                retUser.setPassword(password);
                            }
                        }
                        // A user with an anonymity value but no username, phone or email is
                        // reported as a registration with all-null identifiers.
                        if (StringUtils.isNotBlank(retUser.getAnonymity()) && StringUtils.isBlank(retUser.getUsername()) && StringUtils.isBlank(retUser.getPhone()) && StringUtils.isBlank(retUser.getEmail())) {
                            SDKLog.w("LoginModel", "anonymity");
                            SDKReport.userRegister(null, null, null);
                        }
                        // The login type is set before addUser so the stored user carries it.
                        retUser.setLoginType(loginType);
                        SDKCore.addUser(retUser);
                    }
                }
            }
        } catch (Exception e) {
            retCode = -1;
            e.printStackTrace();
        }
        SDKAPIListener.onLogin(retCode, retMsg, retUser);
    }

    /**
     * uid, is_adult, is_phone, is_email and pt_vip are required; a missing one throws to the
     * caller's catch, which yields retCode -1. session, nickname, age and anonymity are optional.
     * The method returns null for null input or a blank uid.
     */
    private static SDKUser loadUser(JSONObject jsonObject) throws Exception {
        SDKUser user;
        if (jsonObject == null) {
            user = null;
        } else {
            user = new SDKUser();
            user.setUid(jsonObject.getString("uid"));
            user.setIs_adult(jsonObject.getInt("is_adult"));
            user.setIs_phone(jsonObject.getInt("is_phone"));
            user.setIs_email(jsonObject.getInt("is_email"));
            user.setPt_vip(jsonObject.getInt("pt_vip"));
            if (jsonObject.has("session")) {
                user.setSession(jsonObject.getString("session"));
            }
            if (jsonObject.has("nickname")) {
                user.setNickname(jsonObject.getString("nickname"));
            }
            if (jsonObject.has("age")) {
                user.setAge(jsonObject.getInt("age"));
            }
            if (jsonObject.has("anonymity")) {
                user.setAnonymity(jsonObject.getString("anonymity"));
            }
            if (!StringUtils.isNotBlank(user.getUid())) {
                user = null;
            }
        }
        return user;
    }

    /**
     * Returns null when the map is null, the key is blank or the key is absent. A key stored with
     * a null value also gives null.
     */
    private static String getParams(Map<String, String> params, String key) {
        return (params == null || StringUtils.isBlank(key) || !params.containsKey(key)) ? null : params.get(key);
    }

    /**
     * Needs a history user with both uid and session, otherwise Param_Error; it returns 102 when
     * the common parameters are unavailable. On success the callback rebuilds the user from the
     * reply and stores it with SDKCore.addUser.
     */
    private static int _checkLogin(final SDKUser history) {
        int result;
        if (history == null || StringUtils.isBlank(history.getUid()) || StringUtils.isBlank(history.getSession())) {
            result = SDKCode.Param_Error;
        } else {
            final Map<String, String> urlParams = SDKCore.getUrlCommonParams(false);
            if (urlParams == null) {
                result = 102;
            } else {
                urlParams.put("uid", history.getUid());
                urlParams.put("session", history.getSession());
                SDKEnv.signUrlParams(urlParams);
                HttpUtils.httpGet(SDKCore.getUrl("User", "check_login"), urlParams, new HttpUtils.Callback() {
                    @Override
                    public void onResponse(int code, String data) {
                        int retCode = -2;
                        String retMsg = null;
                        SDKUser user = null;
                        JSONObject jsonObject;
                        try {
                            jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null && jsonObject.has("retCode")) {
                                retCode = jsonObject.getInt("retCode");
                                if (jsonObject.has("retMsg")) {
                                    retMsg = jsonObject.getString("retMsg");
                                } else {
                                    retMsg = null;
                                }
                                if (retCode == 1) {
                                    JSONObject jsonData = jsonObject.getJSONObject("data");
                                    SDKLog.i("LoginModel _checkLogin", "Callback() success " + jsonData);
                                    if (jsonData != null) {
                                        user = loadUser(jsonData);
                                        if (user != null) {
                                            // These four values come from the history object
                                            // unconditionally, even when null. The history value
                                            // also replaces the anonymity that loadUser may have
                                            // parsed.
                                            user.setAnonymity(history.getAnonymity());
                                            user.setUsername(history.getUsername());
                                            user.setPhone(history.getPhone());
                                            user.setEmail(history.getEmail());
                                            SDKCore.addUser(user);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            retCode = -1;
                            e.printStackTrace();
                        }

                        SDKAPIListener.onCheckLogin(retCode, retMsg, user);
                    }
                });
                result = 1;
            }
        }
        return result;
    }
}
