/*
 * Keeps child layouts keyed by int and switches between them. show() makes the layout stored under
 * the given key visible and sets every other stored layout to GONE. put() ignores null layouts and
 * replaces any earlier layout with the same key.
 */
package com.brinofen.msdk.frame.plugin;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含的子布局管理器
 */

public class IncudeLayout
{
	protected final Map<Integer, ViewGroup>  incudeList = new HashMap<>();

	public void clear()
	{
		incudeList.clear();
	}

	public void put(int name, ViewGroup layout)
	{
		// 是否空指针(null)
		if (null == layout)
		{
			return;
		}

		// 添加
		incudeList.put(name, layout);
	}

	public ViewGroup get(int name)
	{
		return incudeList.containsKey(name) ? incudeList.get(name) : null;
	}

	public void show(int name)
	{
		// 遍历
		for (Map.Entry<Integer, ViewGroup> _entry : incudeList.entrySet())
		{
			Integer   _key = _entry.getKey();
			ViewGroup _val = _entry.getValue();

			// 是否空指针
			if (null == _key || null == _val)
			{
				continue;
			}

			// 是否为选中对象
			if (_key != name)
			{
				_val.setVisibility(View.GONE);
			}
			else
			{
				_val.setVisibility(View.VISIBLE);
			}
		}
	}
}
