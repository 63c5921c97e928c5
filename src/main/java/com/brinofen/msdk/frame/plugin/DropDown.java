package com.brinofen.msdk.frame.plugin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.utils.ScreenUtil;

import java.util.List;

/**
 * 下拉框
*/

public class DropDown<T>
{
	/**
	 * A value of -1 means unset. onMeasure applies a size limit only when it is greater than 0.
	 */
	private Activity     mActivity   = null;
	private int          mMaxHeight  = -1;
	private int          mMinHeight  = -1;
	private int          mMaxWidth   = -1;
	private OnSelected   mOnSelected = null;
	private OnDismiss    mOnDismiss  = null;
	private OnGetView    mOnGetView  = null;
	private OnUpdateView<T> mOnUpdateView  = null;

	// 视图组件
	private PopupWindow   mWindow       = null;
	private RelativeLayout mLayout      = null;
	private ListView      mListView   = null;
	private ArrayAdapter<T> mListAdapter = null;

	public interface OnSelected
	{
		void onSelected(View view, int position, Object item);
	}

	public interface OnDismiss
	{
		void onDismiss();
	}

	public interface OnGetView
	{
		View onGetView(LayoutInflater inflater, ViewGroup parent);
	}

	public interface OnUpdateView<T>
	{
		void onUpdateView(ArrayAdapter<T> adapter, View itemView, T item, int position);
	}

	/**
	 * 构造函数
	 * @param mainActivity 主活动类
	 */
	public DropDown(Activity mainActivity)
	{
		// 构造对象
		build(mainActivity);
	}

	/**
	 * 设置事件 回调
	 * @param _on OnSelected
	 */
	public void setOnSelected(OnSelected _on)
	{
		mOnSelected = _on;
	}

	public void setOnDismiss(OnDismiss _on)
	{
		mOnDismiss = _on;
	}

	public void setOnGetView(OnGetView _on)
	{
		mOnGetView = _on;
	}

	public void setOnUpdateView(OnUpdateView<T> _on)
	{
		mOnUpdateView = _on;
	}

	/**
	 * 设置 最大高度
	 * @param maxHeight 最大高度值 (单位:像素)
	 */
	public void setMaxHeight(int maxHeight)
	{
		mMaxHeight = maxHeight;
	}

	/**
	 * 设置 最大宽度
	 * @param maxWidth 最大宽度值 (单位:像素)
	 */
	public void setMaxWidth(int maxWidth)
	{
		mMaxWidth = maxWidth;
	}

	/**
	 * 设置 最小高度
	 * @param minHeight 最小高度 (单位:像素)
	 */
	public void setMinHeight(int minHeight)
	{
		mMinHeight = minHeight;
	}

	/**
	 * 设置 窗体宽度
	 * @param width 窗体宽度
	 */
	public void setWidth(int width)
	{
		// 是否存在
		if (null == mWindow)
		{
			return;
		}

		// 设置窗体
		mWindow.setWidth(width);
	}

	/**
	 * 检测 窗体是否显示
	 * @return true = 正在显示; false = 未显示
	 */
	public boolean isShowing()
	{
		if (null == mWindow)
		{
			return false;
		}
		
		return mWindow.isShowing();
	}

	/**
	 * 下拉框 “显示”
	 * @param anchor 对齐位置的参照View
	 * @param x 在 View 左下角的点为原点 x 轴方向的偏移 <br>负数为左偏，正数为右偏
	 * @param y 在 。。。。。。。。。。 y 轴方向的偏移 <br>负数为下偏，正数为上偏
	 */
	public void showAsDropDown(View anchor, int x, int y)
	{
		// 是否存在
		if (null == mWindow || null == anchor)
		{
			return;
		}

		// 显示
		mWindow.showAsDropDown(anchor, x, y);
	}

	/**
	 * 下拉框 “显示”
	 * @param anchor 对齐位置的参照View
	 * @param x 在 View 左下角的点为原点 x 轴方向的偏移 <br>负数为左偏，正数为右偏
	 * @param y 在 。。。。。。。。。。 y 轴方向的偏移 <br>负数为下偏，正数为上偏
	 * @param spread_out 允许撑开
	 */
	public void showAsDropDown(View anchor, int x, int y, boolean spread_out)
	{
		// 是否存在
		if (null == mWindow || null == anchor)
		{
			return;
		}

		// 显示
		showAsDropDown(anchor, x, y);

		// 允许撑开
		if (spread_out)
		{
			// 设置最大高度
			int screen_height_max = ScreenUtil.getParentResidueHead(anchor);
			setMaxHeight(screen_height_max);
		}
	}

	/**
	 * 设置 列表适配器
	 * @param list 列表数据
	 * @return List的适配器
	 */
	public ArrayAdapter setAdapter(List<T> list)
	{
		return setAdapter(0, 0, list);
	}

	/**
	 * 设置 列表适配器
	 * @param resource Layout资源
	 * @param textViewResourceId Layout里的TextView的id
	 * @param list 列表数据
	 * @return List的适配器
	*/
	public ArrayAdapter setAdapter(int resource, int textViewResourceId, List<T> list)
	{
		// 是否存在
		if (null == list || null == mListView)
		{
			return null;
		}

		// 数据适配器
		mListAdapter = new ArrayAdapter<T>(mActivity, resource, textViewResourceId, list)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled row skips creation but still goes through OnUpdateView, so every row
				// is refreshed for its current position.
				View view = convertView;

				// 没有可复用的视图时才创建. Without OnGetView, ArrayAdapter's getView binds every row,
				// recycled or new, to its item.
				if (null == view || null == mOnGetView)
				{
					// Without OnGetView, ArrayAdapter builds the row from the resource ids passed
					// to setAdapter.
					if (null == mOnGetView)
					{
						view = super.getView(position, convertView, parent);
					}
					else
					{
						// 获取Inflater
						LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

						view = mOnGetView.onGetView(inflater, parent);
					}
				}

				if (null != view && null != mOnUpdateView)
				{
					mOnUpdateView.onUpdateView(this, view, getItem(position), position);
				}

				return view;
			}
		};

		// 设置 ListView 数据适配器
		mListView.setAdapter(mListAdapter);

		return mListAdapter;
	}

	/**
	 * 构建下拉框
	 * @param mainActivity 主活动类
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void  build(Activity mainActivity)
	{
		// 是否为空
		if (null == mainActivity)
		{
			return;
		}

		// build runs once from the constructor. With a null activity every view stays null, and
		// later calls return early.
		mActivity = mainActivity;

		// 第一次------（父布局内的）针对内部元素row的Layout----放在PopupWindow上
		if (null == mLayout)
		{
			mLayout = new RelativeLayout(mainActivity);
			mLayout.setBackgroundResource(R.color.sdk_background_frame);
			mLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		
		// 第二次------列表布局ListView----（父布局内的）
		if (null == mListView)
		{
			mListView = new ListView(mainActivity)
			{
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
				{
					// Limits are applied maximum first, then minimum, so the minimum height wins
					// when it exceeds the maximum.
					if (mMaxWidth > 0)
					{
						// 计算实际值
						widthMeasureSpec = getMeasureValueMax(widthMeasureSpec, mMaxWidth);
					}

					if (mMaxHeight > 0)
					{
						// 计算实际值
						heightMeasureSpec = getMeasureValueMax(heightMeasureSpec, mMaxHeight);  
					}

					if (mMinHeight > 0)
					{
						// 计算实际值
						heightMeasureSpec = getMeasureValueMin(heightMeasureSpec, mMinHeight);
					}

					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			};

			mListView.setDivider(new ColorDrawable(ContextCompat.getColor(mainActivity, R.color.sdk_background_frame)));
			// 是ListView--每一项--分割线（背景色）厚度
			mListView.setDividerHeight(1);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The 1 px margins let the layout's frame colour show around the list as a border, the
			// same colour as the dividers.
			lp.leftMargin = 1;
			lp.rightMargin = 1;
			lp.topMargin = 1;
			lp.bottomMargin = 1;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mListView.setLayoutParams(lp);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override  
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the current adapter. The window closes after the
					// callback whether or not a listener is set.
					if (null != mOnSelected)
					{
						mOnSelected.onSelected(view, position, mListAdapter.getItem(position));
					}

					// 关闭窗体
					mWindow.dismiss();
				}
			});

			mLayout.addView(mListView);
		}

		// 第三次------PopupWindow----这才是你真正的下拉框
		if (null == mWindow)
		{
			// Focusable, so the popup takes touches and the back key until it is dismissed.
			mWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable lets PopupWindow close on outside touches and the back key on
			// older platform versions.
			mWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mainActivity, R.color.sdk_transparent)));
			mWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					if (null != mOnDismiss)
					{
						mOnDismiss.onDismiss();
					}
				}
			});
		}
	}

	/**
	 * 在测量时，获取实际值
	 * @param measureSpec 测量限值
	 * @param value 最大值
	 * @return 返回实值
	 */
	private int getMeasureValueMax(int measureSpec, int value)
	{
		// 非法参数
		if (value <= 0)
		{
			return measureSpec;
		}

		// 模式
		int mode = View.MeasureSpec.getMode(measureSpec);
		// 大小
		int size = View.MeasureSpec.getSize(measureSpec);

		// Every mode is clamped the same way and keeps its mode. For example, AT_MOST 800 with a
		// maximum of 500 becomes AT_MOST 500.
		if (mode == View.MeasureSpec.EXACTLY && size > value)
		{
			size = value;
		}
		if (mode == View.MeasureSpec.UNSPECIFIED && size > value)
		{
			size = value;
		}
		if (mode == View.MeasureSpec.AT_MOST && size > value)
		{
			size = value;
		}

		// 更新
		measureSpec = View.MeasureSpec.makeMeasureSpec(size, mode);

		// 返回实值
		return measureSpec;
	}

	/**
	 * 在测量时，获取实际值
	 * @param measureSpec 测量限值
	 * @param value 最小值
	 * @return 返回实值
	 */
	private int getMeasureValueMin(int measureSpec, int value)
	{
		// 非法参数
		if (value <= 0)
		{
			return measureSpec;
		}

		// 模式
		int mode = View.MeasureSpec.getMode(measureSpec);
		// 大小
		int size = View.MeasureSpec.getSize(measureSpec);

		// Raises the size while keeping the mode. For example, AT_MOST 100 with a minimum of 200
		// becomes AT_MOST 200.
		if (mode == View.MeasureSpec.EXACTLY && size < value)
		{
			size = value;
		}
		if (mode == View.MeasureSpec.UNSPECIFIED && size < value)
		{
			size = value;
		}
		if (mode == View.MeasureSpec.AT_MOST && size < value)
		{
			size = value;
		}

		// 更新
		measureSpec = View.MeasureSpec.makeMeasureSpec(size, mode);

		// 返回实值
		return measureSpec;
	}
}
