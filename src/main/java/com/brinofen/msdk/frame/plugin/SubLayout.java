/*
 * Base for a sub-layout that a subclass builds in onCreate(). create() stores the activity and
 * parent group, then runs onCreate(), which must fill m_layout, usually through setLayout(). On
 * success the view is added to the parent. If onCreate() returns false or leaves m_layout null,
 * destroy() runs onDestroy(), hides the view, clears the fields, and create() returns false. The
 * base onCreate() always returns false.
 */
package com.brinofen.msdk.frame.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.brinofen.msdk.frame.utils.ScreenUtil;

public class SubLayout
{
	protected Activity  m_activity  = null;
	protected View      m_layout    = null;
	protected ViewGroup m_rootGroup = null;

	/**
	 * 获取子布局
	 * @return 子布局
	 */
	public View getLayout()
	{
		return m_layout;
	}

	/**
	 * 设置布局
	 * @param resource 资源文件
	 * @return 得不到资源文件的ID，则返回空指针（null）
	*/
	protected View setLayout(int resource)
	{
		// 是否存在
		if (null == m_activity || resource <= 0)
		{
			return null;
		}

		// 不存在的话，则创建
		if (null == m_layout)
		{
			// Inflates only once; later calls return the first view.
			m_layout = ScreenUtil.inflate(m_activity, resource, m_rootGroup, false);
		}
		
		return m_layout;
	}

	public boolean create(Activity activity, ViewGroup rootGroup)
	{
		// 是否存在
		if (null == activity)
		{
			return false;
		}

		m_activity = activity;
		m_rootGroup = rootGroup;

		// 初始化各个变量
		if (!onCreate() || null == m_layout)
		{
			// 销毁数据
			destroy();

			return false;
		}

		m_rootGroup = null;

		if (null != rootGroup)
		{
			// 添加到父布局中去..
			rootGroup.addView(m_layout);
		}

		return true;
	}

	public void destroy()
	{
		// 销毁回调
		onDestroy();

		// 隐藏资源
		if (null != m_layout)
		{
			ScreenUtil.hideView(m_layout);
		}
		
		// 清除数据
		m_activity  = null;
		m_layout    = null;
		m_rootGroup = null;
	}

	/**
	 * 初始化，一定要初始化m_layout变量
	 * @return 返回是否初始化成功
	 */
	@SuppressWarnings("static-method")
	public boolean onCreate()
	{
		return false;
	}

	@SuppressWarnings("static-method")
	public void onDestroy()
	{
		
	}

}
