/*
 * Requests an image code from the server's User/Image_Code endpoint and passes the decoded picture
 * bytes to SDKAPIListener.onImageCode. The public getImageCode overloads call _getImageCode, which
 * checks the type, fills and signs the common URL parameters and starts an HTTP GET whose callback
 * goes to onGetImageCode. A return other than 1 means no request was sent, so the overloads report
 * that code at once with an empty message and a null image. For a login-type code answered with
 * retCode 0, onGetImageCode resends the pending login through LoginModel.recoveryLogin instead of
 * calling the listener.
 */
package com.brinofen.msdk.model;

import android.util.Base64;

import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKValidateType;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class ImageCodeModel {

    /**
     * Defaults used by the two-argument _getImageCode; they are sent as the width, height and size
     * query values.
     */
    protected static final int default_width = 344;
    protected static final int default_height = 152;
    protected static final int default_size = 140;

    public static void getImageCode(final String type) {
        int retCode = _getImageCode(type, false);
        if (retCode != 1) {
            SDKAPIListener.onImageCode(type, retCode, "", null);
        }
    }

    public static void getImageCode(final String type, boolean must) {
        int retCode = _getImageCode(type, must);
        if (retCode != 1) {
            SDKAPIListener.onImageCode(type, retCode, "", null);
        }
    }

    public static void getImageCode(final String type, Integer width, Integer height, Integer size, boolean must) {
        int retCode = _getImageCode(type, width, height, size, must);
        if (retCode != 1) {
            SDKAPIListener.onImageCode(type, retCode, "", null);
        }
    }

    /**
     * LoginModel.userLogin calls this overload. It returns 1 when the request was sent and an
     * error code otherwise. It never calls the listener itself, so the caller must report a
     * failure.
     */
    public static int _getImageCode(final String type, boolean must) {
        return _getImageCode(type, default_width, default_height, default_size, must);
    }

    /**
     * The result stays 1 only when the GET is started. It becomes Param_Error when the type is
     * blank, when SDKValidateType does not know it, or when the common parameters are unavailable.
     */
    private static int _getImageCode(final String codeType, Integer width, Integer height, Integer size, boolean must) {
        int result = 1;
        if (StringUtils.isBlank(codeType) || SDKValidateType.getValidateCodeType(codeType) == null) {
            result = SDKCode.Param_Error;
        } else {
            final Map<String, String> urlParams = SDKCore.getUrlCommonParams(false);
            if (urlParams == null) {
                result = SDKCode.Param_Error;
            } else {
                urlParams.put("type", codeType);
                urlParams.put("width", String.valueOf(width));
                urlParams.put("height", String.valueOf(height));
                urlParams.put("size", String.valueOf(size));
                urlParams.put("must", String.valueOf(must ? 1 : 0));
                // Signing comes after every field is in the map, so all of them go through
                // SDKEnv.signUrlParams.
                SDKEnv.signUrlParams(urlParams);
                HttpUtils.httpGet(SDKCore.getUrl("User", "Image_Code"), urlParams, new HttpUtils.Callback() {
                    @Override
                    public void onResponse(int code, String data) {
                        onGetImageCode(code, data, codeType);
                    }
                });
            }
        }
        return result;
    }

    private static void onGetImageCode(int code, String data, String codeType) {
        // retCode stays -2 when the reply is blank or has no retCode. It becomes -1 when JSON
        // parsing or Base64 decoding throws.
        int retCode = -2;
        String retMsg = null;
        byte[] retImage = null;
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
                // The image is decoded only on success. A missing "data" field throws, which turns
                // retCode into -1 and leaves retImage null.
                if (retCode == 1) {
                    String base64 = jsonObject.getString("data");
                    retImage = Base64.decode(base64, Base64.DEFAULT);
                }
            }
        } catch (Exception e) {
            retCode = -1;
            e.printStackTrace();
        }

        // When the server answers 0 for a login-type code, the stored login request is posted
        // without a validate code and the image-code listener is not called.
        if (retCode == 0 && SDKValidateType.isLogin(codeType)) {
            LoginModel.recoveryLogin(null);
        } else {
            SDKAPIListener.onImageCode(codeType, retCode, retMsg, retImage);
        }
    }
}
