/*
 * Hashes text with MessageDigest and returns it as lowercase hex; md5 and sha pick the algorithm
 * by name.
 */
package com.brinofen.msdk.util;

import java.security.MessageDigest;

public class EncryptUtils {
	
	public static String md5(String txt){
		return encrypt(txt,"md5");
	}
	
	public static String sha(String txt){
		return encrypt(txt,"sha");
	}
	
	
	private static String encrypt(String txt,String algorithName){
		
		// Null or whitespace-only text gives null; any digest or encoding failure is printed and
		// also gives null.
		if(null == txt || txt.trim().length() == 0){
			return null;
		}
		
		if(null == algorithName || algorithName.trim().length() == 0){
			algorithName = "MD5";
		}
		
		String encryptResult = null;
		try {
			
			MessageDigest digest = MessageDigest.getInstance(algorithName);
			digest.reset();
			digest.update(txt.getBytes("UTF-8"));
			encryptResult = hex(digest.digest());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return encryptResult;
	}

	
	private static String hex(byte[] bytes){
		StringBuilder digestHexStr = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1, 3) keeps two with a leading
			// zero, e.g. byte 0x0A gives "10a" then "0a".
			digestHexStr.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
		}
		
		return digestHexStr.toString();
	}
	
}
