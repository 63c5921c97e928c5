package com.brinofen.msdk.frame.plugin;

import java.util.HashMap;
import java.util.Map;

public class SubLayoutList
{
    // 子布局链表
	private Map<Integer, SubLayout> m_list = null;

	/**
	 * 获取
	 * @param id id
	 * @return 返回子布局
	 */
	public SubLayout get(int id)
	{
		// 有一个为空
		if (null == m_list || m_list.isEmpty())
		{
			return null;
		}
		
		return m_list.get(id);
	}

	public void put(int id, SubLayout subLayout)
	{
		// 是否为空指针
		if (null == subLayout)
		{
			return;
		}

		if (null == m_list)
		{
			m_list = new HashMap<>();
		}

		m_list.put(id, subLayout);
	}

	// 删除
	public void remove(int id)
	{
		// 是否为空指针
		if (null == m_list)
		{
			return;
		}

		m_list.remove(id);
	}

	/**
	 * 清除所有项目
	 * @param isDestory 是否销毁
	 */
	public void clear(boolean isDestory)
	{
		// 是否销毁
		if (isDestory)
		{
			// Destroys before clearing, so each layout's onDestroy runs while still listed.
			destroyList(null);
		}

		if (null != m_list)
		{
			m_list.clear();
		}

		// The map is rebuilt on the next put.
		m_list = null;
	}

	/**
	 * 销毁各个子布局
	 * @param except 除某个子布局
	 */
	public void destroyList(SubLayout except)
	{
		// 是否为空
		if (null == m_list || m_list.isEmpty())
		{
			return;
		}

		// 遍历
		for (Map.Entry<Integer, SubLayout> _entry : m_list.entrySet())
		{
			// 获取
			SubLayout subLayout = _entry.getValue();

			// 除某个子布局
			if (subLayout == except)
			{
				continue;
			}

			// 销毁布局
			subLayout.destroy();
		}
	}
}
