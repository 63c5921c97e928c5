/*
 * Recycles views using two lists. getNewView() hands out a freed view if there is one, otherwise
 * asks the NewView factory, and records the result as in use. freePool() detaches every in-use
 * view from its parent and moves it to the free list. select() passes each in-use view to
 * SelectView, with true only for the given view.
 */
package com.brinofen.msdk.frame.plugin;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图池
*/

public class ViewPool
{
	public interface NewView
	{
		View newView();
	}

	public interface SelectView
	{
		void selectView(View view, boolean isSelect);
	}

	private final List<View> mViewList = new ArrayList<>();
	private final List<View> mFreeList = new ArrayList<>();

	private NewView    mNewView    = null;
	private SelectView mSelectView = null;

	/**
	 * 设置 创建
	 * @param newView 创建对象
	*/
	public void setNewView(NewView newView)
	{
		mNewView = newView;
	}
	
	/**
	 * 设置 选择
	 * @param selectView 选择对象
	*/
	public void setSelectView(SelectView selectView)
	{
		mSelectView = selectView;
	}

	/**
	 * 选择
	 * @param view 视图
	*/
	public void select(View view)
	{
		// 是否为空
		if (null == view || null == mSelectView)
		{
			return;
		}
		
		// 查看是否有效View
		if (!mViewList.contains(view))
		{
			// Views the pool did not hand out are ignored.
			return;
		}
		
		// 遍历
		for (View _view : mViewList)
		{
			mSelectView.selectView(_view, _view == view);
		}
	}

	/**
	 * 清空视图池
	*/
	public void freePool()
	{
		// Loops over a copy because the loop removes entries from mViewList.
		List<View> list = new ArrayList<>(mViewList);
		
		for (View view : list)
		{
			// 安全删除
			ViewParent vp = view.getParent();
			
			if (null != vp && vp instanceof ViewGroup)
			{
				((ViewGroup)(view.getParent())).removeView(view);
			}

			// 移除数据
			mViewList.remove(view);
			
			mFreeList.add(view);
		}
	}

	/**
	 * 获取 新视图
	 */
	public View getNewView()
	{
		View _view;

		if (mFreeList.isEmpty())
		{
			_view = (mNewView == null) ? null : mNewView.newView();
		}
		else
		{
			_view = mFreeList.get(0);
			mFreeList.remove(_view);
		}
		
		if (null != _view)
		{
			mViewList.add(_view);
		}

		return _view;
	}
}
