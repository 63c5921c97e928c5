/*
 * Shows a busy indicator while HTTP requests run. instantiate registers one HttpUtils.IEvent whose
 * start callback shows the frame unless the hint-state frame is visible, and whose finish callback
 * hides it. While the frame is shown, a Timer fires every 60 ms and posts a message to a Handler,
 * and each message turns the state image by 22 degrees. Hiding cancels the timer and its task and
 * drops the handler and the view; uninstantiate also removes the HTTP listener.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.util.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SDKFrameDoing extends SDKFrameBasic {

    private static SDKFrameDoing m_instance;

    private Timer m_timer;
    private TimerTask m_timerTask;
    private Handler m_handler;
    private ImageView m_stateImage;

    /**
     * Removed from HttpUtils only in uninstantiate; hiding the frame leaves it registered, so
     * later requests show the frame again.
     */
    private HttpUtils.IEvent m_HttpListener;

    public static SDKFrameDoing getInstance() {
        return m_instance;
    }

    public static void show() {
        if (m_instance != null) {
            m_instance.setShow();
        }
    }

    public static void hide() {
        if (m_instance != null) {
            m_instance.setHide();
        }
    }

    public static boolean isShow() {
        if (m_instance != null) {
            return m_instance.isShowing();
        }

        return false;
    }

    public static void instantiate(Activity activity) {
        if (m_instance == null) {
            m_instance = new SDKFrameDoing();
        }

        m_instance.initialize(activity);

        // Runs after initialize; the null check in createHttpListener stops repeated instantiate
        // calls from adding the listener twice.
        m_instance.createHttpListener();
    }

    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();

            HttpUtils.delListener(m_instance.m_HttpListener);
        }

        m_instance = null;
    }

    private void createHttpListener() {
        if (m_HttpListener == null) {
            m_HttpListener = new HttpUtils.IEvent() {
                @Override
                public void onStart() {
                    // The busy indicator stays hidden while the hint-state frame is up; onFinish
                    // hides it either way.
                    if (!SDKFrameHintSate.isShow()) {
                        SDKFrameDoing.show();
                    }
                }

                @Override
                public void onFinish() {
                    SDKFrameDoing.hide();
                }
            };

            HttpUtils.addListener(m_HttpListener);
        }
    }

    @Override
    protected boolean onCreate() {
        View view = setLayout(R.layout.ui_sdk_frame_doing);
        if (view == null) {
            return false;
        }

        m_stateImage = view.findViewById(R.id.imageView_state);

        return true;
    }

    @Override
    protected void onShow() {
        stateing(false);
    }

    @Override
    protected void onHide() {
        stateing(true);

        m_stateImage = null;
    }

    /**
     * close true stops the animation and releases the timer, task and handler; close false resets
     * the image to 0 degrees and starts turning it.
     */
    @SuppressWarnings("deprecation")
    private void stateing(boolean close) {

        if (close) {
            if (m_timer != null) {
                m_timer.cancel();
            }
            if (m_timerTask != null) {
                m_timerTask.cancel();
            }

            // All three are set to null so the next show builds a new Timer and TimerTask; in
            // Java, a cancelled Timer or TimerTask cannot be scheduled again.
            m_timer = null;
            m_timerTask = null;
            m_handler = null;
            return;
        }

        if (m_stateImage != null) {
            m_stateImage.setRotation(0);
        }

        if (m_handler == null) {
            // A Handler built with no arguments binds to the looper of the thread that runs
            // onShow, so the view is turned there and not on the Timer thread.
            m_handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0x1) {
                        if (m_stateImage != null) {
                            // At 22 degrees every 60 ms, the image turns about 367 degrees a
                            // second.
                            m_stateImage.setRotation(m_stateImage.getRotation()+22);
                        }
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
                    message.what = 0x1;

                    // Read once: onHide may clear m_handler on the main thread between a check
                    // and the send.
                    Handler handler = m_handler;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }
            };
        }

        if (m_timer == null) {
            m_timer = new Timer();
        }

        // A delay of 0 fires at once, then repeats every 60 ms until stateing(true) cancels it.
        m_timer.schedule(m_timerTask, 0, 60);
    }
}
