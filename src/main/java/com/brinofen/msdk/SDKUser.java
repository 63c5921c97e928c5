/*
 * Holds one account's login state and profile flags, classifies account strings, and derives names
 * and a lookup key from whichever identifier is set. Identity fields are tried in a fixed order:
 * username, then phone, then email, then anonymity. getAccountName, getName and buildKey all
 * follow that order. Every Integer getter replaces null with a default, so callers never see null
 * from them. The key is built on the first getKey call and then cached, so identity setters called
 * afterwards do not change it unless setKey resets it to a value StringUtils.isBlank accepts.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.util.StringUtils;

public class SDKUser {
    
    public static final String Key_TypeUsername = "username";
    
    public static final String Key_TypePhone = "phone";
    
    public static final String Key_TypeEmail = "email";
    
    public static final String Key_TypeAnonymity = "anonymity";
    
    //类型
    public static final int LoginType_Unkonwn = 0;
    
    public static final int LoginType_Code = 1;
    
    public static final int LoginType_Pwd = 2;
    
    public static final int LoginType_Anonymity = 3;
    
    public static final int LoginType_WX = 4;
    
    public static final int LoginType_QQ = 5;
    
    //账号格式
    
    public static final int Account_ErrorLen = 0;
    
    /**
     * checkAccountType returns Account_ErrorLen (0) for a bad length and Account_BadWord (-1) for
     * a forbidden or unrecognised format; the positive values name the recognised format.
     */
    public static final int Account_BadWord = -1;
    
    public static final int Account_Username = 1;
    
    public static final int Account_Phone = 2;
    
    public static final int Account_Email = 3;
    
    //成员变量
    
    private String key;
    
    private String uid;
    
    private String session;
    
    private Integer loginType;
    
    private String nickname;
    
    private String anonymity;
    
    private Integer is_adult;
    
    private Integer is_phone;
    
    private Integer is_email;
    
    private Integer pt_vip;
    
    private Integer age;
    
    private String username;
    
    private String phone;
    
    private String email;
    
    private String password;

    //成员方法

    public String getKey() {
    	// Built and cached on first use; a key already given through setKey is returned unchanged
    	// as long as it is not blank.
    	if(StringUtils.isBlank(this.key)) {
    		this.key = this.buildKey();
    	}
		return this.key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public Integer getLoginType() {
    	// A null login type reads as LoginType_Unkonwn (0).
    	return (this.loginType == null ? LoginType_Unkonwn : this.loginType);
	}

	public void setLoginType(final Integer loginType) {
		this.loginType = loginType;
	}

	public String getUid() {
		return this.uid;
	}
	
	public void setUid(final String uid) {
		this.uid = uid;
	}

	public String getSession() {
		return this.session;
	}
	
	public void setSession(final String session) {
		this.session = session;
	}
	
	public String getNickname() {
		return this.nickname;
	}
	
	public void setNickname(final String nickname) {
		this.nickname = nickname;
	}

	public String getAnonymity() {
		return this.anonymity;
	}

	public void setAnonymity(final String anonymity) {
		this.anonymity = anonymity;
	}

	public Integer getIs_adult() {
		// An unset flag reads as 0; is_phone, is_email and pt_vip use the same default.
		return (this.is_adult == null ? 0 : this.is_adult);
	}
	
	public void setIs_adult(final Integer is_adult) {
		this.is_adult = is_adult;
	}
	
	public Integer getIs_phone() {
		return (this.is_phone == null ? 0 : this.is_phone);
	}
	
	public void setIs_phone(final Integer is_phone) {
		this.is_phone = is_phone;
	}
	
	public Integer getIs_email() {
		return (this.is_email == null ? 0 : this.is_email);
	}
	
	public void setIs_email(final Integer is_email) {
		this.is_email = is_email;
	}
	
	public Integer getPt_vip() {
		return (this.pt_vip == null ? 0 : this.pt_vip);
	}
	
	public void setPt_vip(final Integer pt_vip) {
		this.pt_vip = pt_vip;
	}
	
	public Integer getAge() {
		// An unset age reads as -1, which keeps it apart from a real age of 0.
		return (this.age == null ? -1 : this.age);
	}
	
	public void setAge(final Integer age) {
		this.age = age;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public void setEmail(final String email) {
		this.email = email;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setPassword(final String password) {
		this.password = password;
	}
	
	/**
	 * 判断账号格式类型
	 * 
	 * @param account 账号
	 * @return 账号格式
	 */
	public static int checkAccountType(final String account) {
		// Starts as BadWord, so a string of valid length that contains '|' or '#', or matches no
		// format, stays -1.
		int accountType = Account_BadWord;
		// Null, or a length outside 6 to 80 inclusive, gives Account_ErrorLen; e.g. 'abc12' (5
		// characters) returns 0 before any format test.
		if (account != null && account.length() >= 6 && account.length() <= 80) {
			if(!account.contains("|") && !account.contains("#")) {
				// Numeric is tested first, so an all-digit string is classed as a phone even if
				// the username test would also accept it.
				if(StringUtils.isNumeric(account)) {
					accountType = Account_Phone;
				} else if(StringUtils.isEmail(account)) {
					accountType = Account_Email;
				} else if(StringUtils.isUsername(account)) {
					accountType = Account_Username;
				}
			}
		} else {
			accountType = Account_ErrorLen;
		}
		return accountType;
	}
	
	/**
	 * 获取账号名
	 * 
	 * @return
	 */
	public String getAccountName() {
		String name = null;
		// Falls through username, phone and email; anonymity is returned even when blank, so the
		// result can be null.
		if(StringUtils.isNotBlank(this.username)) {
			name = this.username;
		} else if(StringUtils.isNotBlank(this.phone)) {
			name = this.phone;
		} else if(StringUtils.isNotBlank(this.email)) {
			name = this.email;
		} else {
			name = this.anonymity;
		}
		return name;
	}
	
	/**
	 * 获取显示名称, 优先昵称
	 * 
	 * @return
	 */
	public String getName() {
		// A non-blank nickname wins; otherwise the account name chosen by getAccountName is shown.
		return StringUtils.isNotBlank(this.nickname) ? this.nickname : this.getAccountName();
	}
	
	/**
	 * 构造Key值
	 * 
	 * @return
	 */
	private String buildKey() {
		String key = null;
		// Example: with a blank username and phone '5550100', the key is 'phone:5550100'.
		if (StringUtils.isNotBlank(this.username)) {
			key = String.format("%s:%s", Key_TypeUsername, this.username);
		} else if (StringUtils.isNotBlank(this.phone)) {
			key = String.format("%s:%s", Key_TypePhone, this.phone);
		} else if (StringUtils.isNotBlank(this.email)) {
			key = String.format("%s:%s", Key_TypeEmail, this.email);
		} else if (StringUtils.isNotBlank(this.anonymity)) {
			key = String.format("%s:%s", Key_TypeAnonymity, this.anonymity);
		} else {
			// Last resort when every identity field is blank; String.format renders a null uid as
			// 'uid:null'.
			key = String.format("uid:%s", this.uid);
		}
		return key;
	}
}
