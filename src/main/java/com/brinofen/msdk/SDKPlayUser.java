/*
 * Carries a player's account details and, for standalone games, server and play data, through
 * plain getters and setters. The account getters never return null: the is_adult, is_phone,
 * is_email and pt_vip flags read as 0 when unset, and age and duration read as -1, which the field
 * comments define as not provided. The standalone fields sid, channel, serverHost and playData are
 * returned as stored and may be null.
 */
package com.brinofen.msdk;

public class SDKPlayUser
{
	private String uid; 
	private String nickname;
	private Integer is_adult;
	private Integer is_phone;
	private Integer is_email;
	private Integer pt_vip;
	private Integer age;// 年龄，-1表示未提供该信息
	private Integer duration;// 未成年游戏时间,单位：分钟，-1表示未提供该信息
	
	// 单机游戏数据
	private Integer sid;
	private String channel;
	private String serverHost;
	private String playData;
	
	//region 
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Integer getIs_adult() {
		// Null becomes 0 before return, so a caller can unbox the result without a null check.
		return is_adult == null ?0: is_adult;
	}
	public void setIs_adult(Integer is_adult) {
		this.is_adult = is_adult;
	}
	public Integer getIs_phone() {
		return is_phone == null ? 0 : is_phone;
	}
	public void setIs_phone(Integer is_phone) {
		this.is_phone = is_phone;
	}
	public Integer getIs_email() {
		return is_email == null ?0: is_email;
	}
	public void setIs_email(Integer is_email) {
		this.is_email = is_email;
	}
	public Integer getPt_vip() {
		return pt_vip == null ?0: pt_vip;
	}
	public void setPt_vip(Integer pt_vip) {
		this.pt_vip = pt_vip;
	}
	public Integer getAge() {
		return age == null ?-1: age;
	}
	public void setAge(Integer age) {
		this.age = age;
	}
	public Integer getDuration() {
		return duration == null ? -1: duration;
	}
	public void setDuration(Integer duration) {
		this.duration = duration;
	}
	//endregion

	// region 单机游戏数据

	public Integer getSid() {
		// Unlike the account getters, this applies no default, so unboxing a null sid throws
		// NullPointerException.
		return sid;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getPlayData() {
		return playData;
	}

	public void setPlayData(String playData) {
		this.playData = playData;
	}



	// endregion
	
}
