/*
 * Stores string parameters under upper-cased keys so lookups ignore case, and offers typed getters
 * that parse the stored text. The static toString builds an encoded query string from any map, and
 * HttpUtils uses it for form and URL parameters.
 */
package com.brinofen.msdk.util;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ParamsUtils {
	
	/**
	 * Holds only upper-cased keys, since setParams and the constructor go through put; keys that
	 * differ only in case end up as one entry, and the later put wins.
	 */
	private Map<String,String> mapParams = new HashMap<String, String>();
	
	public ParamsUtils(){
		
	}
	
	public ParamsUtils(Map<String, String> params) {
		this();
		setParams(params);
	}
	
	public void setParams(Map<String, String> params){
		if(null == params ){
			return;
		}
		
		for(String key : params.keySet()){
			put(key, params.get(key));
		}
	}
	
	public boolean isEmpty(){
		return mapParams == null || mapParams.isEmpty();
	}
	
	public boolean contains(String key){
		return mapParams.containsKey(key);
	}
	
	/**
	 * key转成大写
	 * @param key
	 * @param value
	 */
	public void put(String key,String value){
		// Blank keys are dropped without notice; values may be null.
		if(StringUtils.isBlank(key)){
			return;
		}
		key = key.toUpperCase();
		mapParams.put(key, value);
	}
	
	/**
	 * 通过key（忽略大小写）
	 * @param key
	 * @return
	 */
	public String getString(String key){
		String strValue = null;
		if(StringUtils.isBlank(key)){
			return strValue;
		}
		
		// Upper-casing here matches put, e.g. put("uid", "7") followed by getString("Uid") returns
		// "7".
		key = key.toUpperCase();
		if(mapParams.containsKey(key)){
			strValue = mapParams.get(key);
		}
		return strValue;
	}
	
	
	public Integer getInt(String key){
		String val = getString(key);
		Integer value = null;
		try {
			// Unlike the other getters, a missing or empty value gives 0 rather than null; a
			// non-numeric value prints the exception and gives null.
			value = StringUtils.isEmpty(val) ? 0 : Integer.parseInt(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Float getFloat(String key){
		String val = getString(key);
		Float value = null;
		try {
			// A missing or empty value gives null, and an unparsable one prints the exception and
			// also gives null; the numeric getters below follow the same rule.
			value = StringUtils.isEmpty(val) ? null : Float.parseFloat(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Double getDouble(String key){
		String val = getString(key);
		Double value = null;
		try {
			value = StringUtils.isEmpty(val) ? null : Double.parseDouble(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Long getLong(String key){
		String val = getString(key);
		Long value = null;
		try {
			value = StringUtils.isEmpty(val) ? null : Long.parseLong(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Boolean getBoolean(String key){
		String val = getString(key);
		Boolean value = null;
		try {
			// parseBoolean never throws: any text other than "true" in any case gives false.
			value = StringUtils.isEmpty(val) ? null : Boolean.parseBoolean(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Short getShort(String key){
		String val = getString(key);
		Short value = null;
		try {
			value = StringUtils.isEmpty(val) ? null : Short.parseShort(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public Byte getByte(String key){
		String val = getString(key);
		Byte value = null;
		try {
			value = StringUtils.isEmpty(val) ? null : Byte.parseByte(val);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public String toString(String paramSeparator,String kvSeparator,String charset){
		return toString(mapParams, paramSeparator, kvSeparator, charset);
	}
	
	public static String toString(Map<String,String> mapParams,String paramSeparator,String kvSeparator,String charset){
		// A null map gives null, while an empty map gives the empty string.
		if(null == mapParams){
			return null;
		}
		
		if(StringUtils.isBlank(charset)){
			charset = "UTF-8";
		}
		
		StringBuilder result = new StringBuilder();
		try {
			for(Map.Entry<String,String> entry : mapParams.entrySet()){
				String key = StringUtils.trim(entry.getKey());
				String val = StringUtils.trim(entry.getValue());
				// Pairs whose trimmed key or value is empty are skipped, and a separator goes only
				// between kept pairs, e.g. {a=" 1 ", b=""} gives "a=1".
				if(StringUtils.isEmpty(key) || StringUtils.isEmpty(val)){
					continue;
				}
				if(result.length() > 0){
					result.append(StringUtils.trimToEmpty(paramSeparator));
				}
				// Key and value are URL-encoded in the charset; the separators are trimmed but not
				// encoded.
				result.append(URLEncoder.encode(key, charset))
						.append(StringUtils.trimToEmpty(kvSeparator))
						.append(URLEncoder.encode(StringUtils.trimToEmpty(val), charset));
			}
		} catch (Exception e) {
			// An unsupported charset throws on the first kept pair, so the result is then the
			// empty string.
			e.printStackTrace();
		}
		
		return result.toString();
	}
}
