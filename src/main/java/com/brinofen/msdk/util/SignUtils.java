/*
 * Signs a parameter map with MD5. It sorts the keys, joins non-blank entries as URL-encoded k=v
 * pairs with "&", appends the secret key directly, and hashes the result through EncryptUtils.
 */
package com.brinofen.msdk.util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/* @function
 *   签名相关操作
 */
public class SignUtils {

	/**
	 * 构建signature
	 * URL-ENCODE
	 * @param params 参与签名的参数
	 * @param key 附加在末尾的密钥
	 * @param filter 不参与签名的参数名
	 * @return MD5签名, 参数为空时返回空串
	 */
	public static String buildSign(Map<String, String> params, String key, String filter) {

		String value = "";
		StringBuilder signbuilder = null;

		if (params == null || StringUtils.isBlank(key)) {
			return value;
		}

		signbuilder = new StringBuilder();
		// Natural key order makes the signature independent of the caller's map order. A null key
		// in params throws NullPointerException here.
		TreeMap<String, String> treeMap = new TreeMap<> ( params );
		Iterator<Map.Entry< String, String>> iterator = treeMap.entrySet().iterator();
		while (iterator.hasNext()) {
			
			Map.Entry< String, String> entry = iterator.next();
			String k = StringUtils.trim(entry.getKey());
			String v = StringUtils.trim(entry.getValue());
			if (StringUtils.isBlank(k)) {
				continue;
			}
			
			if (filter != null && filter.equals(k)) {
				continue;
			}
			
			// Blank values and the filtered name are left out entirely. With {b=" 2", a="1",
			// sign="x", c=""}, filter "sign" and key "K", the string becomes "a=1&b=2K".
			if (StringUtils.isBlank(v)) {

				continue;
			} else {

			    if (signbuilder.length() > 0) {

	                signbuilder.append("&");
	            }
			}
			
			try {

                // Values are URL-encoded as UTF-8, so "a b" becomes "a+b"; keys are only trimmed.
                signbuilder.append(String.format("%s=%s", k, URLEncoder.encode(StringUtils.trimToEmpty(v), "utf-8")));
            } catch (Exception ex) {

                ex.printStackTrace();
            } 
		}
		
		// The key is appended with no separator. An empty params map therefore hashes the key
		// alone.
		signbuilder.append(key);
		value = EncryptUtils.md5(signbuilder.toString());
		
		return value;
	}

}
