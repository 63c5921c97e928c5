/*
 * Runs a per-second countdown on a view. time() can disable the view, saves its current text,
 * shows the remaining seconds followed by a suffix, and posts a tick on this handler every 1000
 * ms. Each tick takes 1000 ms off the remaining milliseconds and redraws the text. When the count
 * reaches zero, the saved text and enabled state are restored and a message with what 1 is sent to
 * this handler. cancel() restores the view at once.
 */
package com.brinofen.msdk.frame.plugin;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

/**
 * 视图计时器
 */

public class CountDownView extends Handler
{
	private       int      mDuration;
	private       View     mView;
	private       String   mViewText;
	private       String   mViewTextOld;
	private       boolean  mEnabled;

	private Runnable mRunnable;

	private final int     mDelayMillis = 1000;
	private final Handler mThis        = this;

	public CountDownView(@NonNull View view)
	{
		super();

		mView = view;
	}

	public int getDuration()
	{
		return mDuration;
	}

	public void cancel()
	{
		restoreView();

		mEnabled = false;
		// A tick already posted still runs, but it finds the duration at zero and does nothing.
		mDuration = 0;
		mViewTextOld = null;
	}

	public void time(int duration, String viewText, final boolean viewEnabled)
	{
		mDuration = duration;

		if (mView == null)
			return;

		if (mDuration <= 0)
			return;

		mViewText = viewText;
		mEnabled = viewEnabled;

		if (mRunnable == null)
		{
			mRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (mDuration > 0)
						{
							// Example: 3500 ms first shows 3. Ticks then leave 2500 (shows 2),
							// 1500 (1) and 500 (0). The fourth tick drops 500 straight to 0 and
							// restores the view.
							mDuration = (mDuration > 1000) ? (mDuration - 1000) : 0;
							showText();

							if (mDuration > 0)
							{
								postDelayed(this, mDelayMillis);
							}
							else
							{
								restoreView();

								Message msg = new Message();
								msg.what = 1;
								mThis.sendMessage(msg);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
		}

		if (viewEnabled)
			mView.setEnabled(false);

		mViewTextOld = null;
		if (mView != null && mViewText != null)
		{
			CharSequence oldCS = ((TextView)mView).getText();
			if (oldCS != null)
				mViewTextOld = oldCS.toString();
		}

		showText();
		// A tick still pending from an earlier time() or cancel() is dropped, so one countdown runs.
		removeCallbacks(mRunnable);
        postDelayed(mRunnable, mDelayMillis);
	}

	private void showText()
	{
		if (mViewText == null)
			return;

		if (mView instanceof TextView)
		{
			((TextView)mView).setText(String.format("%d%s", mDuration / 1000, mViewText));
		}
	}

	private void restoreView()
	{
		if (mViewTextOld != null && mView != null)
		{
			((TextView)mView).setText(mViewTextOld);
		}
		if (mEnabled && mView != null)
		{
			mView.setEnabled(true);
		}
	}
}
