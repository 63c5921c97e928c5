/*
 * Shows a singleton hint frame with the current user's name, a fixed logging-in text and a
 * spinning state icon. The static show, hide and isShow calls do nothing, or return false, until
 * instantiate has created the instance and bound it to an Activity. onShow closes the doing frame,
 * starts the spin and fills both texts; onHide stops the spin and drops the view references. The
 * spin runs on a Timer thread that posts messages to a Handler, and the Handler turns the icon on
 * the thread that called onShow.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SDKFrameHintSate extends SDKFrameBasic {

    private ImageView m_stateImage = null;
    private TextView m_nameText = null;

    private TextView m_stateText = null;


    /**
     * Single shared frame. It is null before instantiate and after uninstantiate, and every static
     * helper checks it before use.
     */
    private static SDKFrameHintSate m_instance = null;
    /**
     * Timer, task and handler exist only while the frame shows. stateing(true) cancels and nulls
     * all three, so the next show builds new ones; a cancelled Timer rejects any further schedule
     * call.
     */
    private Timer m_timer = null;
    private TimerTask m_timerTask = null;
    private Handler m_handler = null;

    public static SDKFrameHintSate getInstance() {
        return m_instance;
    }

    public static void show() {
        if (m_instance != null)
            m_instance.setShow();
    }

    public static void hide() {
        if (m_instance != null)
            m_instance.setHide();
    }

    public static boolean isShow() {
        return m_instance != null && m_instance.isShowing();
    }

    /**
     * Reuses an existing instance but always re-runs initialize, so a second call with another
     * Activity rebinds the same frame.
     */
    public static void instantiate(Activity ac) {
        if (m_instance == null) {
            m_instance = new SDKFrameHintSate();
        }
        m_instance.initialize(ac);
    }

    /**
     * Hides first, then drops the reference; after this, show and hide are no-ops and isShow
     * returns false.
     */
    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }
        m_instance = null;
    }

    // ----------------------------------------------------------------------------------------- Base

    @Override
    protected boolean onCreate() {
        View root = setLayout(R.layout.ui_sdk_frame_hint_state);
        if (root == null)
            return false;

        m_stateImage = root.findViewById(R.id.imageView_state);
        m_nameText = root.findViewById(R.id.textView_name);
        m_stateText = root.findViewById(R.id.textView_doing);
        return true;
    }

    @Override
    protected void onShow() {
        try {
            // The doing frame is closed first so it does not stay up under this hint.
            if (SDKFrameDoing.isShow())
                SDKFrameDoing.hide();

            stateing(false);
            // With no current user, or a user without a name, the name field shows empty text
            // instead of null.
            if (m_nameText != null && m_stateText != null) {
                SDKUser user = SDKCore.getCurrUser();
                String name = user != null ? user.getName() : null;
                m_nameText.setText(StringUtils.nullToEmpty(name));
                m_stateText.setText("登录中...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHide() {
        stateing(true);

        // Views are released only after stateing(true) has stopped the ticks. A message still
        // queued then finds m_stateImage null and skips the turn.
        m_stateImage = null;
        m_nameText = null;
        m_stateText = null;
    }

    // --------------------------------------------------------------------------------------- stateing
    private void stateing(boolean isHide) {
        if (isHide) {
            if (m_timer != null)
                m_timer.cancel();
            if (m_timerTask != null)
                m_timerTask.cancel();
            m_timer = null;
            m_timerTask = null;
            m_handler = null;
        } else {

            if (m_handler == null) {
                // Created lazily by the no-argument constructor, so it posts to the queue of the
                // thread running onShow, and setRotation runs there rather than on the Timer
                // thread.
                m_handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {// 旋转状态图标
                            if (m_stateImage != null)
                                m_stateImage.setRotation(m_stateImage.getRotation() + 22);
                        }
                        super.handleMessage(msg);
                    }
                };
            }

            if (m_timerTask == null) {
                m_timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        // Read once: onHide may clear m_handler on the main thread meanwhile.
                        Handler handler = m_handler;
                        if (handler != null) handler.sendMessage(message);
                    }
                };
            }

            if (m_timer == null)
                m_timer = new Timer();

            // A delay of 0 starts the spin at once; the task then repeats every 60 ms on the
            // Timer's own thread.
            m_timer.schedule(m_timerTask, 0, 60);
        }
    }
}
