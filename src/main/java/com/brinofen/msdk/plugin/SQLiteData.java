/*
 * Stores device-local account records and a few current-session settings in a private SQLite
 * database. Each read or write opens the database through open, which also creates the user and
 * config tables when absent, does its query or write, and closes the database in finally, so no
 * connection is kept between calls. User rows are keyed by u_key, and the password column holds
 * pwdEncrypt output, which ties the password to the device ID and is reversed by loadUser.
 * Settings live in a type/value table read by getCurrent and written through replace, which
 * updates a matching row or inserts one. Exceptions are printed and turned into null, false or an
 * empty map.
 */
package com.brinofen.msdk.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.util.CryptoUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SQLiteData {

    /**
     * With a null context, open returns null, so reads give null or an empty map and writes give
     * false.
     */
    private Context m_ctx;

    private final String m_dbName;
    private final String m_tUser;
    private final String m_tLoginType;
    private final String m_tCfg;

    public SQLiteData(Context ctx) {
        this.m_dbName = "db_user";
        this.m_tUser = "t_user";
        this.m_tLoginType = "t_login_type";
        this.m_tCfg = "t_cfg";

        this.m_ctx = ctx;
    }

    /**
     * Builds a map of every stored user keyed by u_key. A password that cannot be decrypted, or
     * was stored under another device ID, is set to null while the rest of that user is still
     * loaded.
     */
    public Map<String, SDKUser> loadUser() {
        Map<String, SDKUser> map = new HashMap<String, SDKUser>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            // idx below walks this array in order, so each setter call must stay at the same
            // position as its column name here.
            String[] columns = new String[]{"u_key",    // 0
                    "uid",               // 1
                    "session",           // 2
                    "nickname",          // 3
                    "anonymity",         // 4
                    "username",          // 5
                    "phone",             // 6
                    "email",             // 7
                    "password"           // 8
            };

            db = this.open();
            if (db != null) {
                cursor = db.query(this.m_tUser, columns, null, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    SDKUser user;
                    String uid;
                    String ukey;
                    // On an empty table, moveToFirst leaves the cursor after the last row, so the
                    // loop body never runs and an empty map is returned.
                    while (!cursor.isAfterLast()) {
                        int idx = 0;
                        user = new SDKUser();
                        ukey = cursor.getString(cursor.getColumnIndex(columns[idx++]));
                        uid = cursor.getString(cursor.getColumnIndex(columns[idx++]));

                        user.setKey(ukey);
                        user.setUid(uid);
                        user.setSession(cursor.getString(cursor.getColumnIndex(columns[idx++])));
                        user.setNickname(cursor.getString(cursor.getColumnIndex(columns[idx++])));
                        user.setAnonymity(cursor.getString(cursor.getColumnIndex(columns[idx++])));
                        user.setUsername(cursor.getString(cursor.getColumnIndex(columns[idx++])));
                        user.setPhone(cursor.getString(cursor.getColumnIndex(columns[idx++])));
                        user.setEmail(cursor.getString(cursor.getColumnIndex(columns[idx++])));
                        user.setPassword(this.pwdDecrypt(cursor.getString(cursor.getColumnIndex(columns[idx++]))));

                        // Rows with a blank uid are left out of the result.
                        if (StringUtils.isNotBlank(user.getUid())) {
                            map.put(user.getKey(), user);
                        }

                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    /**
     * Returns true only when at least one row with this u_key was deleted; an unknown key or a
     * failure gives false.
     */
    public boolean deleteUser(String ukey) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = this.open();
            if (db != null) {
                result = db.delete(this.m_tUser, "u_key=?", new String[]{ukey}) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Writes every user field, with the password passed through pwdEncrypt, so a failed encryption
     * stores the password column as null. replace looks for an existing row by uid to decide
     * between update and insert.
     */
    public boolean updateUser(SDKUser user) {
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if (user == null) {
                return false;
            }

            ContentValues values = new ContentValues();

            values.put("u_key", user.getKey());
            values.put("uid", user.getUid());
            values.put("session", user.getSession());
            values.put("nickname", user.getNickname());
            values.put("anonymity", user.getAnonymity());
            values.put("username", user.getUsername());
            values.put("phone", user.getPhone());
            values.put("email", user.getEmail());
            values.put("password", this.pwdEncrypt(user.getPassword()));

            db = this.open();
            if (db != null) {
                result = this.replace(db, this.m_tUser, "uid", "uid=?", new String[]{user.getUid()}, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public String getCurrentUKey() {
        return this.getCurrent("current_ukey");
    }

    public boolean updateCurrentUKey(String ukey) {
        return this.updateCurrent("current_ukey", ukey);
    }

    public String getCurrentUser() {
        return this.getCurrent("current_user");
    }

    public boolean updateCurrentUser(String uid) {
        return this.updateCurrent("current_user", uid);
    }

    public String getCurrentSession() {
        return this.getCurrent("current_session");
    }

    public boolean updateCurrentSession(String session) {
        return this.updateCurrent("current_session", session);
    }

    /**
     * Returns the stored cfg_value for cfgType, or null when there is no such row, no database, or
     * an error.
     */
    public String getCurrent(String cfgType) {
        String ret = null;

        SQLiteDatabase db = null;
        Cursor cur = null;

        try {
            db = this.open();
            if (db != null) {
                cur = db.query(this.m_tCfg, new String[]{"cfg_value"}, "cfg_type=?", new String[]{cfgType}, null, null, null);
                if (cur != null && cur.getCount() > 0 && cur.getColumnCount() > 0) {
                    cur.moveToFirst();

                    ret = cur.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

            if (cur != null) {
                cur.close();
            }
        }

        return ret;
    }

    /**
     * Because replace matches on cfg_type, repeated calls overwrite the same row for that type. A
     * null value is stored as SQL NULL, which getCurrent reads back as null.
     */
    public boolean updateCurrent(String cfgType, String value) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put("cfg_value", value);
            values.put("cfg_type", cfgType);

            db = this.open();
            if (db != null) {
                result = this.replace(db, this.m_tCfg, "cfg_value", "cfg_type=?", new String[]{cfgType}, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * The CREATE TABLE IF NOT EXISTS statements run on every open, so the tables exist before the
     * first query. The caller owns the returned database and must close it.
     */
    private SQLiteDatabase open() {
        SQLiteDatabase db = null;

        if (this.m_ctx != null) {
            db = this.m_ctx.openOrCreateDatabase(this.m_dbName, Context.MODE_PRIVATE, null);
            if (db != null) {
                this.onCreate(db);
            }
        }

        return db;
    }

    /**
     * Queries for rows matching where, then updates them if any exist and inserts otherwise,
     * passing whereKey as insert's nullColumnHack. Returns true when the update changed a row or
     * the insert did not return -1.
     */
    private boolean replace(SQLiteDatabase db, String table, String whereKey, String where, String[] whereArgs, ContentValues values) {
        boolean result = false;
        Cursor cur = null;

        try {
            if ((db != null) && (values != null)) {
                cur = db.query(table, null, where, whereArgs, null, null, null);
                if (cur != null && cur.getCount() > 0) {
                    result = db.update(table, values, where, whereArgs) > 0;
                } else {
                    result = db.insert(table, whereKey, values) != -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Both tables use a TEXT primary key (u_key and cfg_type), so an insert that repeats an
     * existing key fails instead of adding a duplicate row.
     */
    private void onCreate(SQLiteDatabase db) {
        if (db != null) {
            String sql = String.format("CREATE TABLE IF NOT EXISTS ") +
                    String.format(" `%s` (`u_key` TEXT NOT NULL,`uid` TEXT NOT NULL,`session` TEXT,`nickname` TEXT,`anonymity` TEXT,`username` TEXT,`phone` TEXT,`email` TEXT,`password` TEXT, PRIMARY KEY (`u_key`));", this.m_tUser);
            db.execSQL(sql);

            sql = String.format("CREATE TABLE IF NOT EXISTS") +
                    String.format(" `%s` (`cfg_type` TEXT NOT NULL,`cfg_value` TEXT, PRIMARY KEY (`cfg_type`));", this.m_tCfg);
            db.execSQL(sql);
        }
    }

    /**
     * Puts the device ID under "d" and the password under "p" in a JSON object, encrypts its text
     * with CryptoUtils using the game ID, and returns Base64 with no line breaks; any failure
     * returns null.
     */
    private String pwdEncrypt(String password) {
        String ret = null;
        try {
            JSONObject plain = new JSONObject();
            plain.put("d", SDKEnv.getDeviceID());
            plain.put("p", password);

            byte[] encrypted = CryptoUtils.encrypt(SDKEnv.getGameID(), plain.toString());
            ret = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Undoes pwdEncrypt. "p" is returned only when "d" equals the current device ID, so text
     * stored under another device ID gives null, as do null input and any decode, decrypt or parse
     * error.
     */
    private String pwdDecrypt(String passwordEncrypt) {
        String ret = null;

        if (passwordEncrypt == null) {
            return ret;
        }

        try {
            byte[] encrypted = Base64.decode(passwordEncrypt, Base64.NO_WRAP);

            String plainText = CryptoUtils.decrypt(SDKEnv.getGameID(), encrypted);
            if (plainText != null) {
                JSONObject plain = new JSONObject(plainText);
                if (plain != null && plain.has("d") && (plain.getString("d").equals(SDKEnv.getDeviceID())) && plain.has("p")) {
                    ret = plain.getString("p");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
