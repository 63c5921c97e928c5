/*
 * Holds one game-server entry from the server lists as plain getters and setters. The fields are
 * boxed, so sid and state stay null when an entry leaves them out.
 */
package com.brinofen.msdk;

/**
 * A game server as the server lists give it. state: 0 normal, 1 hot, 2 new, other maintenance.
 */
public class SDKServer {
	private Integer sid;
	private String sname;
	private Integer state;
	/**
	 * Kept as the text received; nothing here parses it.
	 */
	private String opentime;
	private String channel;

	public Integer getSid() {
		return sid;
	}
	public void setSid(Integer sid) {
		this.sid = sid;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public String getOpentime() {
		return opentime;
	}
	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
}
