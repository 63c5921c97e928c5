/*
 * Persists a cached game id and user data in the app-private file named by m_CfgFile. saveFile and
 * loadFile share one layout: four big-endian bytes for the id, then the JSON text in the
 * platform's default charset, so loadFile must skip exactly those four bytes before parsing. save
 * and loadCfg use a second layout that writes the id as two UTF-16 chars, low half first, through
 * a UTF-8 writer. The two static helpers at the end convert between an int and four big-endian
 * bytes.
 */
package com.brinofen.msdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class LocalConfig
{
	private final static String m_CfgFile = "sdk_local";
	private static JSONObject mJsonData = null;

	/**
	 * 从文件读取缓存的用户数据
	 * @param ctx Context
	 * @return Boolean
	 */
	public static boolean loadFile(Context ctx)
	{
		if (ctx == null)
			return false;
		// A missing file makes openFileInput throw FileNotFoundException, which the catch turns
		// into false, as it does for a read or parse error.
		try
		{
			// 打开文件输入流
			FileInputStream inStream = ctx.openFileInput(m_CfgFile);
			if (inStream != null)
			{
				inStream.available();// 待读取数据长度
				// 读取游戏GID
				ByteBuffer gid = ByteBuffer.allocate(4);
				byte[] gameID = new byte[4];
				// This consumes the four id bytes written by saveFile. ByteBuffer is big-endian by
				// default, so id 258 is stored as 00 00 01 02 and reads back as 258.
				inStream.read(gameID);
				gid.put(gameID);
				gid.flip();
				gid.getInt();
				// TODO 在这里读取缓存数据，目前为空数据，未读取


				// START 读取数据到字符串
				inStream.available();// 现在数据长度
				byte buffer[] = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int hasRead;
				// Everything after the gid, up to end of file, is the JSON text. The bytes are
				// decoded once at the end, so a character split between chunks stays whole.
				while ((hasRead = inStream.read(buffer)) != -1)
				{
					bytes.write(buffer, 0, hasRead);
				}
				// toString decodes with the platform default charset, the same one getBytes uses
				// in saveFile, so the text round-trips on one device. If saveFile got a null
				// userList, the string is empty, the JSONObject constructor throws, and the result
				// is false.
				String strData = bytes.toString();
				inStream.available();// 现在数据长度
				// END 读取数据
				inStream.close();//关闭数据流
				// The return value reports only whether the stored text parses as a JSON object.
				new JSONObject(strData);// 解析用户数据
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存缓存的用户数据到文件
	 * @param ctx Context
	 * @param gid Integer 当前游戏的GID
	 * @param userList JSONObject 用户数据
	 * @return Boolean
	 */
	public static boolean saveFile(Context ctx, int gid, JSONObject userList)
	{
		if (ctx == null)
			return false;
		// openFileOutput with MODE_PRIVATE truncates any existing file, so each save writes one id
		// header followed by at most one JSON object. Any exception gives false.
		try
		{
			// 打开文件输出流/创建文件
			FileOutputStream outStream = ctx.openFileOutput(m_CfgFile, Context.MODE_PRIVATE);
			//Context.MODE_PRIVATE=0, MODE_APPEND=32768		在原文件上追加写入
			if (outStream == null)
				return false;

			//写入游戏gid
			ByteBuffer buf = ByteBuffer.allocate(4);
			buf.putInt(gid);
			byte[] gameID = buf.array();
			outStream.write(gameID);
			// TODO 在这里做数据缓存

			if (userList != null)
			{
				// START 写入数据

				outStream.write(userList.toString().getBytes());
			}

			// 关闭数据流
			outStream.flush();
			outStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 保存
	 * @param ctx Context
	 * @return Boolean
	 */
	private static boolean saveShared(Context ctx)
	{
		if (ctx == null)
			return false;
		try
		{
			SharedPreferences sharedPreferences = ctx.getSharedPreferences(m_CfgFile, Context.MODE_PRIVATE);//以指定的文件名和访问模式创建对应的对象
			if (sharedPreferences == null)
				return false;
			SharedPreferences.Editor editor = sharedPreferences.edit();//取得编辑对象，准备写入数据
			editor.putString("name", "HuaAn");//以键值对的格式存取数据
			editor.putInt("id", 9527);
			editor.putBoolean("", false);

			editor.commit();//提交数据
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 读取
	 * @param ctx Context
	 * @return Boolean
	 */
	private static boolean loadShared(Context ctx)
	{
		if (ctx == null)
			return false;
		try
		{
			SharedPreferences sharedPreferences = ctx.getSharedPreferences(m_CfgFile, Context.MODE_PRIVATE);//以指定的文件名和访问模式创建对应的对象
			sharedPreferences.contains("abc");
			sharedPreferences.getInt("abc", 0);
			sharedPreferences.getAll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	static public boolean loadCfg(Context ctx, int gid)
	{
		StringBuffer buffer = new StringBuffer();
		try
		{
			FileInputStream inStream = ctx.openFileInput(m_CfgFile);
			inStream.getChannel();
			inStream.available();

			byte[] fileBytes = new byte[inStream.available()];
			inStream.read(fileBytes);
			inStream.close();

			fileBytes.toString();m_CfgFile.getBytes();



			File file = new File(ctx.getFilesDir().getPath() + m_CfgFile);
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			Reader in = new BufferedReader(isr);

			//读游戏id（两个char）
			char[] bGid = new char[2];
			in.read(bGid);
			int _gid = 0;
			_gid |= bGid[0];
			// The two chars hold the low and high 16 bits written by save. Id 0x12345 was stored
			// as 0x2345 then 0x0001, and 0x2345 | 0x0001 << 16 rebuilds 0x12345. A different id
			// closes the reader and returns false.
			_gid |= (bGid[1] << 16);
			if (_gid != gid)
			{
				in.close();
				return false;
			}

			SharedPreferences.Editor editor = ctx.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			editor.putString("name", "HuaAn");//以键值对的格式存取数据
			editor.putInt("id", 9527);
			editor.putBoolean("", false);
			editor.commit();//提交修改

			SharedPreferences pref = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
			pref.getInt("abc", 0);

			ctx.getContentResolver();

			ctx.openOrCreateDatabase("test_db.db", Context.MODE_PRIVATE, null).close();
			class MyDBHelper extends SQLiteOpenHelper
			{
				public MyDBHelper(Context context, String name)
				{
					super(context, name, null, 1);
				}
				@Override
				public void onCreate(SQLiteDatabase db)
				{
				}
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
				{
				}
			}
			// 名称为abc的数据库帮助类，未打开数据库
			new MyDBHelper(ctx, "abc");


			long fileSize = fis.getChannel().size();
			char[] data = new char[(int) fileSize];
			in.read(data);
			int charRead = 0;
			// 逐个读取剩余字符
			while ((charRead = in.read()) > -1)
			{
				// 追加到缓冲区
				buffer.append((char) charRead);
			}
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// True is reached only when no step threw and the stored id matched gid.
		return true;
	}

	static public void save(Context ctx, int gid)
	{
		try
		{
			File file = new File(ctx.getFilesDir().getPath() + m_CfgFile);
			FileOutputStream fos = new FileOutputStream(file);
			Writer out = new OutputStreamWriter(fos, "UTF-8");

			char[] cGID = new char[2];
			// The int is split into two 16-bit halves, low half first, which is the order loadCfg
			// expects when it rebuilds the id.
			cGID[0] = (char) (gid & 0xFFFF);
			cGID[1] = (char) ((gid >> 16) & 0xFFFF);
			out.write(cGID);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * make a int from char[4]
	 * @param chars -
	 * @return int
	 */
	static public int charArrayToInt(char[] chars)
	{
		// Only the low 8 bits of each char count, with chars[0] the most significant, so {0,0,1,2}
		// gives 258. The mask also drops sign extension, so a char widened from byte 0x80 (0xFF80)
		// still contributes 0x80, which makes this the inverse of intToCharArray.
		return chars[3] & 0xFF | (chars[2] & 0xFF) << 8 | (chars[1] & 0xFF) << 16 | (chars[0] & 0xFF) << 24;
	}
	/**
	 * Big-Endian make byte[4] from a int
	 * @param value -
	 * @return byte[4]
	 */
	static public byte[] intToCharArray(int value)
	{
		// Big-Endian
		return new byte[]{
				(byte) ((value >> 24) & 0xFF),
				(byte) ((value >> 16) & 0xFF),
				(byte) ((value >> 8) & 0xFF),
				(byte) (value & 0xFF)
		};
	}
}
