/*
 * Base class for the SDK's overlay windows, each showing one inflated layout on the activity's
 * content view. setShow runs create, which asks the subclass onCreate to build m_layout (typically
 * through setLayout) and attaches it. setHide detaches and drops the layout, so a non-null
 * m_layout is what marks a window as created. The static m_showList keeps shown windows in show
 * order, and m_gotoShow maps a window to the one to open when it hides; both are shared by all
 * windows. Calls made off the main thread are reposted to the activity's UI thread.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.brinofen.msdk.frame.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SDKFrameBasic {

    /**
     * Holds shown windows with the most recently shown last. A window appears at most once because
     * it is removed before being re-added.
     */
    private static final List<SDKFrameBasic> m_showList   = new ArrayList<SDKFrameBasic>();
    /**
     * Maps a shown window to the window that should open when it is hidden.
     */
    private static final Map<SDKFrameBasic, SDKFrameBasic> m_gotoShow = new HashMap<>();
    protected Activity m_activity;

    protected View m_layout;
    private boolean m_isVertical;
    public void initialize(Activity activity) {
        m_activity = activity;
    }

    public boolean isVertical() {
        return m_isVertical;
    }

    public boolean isShowing() {
        // True only while the layout is attached. A created layout that was detached by other code
        // reads as not showing.
        return null != m_layout && null != m_layout.getParent();
    }

    public View getParentView() {
        ViewParent vparent = null != m_layout ? m_layout.getParent() : null;
        // The parent can be a ViewParent that is not a View, such as the window root, and that
        // case yields null.
        return null != vparent && (vparent instanceof View) ? (View)vparent : null;
    }

    public boolean setShow(SDKFrameBasic hideCallback) {
        boolean result = setShow();
        if(result) {
            // Any earlier follow-up is dropped first, so calling with null clears it. The map
            // changes only when setShow reports success.
            m_gotoShow.remove(this);
            if (null != hideCallback) {
                m_gotoShow.put(this, hideCallback);
            }
        }
        return result;
    }

    public boolean setShow()
    {
        // The result stays true when the window is already created or when creation is posted to
        // the UI thread. Only a failed create on the main thread returns false.
        boolean result = true;
        try {
            if (null == m_layout) {
                Looper myLooper = Looper.myLooper();
                Looper mainLooper = Looper.getMainLooper();
                if (myLooper == mainLooper) {
                    if (!create()) {
                        result = false;
                    } else {
                        // Moving the window to the end keeps the list in show order.
                        m_showList.remove(this);
                        m_showList.add(this);
                        onShow();
                    }
                } else if (null != m_activity) {
                    final SDKFrameBasic basic = this;
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (create()) {
                                m_showList.remove(basic);
                                m_showList.add(basic);
                                onShow();
                            }
                        }
                    });
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean setHide() {
        boolean result = false;
        try {
            if(null != m_layout) {
                // Returns true whenever a layout existed, even when the hide is posted and runs
                // later.
                result = true;
                m_showList.remove(this);
                Looper myLooper  = Looper.myLooper();
                Looper mainLooper = Looper.getMainLooper();
                if (myLooper == mainLooper) {
                    ScreenUtil.hideView(m_layout);
                    m_layout = null;
                    hideCallback();
                    onHide();
                } else if( null != m_activity) {
                    m_activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScreenUtil.hideView(m_layout);
                            m_layout = null;
                            hideCallback();
                            onHide();
                        }
                    });
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected View setLayout(int resource) {
        View result = null;
        // Nothing is inflated without an activity or with a resource id of 0 or less. Repeated
        // calls return the layout inflated the first time.
        if(null != m_activity && resource > 0) {
            if(null == m_layout) {
                m_layout = ScreenUtil.inflate(m_activity, resource, null, false);
                if (null != m_layout) {
                    m_layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            result = m_layout;
        }
        return result;
    }

    protected boolean onCreate() {
        return false;
    }
    protected void onShow() {};
    protected void onHide() {};
    protected void onOrientation(boolean isVertical) {};
    // 切换屏
    protected void onOrientation(int screen) {};

    protected void onConfigurationChanged(Configuration newConfig) {
        // onOrientation fires only when orientation actually flips, e.g. portrait to landscape,
        // not on every configuration change.
        boolean isVertical = ScreenUtil.isVertical(newConfig);
        if(m_isVertical != isVertical) {
            m_isVertical = isVertical;
            onOrientation(m_isVertical);
        }
    }

    private boolean create() {
        boolean result = false;
        if(null != m_activity) {
            // The orientation is recorded at creation, so later configuration changes are compared
            // against it.
            m_isVertical = ScreenUtil.isVertical();
            boolean onCreate = false;
            try {
                onCreate = onCreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Creation fails if onCreate returns false, throws, or leaves m_layout null. setHide
            // then drops any layout that was already inflated.
            if(onCreate && null != m_layout) {
                ScreenUtil.addContentView(m_layout);
                result = true;
            }else {
                setHide();
            }
        }
        return result;
    }

    private void hideCallback(){
        SDKFrameBasic show = m_gotoShow.get(this);
        if(null != show) {
            // The follow-up window is shown with the plain setShow, so it gets no follow-up of its
            // own, and the entry is removed once used.
            show.setShow();
            m_gotoShow.remove(this);
        }
    }

    public static void recoveryShowList() {
        // A listed window that the game took off the screen (e.g. by setContentView) still holds its
        // layout, so that layout is put back as it was: one copy, same views and state.
        List<SDKFrameBasic> list = new ArrayList<SDKFrameBasic>(m_showList);
        for (SDKFrameBasic show : list) {
            // Windows still attached to a parent are left alone; only detached ones are re-added.
            if (null != show && null == show.getParentView()) {
                SDKFrameBasic frame = m_gotoShow.get(show);
                if (null == show) {
                    show.setShow(frame);
                } else {
                    ScreenUtil.addContentView(show.m_layout);
                }
            }
        }
    }

    public static void allHideList() {
        // Follow-ups are cleared first so that hiding one window does not open another. The list
        // is copied because setHide removes entries while the loop runs.
        m_gotoShow.clear();
        List<SDKFrameBasic> list = new ArrayList<SDKFrameBasic>(m_showList);
        for (SDKFrameBasic frame : list) {
            if (null != frame) {
                frame.setHide();
            }
        }
    }

    public static void onOrientations(int screen) {
        // The list is copied so a window that shows or hides during its handler does not disturb
        // the loop.
        List<SDKFrameBasic> list = new ArrayList<SDKFrameBasic>(m_showList);
        for (SDKFrameBasic show : list) {
            if (null != show) {
                show.onOrientation(screen);
            }
        }
    }

    public static void onConfigurationChangeds(Configuration newConfig) {
        List<SDKFrameBasic> list = new ArrayList<SDKFrameBasic>(m_showList);
        for (SDKFrameBasic show : list) {
            if(null != show) {
                show.onConfigurationChanged(newConfig);
            }
        }
    }
}
