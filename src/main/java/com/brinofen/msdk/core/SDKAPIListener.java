/*
 * Keeps a static list of ISDKResult listeners and fans each SDK result out to them. Every
 * broadcast method copies the list, calls the matching callback on each listener in registration
 * order, and removes any listener whose callback returns true. A listener therefore stays for
 * further results only by returning false. Callers such as APILogin register with put before
 * starting a request and use listening to tell whether an earlier request is still waiting.
 */
package com.brinofen.msdk.core;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.SDKGameInfo;
import com.brinofen.msdk.SDKPlayUser;
import com.brinofen.msdk.SDKServer;
import com.brinofen.msdk.SDKUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SDKAPIListener
{
	// 结果回调
	private final static List<ISDKResult> m_resultList = new ArrayList<ISDKResult>();
	public static void clear()
	{
		// This drops every listener, including one whose request is still pending, so that
		// listener will not hear its result.
		m_resultList.clear();
	}
	public static void put(ISDKResult listener)
	{
		// A null or already registered listener is ignored, so binding the same object before
		// every request is harmless.
		if (listener != null && !m_resultList.contains(listener))
			m_resultList.add(listener);
	}
	public static boolean listening(ISDKResult listener)
	{
		// A null listener gives false without asking the list.
		return listener != null && m_resultList.contains(listener);
	}
	public static void	del(ISDKResult listener)
	{
		// Removes the first equal entry; an absent or null listener leaves the list unchanged.
		m_resultList.remove(listener);
	}

	// 广播方法
	public static void onCheckLogin(int code, String msg, SDKUser user)
	{
		// The copy lets a callback call put or del while this loop runs without a
		// ConcurrentModificationException. A listener added during the broadcast does not hear
		// this result. One deleted by an earlier callback is still called from the copy, and
		// removing it afterwards does nothing.
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			// remove(Object) is the overload chosen here, since listener is an ISDKResult and not
			// an index.
			if (listener.onCheckLogin(code, msg, user))
				m_resultList.remove(listener);
		}
	}
	public static void onLogin(int code, String msg, SDKUser user)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onLogin(code, msg, user))
				m_resultList.remove(listener);
		}
	}
	public static void onNumberCode(String type, int code, String msg)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onNumberCode(type, code, msg))
				m_resultList.remove(listener);
		}
	}
	public static void onBindNumberCode(String type, String object, int code, String msg)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onBindNumberCode(type, object, code, msg))
				m_resultList.remove(listener);
		}
	}
	public static void onImageCode(String type, int code, String msg, byte[] retImage)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			// Every listener receives the same byte array, so one that changes it alters the image
			// the later listeners see.
			if (listener.onImageCode(type, code, msg, retImage))
				m_resultList.remove(listener);
		}
	}
	public static void onGameInfo(int code, String msg, SDKGameInfo gameInfo)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onGameInfo(code, msg, gameInfo))
				m_resultList.remove(listener);
		}
	}
	/**
	 * The map reference itself is handed to each listener in turn, so changes one listener makes
	 * are visible to the next.
	 */
	public static void onRecentServer(int code, String msg, Map<Integer, SDKServer> resultList)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onRecentServer(code, msg, resultList))
				m_resultList.remove(listener);
		}
	}
	public static void onRecommendServer(int code, String msg, Map<Integer, SDKServer> serverList)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onRecommendServer(code, msg, serverList))
				m_resultList.remove(listener);
		}
	}
	public static void onServerGroupList(int code, String msg, Map<Integer, String> groupList)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onServerGroupList(code, msg, groupList))
				m_resultList.remove(listener);
		}
	}
	public static void onServerList(int code, String msg, Map<Integer, SDKServer> serverList)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onServerList(code, msg, serverList))
				m_resultList.remove(listener);
		}
	}
	public static void onEnterGame(int code, String msg, SDKPlayUser user)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onEnterGame(code, msg, user))
				m_resultList.remove(listener);
		}
	}
	public static void onInstallGame(int code, String msg, SDKPlayUser user)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onInstallGame(code, msg, user))
				m_resultList.remove(listener);
		}
	}
	public static void onBindIdCard(int code, String msg)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onBindIdCard(code, msg))
				m_resultList.remove(listener);
		}
	}
	public static void onBindPhone(int code, String msg, boolean rebind)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onBindPhone(code, msg, rebind))
				m_resultList.remove(listener);
		}
	}
	/**
	 * setSwitch and discount pass through unchanged, so a null discount reaches every listener as
	 * null.
	 */
	public static void onPaySwitch(int code, String msg, Set<String> setSwitch,Integer discount)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onPaySwitch(code, msg, setSwitch,discount))
				m_resultList.remove(listener);
		}
	}
	public static void onWechatPay(int code, String msg, String prepayId)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onWechatPay(code, msg, prepayId))
				m_resultList.remove(listener);
		}
	}
	public static void onWechatH5Pay(int code, String msg, String mweb_url, String referer)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onWechatH5Pay(code, msg, mweb_url, referer))
				m_resultList.remove(listener);
		}
	}
	/**
	 * As in every broadcast here, a listener that returns false stays registered and receives
	 * later results of every kind.
	 */
	public static void onAlipayWapDirect(int code, String msg, String from, String referer)
	{
		List<ISDKResult> list = new ArrayList<ISDKResult>(m_resultList);
		for (ISDKResult listener : list)
		{
			if (listener.onAlipayWapDirect(code, msg, from, referer))
				m_resultList.remove(listener);
		}
	}
}
