/*
 * Builds a full-screen alert dialog from the ui_sdk_alert_dialog layout, with a title, a message
 * and up to two buttons. The Builder collects texts and click listeners; its int overloads resolve
 * string resources through its context. create() inflates the layout and wires each button and the
 * back key. show() creates and displays the dialog in one call. Touches outside the dialog do not
 * dismiss it.
 */
package com.brinofen.msdk.frame.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.utils.TextViewUtil;

public class SDKAlertDialog extends Dialog
{
	public SDKAlertDialog(Context context)
	{
		super(context, R.style.SDK_AlertDialog);
	}

	// 点击返回键时的回调
	private DialogInterface.OnClickListener backPressedListener;

	/**
	 * The listener given here is called when the back key is pressed. create() fills it with the
	 * negative listener, or with the positive one if no negative listener was set.
	 */
	public void setBackPressedListener(DialogInterface.OnClickListener listener)
	{
		backPressedListener = listener;
	}

	@Override
	public void onBackPressed()
	{
		// The base dialog handles the back key first, so the listener runs after that handling. It
		// always receives BUTTON_NEGATIVE, even when create() passed in the positive listener.
		super.onBackPressed();

		if (null != backPressedListener)
		{
			backPressedListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
	}

	public static class Builder
	{
		private final Context context;

		private String title;
		private String message;
		private String yesButtonText;
		private String noButtonText;
		private DialogInterface.OnClickListener yesButtonClickListener;
		private DialogInterface.OnClickListener noButtonClickListener;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setTitle(int title)
		{
			return setTitle(this.context.getString(title));
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setMessage(int message)
		{
			return setMessage(this.context.getString(message));
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int yesTextId, DialogInterface.OnClickListener listener)
		{
			return setPositiveButton(this.context.getString(yesTextId), listener);
		}

		public Builder setPositiveButton(String yesText, DialogInterface.OnClickListener listener)
		{
			this.yesButtonText = yesText;
			this.yesButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int noTextId, DialogInterface.OnClickListener listener)
		{
			return setNegativeButton(this.context.getString(noTextId), listener);
		}

		public Builder setNegativeButton(String noText, DialogInterface.OnClickListener listener)
		{
			this.noButtonText = noText;
			this.noButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns null when the context is null or inflating gives no view. Otherwise each button
		 * is shown only if its text was set, and a shown button calls its listener and then
		 * dismisses the dialog.
		 */
		public SDKAlertDialog create()
		{
			if (null != context)
			{
				LayoutInflater inflater = (LayoutInflater)this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.ui_sdk_alert_dialog, null);

				if (null != layout)
				{
					final SDKAlertDialog dialog = new SDKAlertDialog(context);
					// 设置点击屏幕Dialog不消失
					dialog.setCanceledOnTouchOutside(false);

					// 监听
					if (null != noButtonClickListener)
					{
						// If neither listener was set, the back key runs no callback.
						dialog.setBackPressedListener(noButtonClickListener);
					}
					else
					{
						dialog.setBackPressedListener(yesButtonClickListener);
					}

					//真正的内容
					dialog.setContentView(layout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					// 去除状态栏
					Window window = dialog.getWindow();
					if (null != window)
					{
						// FLAG_FULLSCREEN hides the status bar while the dialog is shown.
						window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}


					// title
					TextView titleTV = layout.findViewById(R.id.textView_Title);
					TextViewUtil.setText(titleTV, this.title);

					// message
					TextView messageTV = layout.findViewById(R.id.textView_Message);
					TextViewUtil.setText(messageTV, this.message);

					// 确定/是
					Button yesButton = layout.findViewById(R.id.button_yes);
					if (null != yesButton)
					{
						// A null text hides the button entirely, so its listener is never
						// reachable from the button. A set text with a null listener still gives a
						// button that only dismisses the dialog.
						if (null != this.yesButtonText)
						{
							yesButton.setText(this.yesButtonText);
							yesButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (null != yesButtonClickListener)
									{
										yesButtonClickListener.onClick(dialog,
												DialogInterface.BUTTON_POSITIVE);
									}

									// dismiss() runs after the listener, so the listener still
									// sees the dialog open.
									dialog.dismiss();
								}
							});
						}
						else
						{
							yesButton.setVisibility(View.GONE);
						}
					}

					// 取消/否
					Button noButton = layout.findViewById(R.id.button_no);
					if (null != noButton)
					{
						if (null != this.noButtonText)
						{
							noButton.setText(this.noButtonText);
							noButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (null != noButtonClickListener)
									{
										noButtonClickListener.onClick(dialog,
												DialogInterface.BUTTON_NEGATIVE);
									}

									dialog.dismiss();
								}
							});
						}
						else
						{
							noButton.setVisibility(View.GONE);
						}
					}

					dialog.setContentView(layout);

					return dialog;
				}
			}

			return null;
		}

		/**
		 * 显示
		 */
		public SDKAlertDialog show()
		{
			// Returns null, and shows nothing, when create() fails.
			SDKAlertDialog dialog = create();
			if (null != dialog)
			{
				dialog.show();
			}

			return dialog;
		}
	}
}
