/*
 * Shows a full-screen notice built from the ui_sdk_dialog_game_limit layout. openDialog decides
 * whether the relogin hint is shown and wraps the logout choice in one listener. build inflates
 * the layout, fills in the title, the message and an optional usable amount, and wires both the
 * confirm button and the back key to that listener. The dialog is created on
 * SDKCore.getActivity(), so an activity must be available before openDialog is called.
 */
package com.brinofen.msdk.frame;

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
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.utils.SDKUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;

public class SDKDialogLimit extends Dialog {

    private OnClickListener yesButtonClickListener;
    /**
     * Holds the same listener as the confirm button, so the back key runs the same action,
     * reported as BUTTON_NEGATIVE instead of BUTTON_POSITIVE.
     */
    private OnClickListener backPressedListener;

    public SDKDialogLimit(Context context) {
        super(context, R.style.SDK_AlertDialog);
    }

    @Override
    public void onBackPressed() {
        // The base call dismisses the dialog because it is left cancelable, and the listener then
        // runs. With logout set, pressing back therefore logs out just like confirm does.
        super.onBackPressed();
        if (backPressedListener != null) {
            backPressedListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public static void openDialog(String msg, Integer usable, boolean logout) {
        // The relogin hint shows only when logout is requested and a current user exists with a
        // negative age. For example, age -1 with logout true shows it, while age 20 does not.
        boolean relogin = false;
        if(logout) {
            SDKUser user   = SDKCore.getCurrUser();
            if (null != user && user.getAge() < 0) {
                relogin = true;
            }
        }
        Dialog dialog = build(SDKCore.getActivity(), msg, usable, relogin, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (logout) {
                    SDKFrame.Logout();
                }
            }
        });

        if (null != dialog) {
            dialog.show();
        }
    }

    private static SDKDialogLimit build(Context context, String msg, Integer usable, boolean relogin, OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ui_sdk_dialog_game_limit,
                null);
        if (layout == null) {
            // A null result makes openDialog show nothing.
            return null;
        }

        final SDKDialogLimit limit = new SDKDialogLimit(context);

        TextView tv_title   = layout.findViewById(R.id.tv_title);
        TextViewUtil.setText(tv_title, context.getString(R.string.frame_recharge_limit_titel));
        TextView tv_msg     = layout.findViewById(R.id.tv_msg);
        TextViewUtil.setText(tv_msg, msg);
        View g_usable       = layout.findViewById(R.id.g_usable);
        if(null != g_usable) {
            // The usable group shows only when an amount is passed; null hides it and leaves
            // tv_usable unset.
            g_usable.setVisibility(null != usable ? View.VISIBLE : View.GONE);
        }
        if(null != usable) {
            TextViewUtil.setText((TextView) layout.findViewById(R.id.tv_usable), SDKUtil.divideDownToString(usable, 100, 2));
        }
        View g_relogin      = layout.findViewById(R.id.g_relogin);
        if(null != g_relogin) {
            g_relogin.setVisibility(relogin ? View.VISIBLE : View.GONE);
        }
        // Touches outside are ignored, so only the confirm button or the back key closes the
        // dialog.
        limit.setCanceledOnTouchOutside(false);
        limit.yesButtonClickListener = listener;
        limit.backPressedListener = listener;
        limit.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = limit.getWindow();
        if (window != null) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // set button
        Button butYes = layout.findViewById(R.id.button_yes);
        if (butYes != null) {
            String yesButtonText = context.getString(R.string.confirm);
            if (yesButtonText != null) {
                butYes.setText(yesButtonText);
                butYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != limit.yesButtonClickListener) {
                            limit.yesButtonClickListener.onClick(
                                    limit, DialogInterface.BUTTON_POSITIVE);
                        }
                        // The listener runs before the dismiss, so a logout started here begins
                        // while the dialog is still up.
                        limit.dismiss();
                    }
                });
            } else {
                butYes.setVisibility(View.GONE);
            }
        }

        limit.setContentView(layout);
        return limit;
    }
}
