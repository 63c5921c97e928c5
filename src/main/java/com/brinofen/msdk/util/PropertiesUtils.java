/*
 * Reads configuration from Java ResourceBundle files chosen by locale, from files in the app's
 * assets, and from the application's manifest meta-data. Every method returns null on bad
 * arguments. Most also return null on failure; getMetaData instead returns "" when its lookup
 * throws. Map results use trimmed keys.
 */
package com.brinofen.msdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/* @function
 *   读取资源配置、assets配置和meta-data
 */
public class PropertiesUtils {

    public static Map<String, String> getResourceConfigs(String name, String language, String country) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        // Blank language and country default to "zh" and "CN", so a call with only a name resolves
        // the zh_CN bundle.
        if (StringUtils.isBlank(language)) {
            language = "zh";
        }
        if (StringUtils.isBlank(country)) {
            country = "CN";
        }

        ResourceBundle bundle = null;
        Map<String, String> resource = null;
        try {
            if (StringUtils.isNotBlank(name)) {
                Locale locale = new Locale(language, country);
                // getBundle throws MissingResourceException when no bundle matches; the catch
                // below turns that into a null result.
                bundle = ResourceBundle.getBundle(name, locale);
            } else {
                bundle = ResourceBundle.getBundle(name);
            }
            if (bundle == null) {
                return null;
            }
            resource = new HashMap<String, String>();
            Set<String> sets = bundle.keySet();

            // Blank keys are skipped, and each value is fetched with the trimmed key.
            for (String key : sets) {
                key = StringUtils.trim(key);
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                resource.put(key, bundle.getString(key));
            }
        } catch (Exception ex) {

            ex.printStackTrace();
            resource = null;
        }
        return resource;
    }

    public static String getAssetConfigs(Context ctx, String assetFile) {
        if (ctx == null || StringUtils.isBlank(assetFile)) {
            return null;
        }

        String conf = null;
        try {
            // The asset is read as UTF-8, line by line, and line breaks are not kept, so "a\nb"
            // becomes "ab".
            try (InputStreamReader isr = new InputStreamReader(ctx.getAssets().open(assetFile), "UTF-8")) {
                try (BufferedReader br = new BufferedReader(isr)) {
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    conf = builder.toString();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            conf = null;
        }
        return conf;
    }


    public static Map<String, String> getAssetPropConfig(Context ctx, String propFile) {
        if (ctx == null || StringUtils.isBlank(propFile)) {
            return null;
        }

        Map<String, String> configs = null;
        try {

            try (InputStreamReader is = new InputStreamReader(ctx.getAssets().open(propFile), "UTF-8")) {
                if (is == null) {
                    return null;
                }

                Properties pro = new Properties();
                // Properties.load parses key=value lines from the reader.
                pro.load(is);
                configs = new HashMap<String, String>();

                for (Map.Entry<Object, Object> entry : pro.entrySet()) {
                    String key = StringUtils.trim(entry.getKey().toString());
                    String value = StringUtils.trim(entry.getValue().toString());

                    // Two keys that differ only by surrounding whitespace become equal after
                    // trimming. The first one reached wins, and Properties does not fix that
                    // order.
                    if (!configs.containsKey(key)) {
                        configs.put(key, value);
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            configs = null;
        }
        return configs;
    }

    /**
     * Bad arguments give null, a missing key gives null, and an exception such as absent meta-data
     * gives "". Bundle.getString returns null for non-string meta-data values.
     */
    public String getMetaData(Activity activity, String key) {

        String value = "";

        if (activity == null || StringUtils.isBlank(key)) {
            return null;
        }
        try {
            ApplicationInfo aInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle aBundle = aInfo.metaData;
            value = aBundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Non-string meta-data values map to null. An app with no meta-data fails on the keySet call,
     * and the method returns null.
     */
    public Map<String, String> getMetaDatas(Activity activity) {

        ApplicationInfo aInfo = null;

        Map<String, String> metaDatas = null;

        if (activity == null) {
            return null;
        }

        try {

            aInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            metaDatas = new HashMap<String, String>();
            Set<String> sets = aInfo.metaData.keySet();
            for (String key : sets) {
                key = StringUtils.trim(key);
                if (StringUtils.isBlank(key)) {
                    continue;
                }
                metaDatas.put(key, aInfo.metaData.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            metaDatas = null;
        }

        return metaDatas;
    }

}
