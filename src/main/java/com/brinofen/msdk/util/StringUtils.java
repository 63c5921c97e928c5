/*
 * Null-safe checks built on trim, a digit loop and four precompiled patterns; each predicate
 * returns false for null instead of throwing.
 */
package com.brinofen.msdk.util;

import java.util.regex.Pattern;

/**
 * Null-safe string helpers and the account rules: an account is 6..80 characters with no '|',
 * '#' or white space (see SDKUser.checkAccountType), a password 6..40 characters.
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Exactly 11 digits starting with 1: "13800138000" passes, while "23800138000" and "12345"
	 * fail.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/**
	 * "ab" fails on length alone; an 81-character name fails too.
	 */
	private static final Pattern USERNAME = Pattern.compile("^[^\\s|#]{6,80}$");
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,40}$");

	/**
	 * Text of only white space counts as blank here, but not as empty in isEmpty.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	public static String trimToNull(String str) {
		return isBlank(str) ? null : str.trim();
	}

	/**
	 * Character.isDigit accepts any Unicode digit; a sign or decimal point makes the result false.
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) return false;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) return false;
		}
		return true;
	}

	public static boolean isEmail(String str) {
		return str != null && str.length() <= 80 && EMAIL.matcher(str).matches();
	}

	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isUsername(String str) {
		return str != null && USERNAME.matcher(str).matches();
	}

	public static boolean isPassword(String str) {
		return str != null && PASSWORD.matcher(str).matches();
	}

	/**
	 * Drops white space, '-' and a leading "+86" or "0086" from a phone number; any other text
	 * comes back trimmed.
	 */
	public static String repairPhone(String str) {
		if (str == null) return null;
		// For "+86 138-0013-8000", this step gives "+8613800138000", then the prefix goes, leaving
		// "13800138000". If the rest is not all digits, the original is returned merely trimmed
		// and every removal is dropped.
		String s = str.replaceAll("[\\s-]", "");
		if (s.startsWith("+86")) s = s.substring(3);
		else if (s.startsWith("0086")) s = s.substring(4);
		return isNumeric(s) ? s : str.trim();
	}
}
