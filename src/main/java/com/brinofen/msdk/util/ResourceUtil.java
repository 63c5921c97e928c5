/*
 * Looks up the host app's resource IDs by type and name at run time, so code can reach resources
 * without compile-time R constants. The typed helpers all delegate to get, which calls
 * Resources.getIdentifier with the context's package name and returns 0 when nothing matches.
 * Styleable entries are read instead by reflection from the package's generated R class.
 */
package com.brinofen.msdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.brinofen.msdk.core.SDKLog;

import java.lang.reflect.Field;

/* @function
 *   R.id 和 Resource 映射
 */
public class ResourceUtil {
    private static final String TAG = ResourceUtil.class.getSimpleName();

	public static int getDrawable(Context ctx, String key) {

		return get(ctx, "drawable", key);
	}

	public static int getId(Context ctx, String key) {

		return get(ctx, "id", key);
	}

	public static int getString(Context ctx, String key) {

		return get(ctx, "string", key);
	}

	public static String getStrValue(Context ctx, String key) {

        if(ctx==null) return null;
		int id = getString(ctx, key);
		// An ID of 0 means not found and is mapped to null, so getString is never called with it.
		return id == 0 ? null : ctx.getResources().getString(id);
	}

	public static int getColor(Context ctx, String key) {

		return get(ctx, "color", key);
	}

	public static int getMipmap(Context ctx, String key) {

		return get(ctx, "mipmap", key);
	}

	public static int getLayout(Context ctx, String key) {

		return get(ctx, "layout", key);
	}

	public static int getDimen(Context ctx, String key) {

		return get(ctx, "dimen", key);
	}

	public static int getStyle(Context ctx,String key){
		return get(ctx,"style",key);
	}

	public static int getRaw(Context ctx,String key){
		return get(ctx,"raw",key);
	}

	public static int getAnim(Context ctx,String key){
		return get(ctx,"anim",key);
	}

	public static int getArray(Context ctx,String key){
		return get(ctx,"array",key);
	}

	public static int getInteger(Context ctx, String key){

		return get(ctx,"integer",key);
	}

	public static int get(Context ctx, String type, String key) {

		int id = 0;

		if (ctx != null) {

			Resources resources = ctx.getResources();
			if (resources != null) {
				// getIdentifier returns 0 when there is no match; a warning is logged, but 0 is
				// still returned. For example, get(ctx, "layout", "main") looks up layout/main in
				// ctx's package.
				id = resources.getIdentifier(key, type, ctx.getPackageName());
				
				if (id <= 0) {
					SDKLog.w(TAG, "resource " + type + "." + key + " is not defined!");
				}
			}
		}
		return id;
	}

	
    public static int getAttrID(Context ctx, String key) {

		return get(ctx,"attr",key);
	}


	public static int getStyleable(Context context, String resid) {
	    
	    Object id = getResourceId(context, resid, "styleable");
		// Single styleable entries come back from reflection as Integer; array entries or missing
		// names give 0.
		if (id == null || !(id instanceof Integer)) {
		    
			return 0;
		} 
		else {

			return ((Integer) id).intValue();
		}
	}

	public static int[] getStyleableArray(Context context, String resid){
		Object obj  =  getResourceId(context, resid, "styleable");
		if (obj == null) {
			return null;
		}
		else{
			// The name must refer to an int[] styleable entry, because this cast is not caught.
			return (int[]) obj;
		}
	}

	public static int getAttrResourceId(Context context, String resid) {

		if(context == null)
		{
			return 0;
		}
		
		TypedValue typedValue = new TypedValue();
		// Resolves the attribute in the current theme, following references. An unresolved
		// attribute leaves resourceId at its default of 0.
		context.getTheme().resolveAttribute(getAttrID(context, resid), typedValue, true);
		return typedValue.resourceId;
	}

	// 通过反射从 <包名>.R 的内部类中取资源值
	private static Object getResourceId(Context context, String name, String defType) {
		if (context == null || defType == null || name == null) {
			return null;
		}
		// The R class is looked up by the context's package name; if no class has that name, the
		// exception is caught and null is returned.
		String packageName = context.getPackageName();
		String className = packageName + ".R";
		try {
			Class<?> cls = Class.forName(className);
			// Only public nested classes are scanned, matched by simple name such as "styleable".
			// The first field with the given name is read statically through get(null).
			Class<?>[] childClasses = cls.getClasses();
			for (Class<?> childClass : childClasses) {
				String simple = childClass.getSimpleName();
				if (simple.equals(defType)) {
					Field[] fields = childClass.getFields();
					for (Field field : fields) {
						String fieldName = field.getName();
						if (fieldName.equals(name)) {
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
