/*
 * Static helpers used across the SDK: reading the host package name and version through
 * PackageManager, downloading an image into a Bitmap, copying JSON values into the fields of a new
 * object by reflection, and joining a JSONObject into a URL query string. json2Object relies on
 * getObjectFields to collect the field table, including inherited fields, and on isPrimitive to
 * decide whether to create an instance. Most helpers catch their own exceptions, print the stack
 * trace and return null or a partial result instead of throwing.
 */
package com.brinofen.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Util {
	/**
	 * Tries the Activity's own package name first. Falls back to packageName only when that yields
	 * null or throws, and returns null if both fail.
	 */
	public static String getPackageName(Activity activity){
		String name = null;
		try {
			name = activity.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(name == null)
			name = packageName(activity);
		return name;
	}
	
	/**
	 * Looks up the PackageInfo for the Activity's own package with flags 0 and returns its
	 * packageName. Returns null on any exception, such as NameNotFoundException.
	 */
	public static String packageName(Activity activity) {
		String name = null;
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			name = info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Returns the versionName from the package's PackageInfo, which may itself be null, or null on
	 * any exception.
	 */
	public static String versionName(Activity activity) {
		String name = null;
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
			name = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
	 * Works like the Activity overload, but for any Context.
	 */
	public static String versionName(Context ctx) {
		String versionName = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取URL的物理图片
	 * @param imageUri URL图片地址
	 * @return 返回Bitmap
	 */
	public static Bitmap getbitmap(String imageUri) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			// A malformed URI throws MalformedURLException, which is an IOException, so it is
			// caught below and the method returns null.
			URL url = new URL(imageUri);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// try-with-resources closes the stream before the finally block disconnects.
			// decodeStream yields null when the bytes are not a decodable image.
			try (InputStream is = conn.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (OutOfMemoryError e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}
	
	/**
	 * json转反射对象
	 * @param json json对象
	 * @param clazz 目标类型
	 * @return 返回对象
	 * @throws Exception Error
	 */
	public static Object json2Object(JSONObject json, Class<?> clazz) throws Exception {
		// A null JSON, an empty JSON or a null class all give null before any instance is created.
		if (json == null || json.length() <= 0 || clazz == null) return null;

		Object object = null;
		// For primitive and wrapper types the object stays null. For other classes newInstance
		// needs an accessible no-arg constructor, and its exceptions are thrown to the caller.
		if (!Util.isPrimitive(clazz)) object = clazz.newInstance();
		
		Map<String, Field> declaredFields = Util.getObjectFields(clazz, true);
		for (Map.Entry<String, Field> entry : declaredFields.entrySet()) {
			
			String name =  entry.getKey();
			Field field = entry.getValue();
			field.setAccessible(true);
			
			try {
				// A key missing from the JSON leaves the field at its default, and JSON null sets
				// it to null. A value of the wrong type, such as a JSON Integer for a String
				// field, makes set throw; the error is printed and that field is skipped.
				if (!json.has(name)) continue;
				field.set(object, (json.isNull(name) ? null : json.get(name)));
			} catch (Exception e){
				e.printStackTrace();
			}
			
		}
		return object;
	}
	
	/**
	 * Walks from clazz up to, but not including, Object, keyed by field name. Superclass fields
	 * are added with putAll after the class's own, so a superclass field with the same name
	 * replaces the subclass entry.
	 */
	public static Map<String, Field> getObjectFields(Class<?> clazz, boolean superclass){
		Map<String, Field> res = new HashMap<String, Field>();
		if(Object.class.equals(clazz))
			return res;
		Field[] fields = clazz.getDeclaredFields();
		for(Field field : fields){
			field.setAccessible(true);
			res.put(field.getName(), field);
		}
		if(superclass){
			Class<?> superClass = clazz.getSuperclass(); 
			res.putAll(getObjectFields(superClass, superclass));
		}
		return res;
	}
	
	/**
	 * 判断是否为基本数据类型
	 * @param clazz 目标类型
	 * @return true or false
	 */
	public static boolean isPrimitive(Class<?> clazz){
		// Wrapper classes expose a public static TYPE field that holds their primitive class
		// (Integer.TYPE is int.class), so finding that field marks a wrapper. Other classes throw
		// NoSuchFieldException, which is caught and leaves the result false.
		boolean primitiveType = clazz.isPrimitive();
		boolean wrapperType = false;
		if(!primitiveType){
			try {
				Field field = clazz.getField("TYPE");
				Class<?> primitive = (Class<?>) field.get(null);
				wrapperType = primitive.isPrimitive();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return primitiveType || wrapperType;
	}
	
	/**
	 * json对象值转换为 URL 参数字串
	 * @param json json对象
	 * @return json为NULL时返回NULL
	 */
	public static String json2URL(JSONObject json){
		// A null JSON gives null, while an empty JSON gives the empty string.
		if(json == null)
			return null;
		StringBuilder strUrl = new StringBuilder();
		try {
			// Values are URL-encoded as UTF-8. Any exception ends the loop, and the pairs built so
			// far are returned.
			for(Iterator<String> it = json.keys(); it.hasNext();){
				// Keys that are empty after trimming are skipped, and keys are appended without
				// encoding. For example, {a:1,b:"x y"} gives a=1&b=x+y, in key iteration order.
				String key = StringUtils.trim(it.next());
				String value = StringUtils.trim(json.getString(key));
				if(StringUtils.isEmpty(key))
					continue;
				if(strUrl.length() > 0)
					strUrl.append("&");
				strUrl.append(String.format("%s=%s", key, URLEncoder.encode(value, "UTF-8")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strUrl.toString();
	}

}
