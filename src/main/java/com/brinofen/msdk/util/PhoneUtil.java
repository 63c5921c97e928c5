/*
 * Reads phone, SIM, network, hardware and app-version details through one shared TelephonyManager
 * and ContextWrapper, and returns null, 0 or empty values instead of throwing. getInstance keeps a
 * single instance but rebuilds it whenever a different wrapper object is passed, so the latest
 * wrapper wins. getDeviceId chains the identifier getters in a fixed order. When every one of them
 * is blank, it falls back to a UUID kept in the app's files directory through the static
 * readDeviceID/saveDeviceID pair, which reach that directory through the shared instance. The
 * static Build getters and collectDeviceInfo need no instance.
 */
package com.brinofen.msdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.brinofen.msdk.core.SDKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/* @function
 *   单例模式,封装手机相关的操作和信息
 */
public class PhoneUtil {

	/**
	 * Shared instance. readDeviceID and saveDeviceID read its wrapper, so getInstance must have
	 * run first; otherwise the exception inside their try blocks is caught, and readDeviceID
	 * returns null while saveDeviceID writes nothing.
	 */
	private static PhoneUtil instance = null;
    private ContextWrapper m_wrapper;

	/**
	 * Null when getSystemService returns no telephony service; every telephony getter checks for
	 * that first.
	 */
	private TelephonyManager m_tm;

	/**
	 * File name under getFilesDir() that holds the fallback UUID written by saveDeviceID.
	 */
	private static String CustomDeviceIDFile = "CustomDeviceIDFile";
	
	private PhoneUtil(ContextWrapper wrapper) {
		super();
		
		m_tm = (TelephonyManager)wrapper.getSystemService(Context.TELEPHONY_SERVICE);
	    m_wrapper = wrapper;
	}
	
	public static PhoneUtil getInstance(ContextWrapper wrapper) {
		
		if (instance == null) {
			
			instance = new PhoneUtil(wrapper);
		}
		else {
		    // Compares by reference, so an equal but different wrapper object still replaces the
		    // cached instance.
		    if (instance.m_wrapper != wrapper) {
		    	
		    	instance = new PhoneUtil(wrapper);
		    }
		}
		
		return instance;
	}
	
	@SuppressLint("MissingPermission")
    public String getPhoneNumber() {
	    
        String num = null;
        
        if (m_tm == null) {
            
            return num;
        }

        try {

            // Any exception, such as a missing phone permission, is caught, and the method then
            // returns null.
            num = m_tm.getLine1Number();
		    
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
        
        return num;
	}
	
	public int getNetWorkType() {
        
        // Stays 0 when there is no telephony manager or the call fails; 0 is
        // TelephonyManager.NETWORK_TYPE_UNKNOWN.
        int type = 0;
        
        if (m_tm == null) {
            
            return type;
        }

        try {

            type = m_tm.getNetworkType();
            
        } catch (Exception ex) {
        
            ex.printStackTrace();
        }
        
        return type;
    }

	@SuppressLint("MissingPermission")
    public String getIMSI() {

        String imsi = null;
        
        try {

            // The null check is inline rather than an early return; the result is null for a
            // missing manager or an exception.
            imsi = (m_tm == null ? null : m_tm.getSubscriberId());
            
        } catch (Exception ex) {
            
            ex.printStackTrace();
        }

        return imsi;
    }
	
	/**
	 * 依次尝试 IMEI/MEID、MAC地址、序列号、AndroidId、本地保存的UUID,
	 * 都没有时生成新的UUID并保存.
	 */
	@SuppressWarnings("deprecation")
	public String getDeviceId() {

		String did = null;
		
		// Each source gets its own prefix, so IDs from different sources never compare equal; an
		// IMEI "123" yields "DID_123". A getter that returns "" counts as blank and falls through
		// to the next source.
		did = getIMEI();
		if (StringUtils.isNotBlank(did)) {
			
			return "DID_"+did;
		}
		
		did = getMacAddress();
		if (StringUtils.isNotBlank(did)) {
			
			return "MAC_"+did;
		}

		did = getSerialNumber();
		if (StringUtils.isNotBlank(did)) {
			
			return "SN_"+did;
		}

		did = getAndroidId();
		if (StringUtils.isNotBlank(did)) {
			
			return "AID_"+did;
		}

		did = readDeviceID();
		if (StringUtils.isNotBlank(did)) {
			
			return "UUID_"+did;
		}
		
		// A random UUID is 36 characters; with its four hyphens stripped it becomes 32 hex
		// characters. The value is saved so that later calls read it back and return the same
		// "UUID_" ID. If saving fails, the error is only printed and a later call generates a new
		// value.
		UUID uuid = UUID.randomUUID();
		did = uuid.toString().replace("-", "");
		saveDeviceID(did);
		
		return "UUID_"+did;
	}

	public static String getModel(){
		return android.os.Build.MODEL;
	}

	public static String getBrand(){
		return android.os.Build.BRAND;
	}

	public static String getVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
		
    public String getPackageName(){
 	   return m_wrapper.getPackageName();
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
    	
        String AndroidId = null;
        
        if (m_wrapper != null) {
        	
        	AndroidId = Settings.Secure.getString(m_wrapper.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This one fixed value is treated as if no ID came back, so getDeviceId moves on to
            // the saved UUID.
            if ("9774d56d682e549c".equals(AndroidId)) {
            	
                AndroidId = null;
            }
		}
        
        return AndroidId;
    }

	public String getIMEI(){
		
		String IMEI=null;
		
		if(m_tm != null){
			
				  // Without READ_PHONE_STATE the empty branch runs and IMEI stays null, with no
				  // exception.
				  if (ContextCompat.checkSelfPermission(m_wrapper, Manifest.permission.READ_PHONE_STATE)
		                        != PackageManager.PERMISSION_GRANTED) {
					  
				  }else{

					  //有权限
				      try {
				    	  
                          // getImei and getMeid are only called on API 26 (O) and later; on older
                          // versions the method returns null.
                          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				    	      IMEI = m_tm.getImei();
						  }
					  } catch (Exception ex) {
					
						ex.printStackTrace();
					}

					  // MEID is tried only when no IMEI was found. Each lookup has its own try, so
					  // a failing IMEI call still lets MEID be tried.
					  if(IMEI==null || IMEI.isEmpty()){
						  try {
							  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
								  IMEI = m_tm.getMeid();
							  }
						  } catch (Exception ex) {

							  ex.printStackTrace();
						  }
					  }
				  }
		}
		
		return IMEI;
	}

	@SuppressLint("MissingPermission")
    public String getSerialNumber() {

        String number = null;
        
        // Returns null without a telephony manager, even though Build.getSerial does not use it;
        // the serial is also read only on API 26 and later.
        if (m_tm == null) {
            
            return number;
        }
        
        try {
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                
                number = Build.getSerial();
            }
            // The literal "unknown" counts as no serial.
            if ("unknown".equals(number)) {
                
                number = null;
            }
            
        } catch (Exception ex) {
        
            ex.printStackTrace();
        }
        
        return number;
    }

	@SuppressLint("MissingPermission")
    public String getSimSerialNumber() {
    	
        String serialNo = null;
        
        if (m_tm == null) {
            
            return serialNo;
        }
        
        try {
            
            serialNo = m_tm.getSimSerialNumber();
            
        } catch (Exception ex) {
            
            ex.printStackTrace();
        }
        
        return serialNo;
    }
    
    public String getMacAddress() {
        
        String mac = null;
        
        if (m_wrapper == null) {
            
            return mac;
        }
        
        // Set to "" after the wrapper check. If the Wi-Fi lookup throws, "" is returned, which
        // getDeviceId treats as blank.
        mac = "";
        
        try {
            
            WifiManager wifiMan = (WifiManager) m_wrapper.getApplicationContext().getSystemService(m_wrapper.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            mac = wifiInf.getMacAddress();
            
            // This fixed placeholder address is mapped to null, so it is never used as an ID.
            if ("02:00:00:00:00:00".equals(mac)) {

                mac = null;
            }
        } catch (Exception ex) {
        
            ex.printStackTrace();
        }
        
        return mac;
    }

	/**
	 * Writes the ID as UTF-8 and replaces any earlier file contents. The writer is closed before
	 * the stream so its buffered characters are flushed. Errors are only printed.
	 */
	private static void saveDeviceID(String deviceId) 
	{
        OutputStream output = null;
        OutputStreamWriter writer = null;
        
		try
        {
            output = new FileOutputStream(new File(instance.m_wrapper.getFilesDir(), CustomDeviceIDFile));
            writer = new OutputStreamWriter(output, "UTF-8");
            writer.write(deviceId);
        }
		catch(Exception e)
        {
            e.printStackTrace();
        }
		finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
	}
	
	/**
	 * Reads the whole file one character at a time. A missing file returns null, and an empty file
	 * returns "", which getDeviceId treats as blank. The finally block closes the streams even on
	 * the early return.
	 */
	private static String readDeviceID() 
	{
        int ch;
        InputStream input = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        StringBuffer buffer = new StringBuffer();
        
        try
        {
            input = new FileInputStream(new File(instance.m_wrapper.getFilesDir(), CustomDeviceIDFile));
            reader = new InputStreamReader(input, "UTF-8");
            bufferedReader = new BufferedReader(reader);
            while ((ch = bufferedReader.read()) > -1)
            {
                buffer.append((char) ch);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
	}
	
	
    /**
     * Reads only the first two lines of /proc/cpuinfo. Slot 0 gets every whitespace-separated
     * token from the third onward, each followed by a space; a line "name : a b" gives "a b ".
     * Slot 1 gets the third token of the second line. A short file or line throws, and that
     * exception is caught, leaving whatever was filled so far.
     */
    public String[] getCpuInfo() {
        
        String path = "/proc/cpuinfo";
        String line = "";
        String[] cpuInfo = { "", "" };
        String[] fields;

        try (BufferedReader reader = new BufferedReader(new FileReader(path), 8192)) {
        
            line = reader.readLine();
            fields = line.split("\\s+");
            for (int i = 2; i < fields.length; i++) {
            
                cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
            }
            line = reader.readLine();
            fields = line.split("\\s+");
            cpuInfo[1] += fields[2];
        } catch (Exception ex) {
        
            ex.printStackTrace();
        }
        
        return cpuInfo;
    }
    
    /**
     * Takes the second token of the first line of /proc/meminfo as kilobytes; "MemTotal: 2048 kB"
     * gives 2048 × 1024 = 2097152 bytes. Multiplying by 1024L makes the product a long so it
     * cannot overflow int. On any failure, 0 bytes are formatted.
     */
    public String getTotalMemory() {
        
        String path = "/proc/meminfo";
        String totalKb = null;
        long totalRam = 0;
        
        try {
            
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            totalKb = br.readLine().split("\\s+")[1];
            totalRam = Integer.valueOf(totalKb).intValue() * 1024L;
            br.close();
        } catch (Exception ex) {
            
            ex.printStackTrace();
        }
        
        return Formatter.formatFileSize(m_wrapper, totalRam);
    }

    /**
	 * 收集软件版本信息和设备Build信息
	 * 
	 * @param ctx
	 * @return
	 */
	public static Map<String, String> collectDeviceInfo(Context ctx) {

		// Keys are "versionName", "versionCode" and the name of each field declared on Build.
		HashMap<String , String> infos = new HashMap< > (  );

		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				// A null versionName is stored as the text "null", so map values are never null.
				String versionName = packageInfo.versionName == null ? "null"
						: packageInfo.versionName;
				String versionCode = "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}

			Field[] fields = Build.class.getDeclaredFields();

			// Each field has its own try, so one unreadable field does not stop the rest. A failed
			// package lookup skips this whole loop, leaving the map empty.
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					Object value = field.get(null);
					infos.put(field.getName(), (value == null ? "null"
							: value.toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {

			SDKLog.e("SDK", "an error occured when collect package info...");
			e.printStackTrace();
		}

		return infos;
	}
	
}
