/*
 * Runs a draggable floating ball with a pop-out menu, held as one static instance that instantiate
 * creates once and re-initializes, and that show, hide and uninstantiate forward to. When the ball
 * is shown and idle, HandlerMove slides it to its nearest screen edge. When that slide ends,
 * HandlerDraw pushes the ball half off-screen and rotates it, and then HandlerAction swaps the
 * icon images and fades the ball. Each stage starts the next with a what=1 message, and
 * cancelHandler stops the chain and restores rotation and alpha. Tapping the ball toggles the menu
 * group, which sits beside the ball and follows it while it is dragged.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKGameInfo;
import com.brinofen.msdk.SDKPlatType;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.frame.listener.TouchMoveListener;
import com.brinofen.msdk.frame.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 悬浮窗口
 */
public class SDKFrameFloating extends SDKFrameBasic {
    /**
     * Null until instantiate runs and again after uninstantiate; while it is null, show and hide
     * do nothing.
     */
    private static SDKFrameFloating m_instance = null;
    public static SDKFrameFloating getInstance() {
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

    /**
     * Keeps an existing instance instead of replacing it, but calls initialize with the given
     * activity on every call.
     */
    public static void instantiate(Activity activity) {
        if (m_instance == null) {
            m_instance = new SDKFrameFloating();
        }
        m_instance.initialize(activity);

    }

    /**
     * Hides before dropping the reference, so the hide path, including onHide's handler
     * cancellation, runs on the live instance.
     */
    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }
        m_instance = null;
    }

    private ViewGroup m_floatingGroup;      // 悬浮按钮
    private ViewGroup m_buttonGroup;        // 菜单按钮
    private ImageView m_floatingIcon;       // 悬浮图标

    /**
     * mMoveDelay and mDrawDelay are passed as the wait before the first step of the edge slide and
     * of the embed slide. mActionDelay is the wait before the first icon swap. Later steps follow
     * the intervals set inside each handler.
     */
    private static final int mMoveDelay = 800;          // 移动动画时间
    private static final int mDrawDelay = 800;          // 嵌入动画时间
    private static final int mActionDelay = 1000;       // 动画开始延迟

    /**
     * Each handler is created lazily on first use and nulled in onHide, so every show builds fresh
     * ones. cancelHandler skips any that are null.
     */
    private HandlerMove m_FloatingMove;
    private HandlerDraw m_FloatingDraw;
    private HandlerAction m_FloatingAction;

    /**
     * 悬浮窗界面加载
     */
    @Override
    protected boolean onCreate() {
        // If no layout could be set, this returns false before any view is looked up. The lookups
        // then go through m_layout, not through the returned view.
        View layout = setLayout(R.layout.ui_sdk_frame_floating);
        if (layout == null) return  false;
        m_floatingGroup = m_layout.findViewById(R.id.group_floating);
        m_buttonGroup = m_layout.findViewById(R.id.group_event);

        m_floatingIcon = m_layout.findViewById(R.id.imageView_floating);
        if (m_floatingIcon != null)
            m_floatingIcon.setImageResource(SDKPlatType.getFloatingIcon(m_activity, true));

        bindListener();
        return true;
    }
    @Override
    protected void onShow() {
        // autoMove runs before the menu is hidden, so it sees the menu's visibility as the layout
        // was inflated. If the menu is visible at that point, no slide starts.
        autoMove();
        showGroup(false);
    }

    @Override
    protected void onHide() {
        // The handlers are cancelled before their fields are nulled. A tick still in the queue
        // then finds a cancelled state, and the draw handler's null check on m_FloatingDraw keeps
        // it from starting the icon animation.
        cancelHandler();
        m_floatingGroup = null;
        m_floatingIcon = null;
        m_buttonGroup = null;
        m_FloatingMove = null;
        m_FloatingDraw = null;
        m_FloatingAction = null;
    }

    /**
     * 屏幕方向变化时调用. 事件 onOrientation
     * @param isVertical true 垂直，false 水平
     */
    @Override
    protected void onOrientation(boolean isVertical) {
        // Runs the hide path and then the show path, so the old handlers are cancelled and dropped
        // before onShow calls autoMove again.
        setHide();
        setShow();
    }

    /**
     * 显示按钮组
     *
     * @param show true-显示按钮组 false-显示小球
     */
    private void showGroup(boolean show) {
        // Hiding only changes visibility. Showing also moves both groups so that the menu fits on
        // screen to the right of the ball.
        if (m_buttonGroup == null) return;

        if (!show) {
            m_buttonGroup.setVisibility(View.GONE);
        } else {
            m_buttonGroup.setVisibility(View.VISIBLE);

            int gHeight = ScreenUtil.getHeight(m_buttonGroup);
            int gWidth = ScreenUtil.getWidth(m_buttonGroup);
            int height = m_floatingGroup.getHeight();
            int left = m_floatingGroup.getLeft();
            int top = m_floatingGroup.getTop();
            int right = m_floatingGroup.getRight();
            int bottom = m_floatingGroup.getBottom();
            int screenWidth = m_layout.getWidth();    // 屏幕宽度
            int screenHeight = m_layout.getHeight();    // 屏幕高度

            // Example: with a 100 px tall ball and a 120 px tall menu centred on it, the menu
            // hangs (120 - 100) / 2 = 10 px below the ball, so the usable height shrinks by 10.
            if (gHeight > height) {
                // 按钮组比悬浮按钮高时，为超出部分预留底部空间
                screenHeight = screenHeight - (gHeight - height) / 2;
            }

            // 按钮位置调整
            if (right + gWidth > screenWidth
                    || bottom > screenHeight) {

                // 悬浮按钮位置调整
                if (right + gWidth > screenWidth) {
                    // 靠于屏幕右侧
                    left = screenWidth - gWidth - m_floatingGroup.getWidth();
                } else if (left < 0) {
                    // 靠于屏幕左侧
                    left = 0;
                }
                if (bottom > screenHeight) {
                    // 靠于屏幕底部
                    top = screenHeight - height;
                } else if (top < 0) {
                    // 靠于屏幕顶部
                    top = 0;
                }

                ScreenUtil.setPosition(m_floatingGroup, left, top);
            }

            // The menu goes directly right of the ball, centred on it vertically. Example: on a
            // 1080 x 1920 layout, take a 100 x 100 ball at (980, 500) and a 300 x 120 menu. Since
            // 1080 + 300 > 1080, the ball moves to left 1080 - 300 - 100 = 680 and keeps top 500.
            // The menu then lands at (780, 490).
            ScreenUtil.setPosition(m_buttonGroup,
                    m_floatingGroup.getWidth() + left,
                    (height - gHeight) / 2 + top);
        }
    }

    /**
     * 绑定按钮可操作
     */
    private void bindListener() {
        if (m_floatingGroup != null) {
            // 悬浮图标监听
            TouchMoveListener floatingTouch = new TouchMoveListener();
            // floatingRecovery pulls a partly off-screen ball back inside and cancels every
            // animation. When it had to move the ball, this returns false, so a half-embedded ball
            // is put back on screen instead of being dragged.
            floatingTouch.setOnCanMove(new TouchMoveListener.OnCanMove() {
                @Override
                public boolean onCanMove() {
                    // 需要回到屏幕内时，禁止拖动
                    return !floatingRecovery();
                }
            });
            floatingTouch.setOnMove(new TouchMoveListener.OnMove() {
                @Override
                public void onMove(int left, int top) {
                    // Uses the same offsets as showGroup, so an open menu stays to the right of
                    // the ball and centred on it during a drag. Nothing happens while the menu is
                    // hidden.
                    if (m_buttonGroup.getVisibility() == View.VISIBLE) {
                        // 有按钮时，按钮跟随移动
                        ScreenUtil.setPosition(m_buttonGroup,
                                m_floatingGroup.getWidth() + left,
                                (m_floatingGroup.getHeight() - m_buttonGroup.getHeight()) / 2 + top);
                    }
                }
            });
            // When a drag ends, the slide to the edge restarts, unless the menu is open, in which
            // case autoMove returns at once.
            floatingTouch.setOnMoveed(new TouchMoveListener.OnMoveed() {
                @Override
                public void onMoveed() {
                    autoMove();
                }
            });
            floatingTouch.setOnCheck(new TouchMoveListener.OnCheck() {
                @Override
                public void onCheck() {
                    onCheckFloating();
                }
            });
            // Reports the layout size to the listener, or 0 x 0 once m_layout is null.
            floatingTouch.setOnLayoutSize(new TouchMoveListener.OnLayoutSize() {
                @Override
                public int getWidth() {
                    return m_layout != null ? m_layout.getWidth() : 0;
                }
                @Override
                public int getHeight() {
                    return m_layout != null ? m_layout.getHeight() : 0;
                }
            });
            m_floatingGroup.setOnTouchListener(floatingTouch);
        }

        // Each menu button opens a web page built by SDKCore.getWebUrl from "Static" and its own
        // name; the cancel button logs out instead. Each button is shown only when
        // SDKCore.haveFloating enables its FloatingShow entry.
        ImageView buttonAccount = m_buttonGroup.findViewById(R.id.imageView_account);
        buttonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "account", true));
            }
        });
        buttonAccount.setVisibility(SDKCore.haveFloating(SDKGameInfo.FloatingShow.account) ? View.VISIBLE : View.GONE);


        ImageView buttonGifts = m_buttonGroup.findViewById(R.id.imageView_gifts);
        buttonGifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "gifts", true));
            }
        });
        buttonGifts.setVisibility(SDKCore.haveFloating(SDKGameInfo.FloatingShow.gifts) ? View.VISIBLE : View.GONE);

        ImageView buttonService = m_buttonGroup.findViewById(R.id.imageView_service);
        buttonService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "service", true));
            }
        });
        buttonService.setVisibility(SDKCore.haveFloating(SDKGameInfo.FloatingShow.service) ? View.VISIBLE : View.GONE);


        ImageView buttonCancel = m_buttonGroup.findViewById(R.id.imageView_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 注销
                SDKFrame.Logout();
            }
        });
        buttonCancel.setVisibility(SDKCore.haveFloating(SDKGameInfo.FloatingShow.cancel) ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏部分，返回屏幕中
     * @return true 已移回屏幕内，false 无需移动
     */
    private boolean floatingRecovery() {
        // Checks top, bottom, left and then right, each against the position the previous fix
        // left, so a ball past a corner is fixed on both axes. Example: a 100 px wide ball
        // embedded at left -50 is moved to left 0 and true is returned.
        int screenWidth = m_layout.getWidth();    // 屏幕宽度
        int screenHeight = m_layout.getHeight();    // 屏幕高度
        boolean recovery = false;
        // 顶部回到屏幕内
        if (m_floatingGroup.getTop() < 0) {
            recovery = true;
            ScreenUtil.setPosition(m_floatingGroup, m_floatingGroup.getLeft(), 0);
        }
        // 底部回到屏幕内
        if (m_floatingGroup.getBottom() > screenHeight) {
            recovery = true;
            ScreenUtil.setPosition(m_floatingGroup,
                    m_floatingGroup.getLeft(),
                    screenHeight - m_floatingGroup.getHeight());
        }
        // 左边回到屏幕内
        if (m_floatingGroup.getLeft() < 0) {
            recovery = true;
            ScreenUtil.setPosition(m_floatingGroup, 0, m_floatingGroup.getTop());
        }
        // 右边回到屏幕内
        if (m_floatingGroup.getRight() > screenWidth) {
            recovery = true;
            ScreenUtil.setPosition(m_floatingGroup,
                    screenWidth - m_floatingGroup.getWidth(),
                    m_floatingGroup.getTop());
        }
        // Runs even when nothing moved, so any touch that asks onCanMove also stops pending slides
        // and the icon animation, and restores rotation and alpha.
        cancelHandler();

        return recovery;
    }

    /**
     * 取消延迟事件
     */
    private void cancelHandler() {
        // Each cancel clears its handler's view but does not remove posted runnables. Those
        // runnables still run, find the cancelled state and stop changing the view.
        if (m_FloatingMove != null) {
            m_FloatingMove.cancel();
        }
        if (m_FloatingDraw != null) {
            m_FloatingDraw.cancel();
        }
        if (m_FloatingAction != null) {
            m_FloatingAction.cancel();
        }
    }

    /**
     * 点击悬浮灵动事件
     */
    private void onCheckFloating() {
        // Opening the menu first stops every animation, so the ball does not slide or fade while
        // the menu is placed beside it. Closing the menu restarts the slide-to-edge chain.
        if (m_buttonGroup.getVisibility() == View.VISIBLE) {
            // 隐藏菜单，显示小图标
            showGroup(false);
            // 开始自动恢复
            autoMove();
        } else {
            // 取消动画
            cancelHandler();
            // 显示菜单
            showGroup(true);
        }
    }

    /**
     * 开始自动移动
     * 1. 先移动到边缘
     * 2. 再自动移动到隐藏
     * 3. 隐藏后，自动播放动画
     */
    private void autoMove() {
        // 活动按钮图正显示，不自动移动
        if (m_buttonGroup.getVisibility() == View.VISIBLE) return;

        // If the ball is already within 5 px of an edge, autoDraw starts the embed slide directly
        // and the edge slide is skipped.
        if (autoDraw()) {
            return;
        }

        // Built once per show. When the slide completes, it calls autoDraw, which embeds the ball
        // at the edge it has just reached.
        if (m_FloatingMove == null) {
            m_FloatingMove = new HandlerMove() {
                @Override
                public void handleMessage(Message msg) {
                    // A cancelled move still delivers what=1; it must not embed the ball.
                    if (msg.what == 1 && !isCancel()) {
                        autoDraw();
                    }
                    super.handleMessage(msg);
                }
            };
        }

        int centreX = m_floatingGroup.getLeft() + m_floatingGroup.getWidth() / 2;
        int centreY = m_floatingGroup.getTop() + m_floatingGroup.getHeight() / 2;

        int screenWidth = m_layout.getWidth();    // 屏幕宽度
        int screenHeight = m_layout.getHeight();    // 屏幕高度

        // halfHeight is a quarter of the height. Top or bottom is chosen only when the ball's
        // centre lies in that quarter and is closer to that edge than to either side; otherwise
        // the nearer side wins, with a tie going left. Example: on 1080 x 1920, a 100 x 100 ball
        // at (500, 100) has centre (550, 150). Since 150 <= 480, 550 > 150 and 150 < 530, the ball
        // slides to top 0.
        int halfWidth = screenWidth / 2;
        int halfHeight = screenHeight / 4;
        int lx = centreX;
        int rx = screenWidth - centreX;
        int ty = centreY;
        int by = screenHeight - centreY;

        // 上下左右，谁离边缘最近，就贴近那个边缘
        if (centreY <= halfHeight && lx > ty && ty < rx) {
            // 上方
            // top，贴顶部
            m_FloatingMove.doMove(m_floatingGroup, m_floatingGroup.getLeft(), 0, mMoveDelay);
        } else if (centreY >= screenHeight - halfHeight && lx > by && by < rx) {
            // 下方
            // bottom，贴底部
            m_FloatingMove.doMove(m_floatingGroup, m_floatingGroup.getLeft(), screenHeight - m_floatingGroup.getHeight(), mMoveDelay);
        } else if (centreX <= halfWidth) {
            // 左边
            // left，贴左侧
            m_FloatingMove.doMove(m_floatingGroup, 0, m_floatingGroup.getTop(), mMoveDelay);
        } else {
            // 右边
            // right, 贴右侧
            m_FloatingMove.doMove(m_floatingGroup, screenWidth - m_floatingGroup.getWidth(), m_floatingGroup.getTop(), mMoveDelay);
        }
    }

    /**
     * 嵌入状态下的动画
     * @return true-有嵌入动画
     */
    private boolean autoDraw() {
        if (m_layout == null) return false;
        int screenWidth = m_layout.getWidth();    // 屏幕宽度
        int screenHeight = m_layout.getHeight();    // 屏幕高度

        // Returns false while m_layout is null. The completion handler starts the icon animation
        // only if m_FloatingDraw still exists and is not cancelled, which stops messages still
        // queued after a touch or onHide.
        if (m_FloatingDraw == null) {
            m_FloatingDraw = new HandlerDraw() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1
                            && m_FloatingDraw != null
                            && !m_FloatingDraw.isCancel()) {
                        // 启动按钮图标动画
                        floatingAction();
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return m_FloatingDraw.autoDraw(m_floatingGroup, screenWidth, screenHeight, mDrawDelay);
    }

    /**
     * 悬浮按钮动作
     */
    private void floatingAction() {
        // When the icon animation completes, it only writes a log entry; nothing else is chained
        // after it.
        if (m_FloatingAction == null) {
            m_FloatingAction = new HandlerAction() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        SDKLog.w("ok", "ok");
                    }
                    super.handleMessage(msg);
                }
            };
        }

        // The images are swapped in list order, so the icon ends on the second entry, the same
        // image onCreate sets. HandlerAction.cancel also restores the last entry.
        List<Integer> resList = new ArrayList<>();
        if (resList.isEmpty()) {
            resList.add(SDKPlatType.getFloatingIcon(m_activity, false));
            resList.add(SDKPlatType.getFloatingIcon(m_activity, true));
        }

        m_FloatingAction.begin(m_floatingGroup, m_floatingIcon, resList, mActionDelay);
    }

    /**
     * 移动事件处理
     */
    private static class HandlerMove extends Handler {
        /**
         * Lets the Runnable in beginMove send its completion message to this handler, so a
         * subclass's handleMessage receives what=1.
         */
        private final Handler mThis;
        private View mView;
        private int mStepX;
        private int mStepY;
        private int mLeft;
        private int mTop;
        private final int mDelayMillis = 50;      // 移动间隔时间
        private HandlerMove() {
            mThis = this;
        }

        /**
         * 移动某View到指定位置
         *
         * @param view View
         * @param left Left位置
         * @param top Top位置
         */
        public void doMove(View view, int left, int top) {
            doMove(view, left, top, mDelayMillis);
        }

        /**
         * 移动某View到指定位置
         *
         * @param view View
         * @param left Left位置
         * @param top Top位置
         * @param speedMillis 开始移动前的延迟
         */
        public void doMove(View view, int left, int top, int speedMillis) {
            // A null view keeps the previous target and steps and starts nothing.
            if (view != null) {
                this.mView = view;

                this.mLeft = left;
                this.mTop = top;

                int distanceX = left - this.mView.getLeft();
                int distanceY = top - this.mView.getTop();

                // Each axis moves 23 px per tick toward its target. An axis with zero distance
                // gets -23, but on the first tick its remaining 0 px is within one step, so it
                // snaps to the target and its step is cleared. Example: moving from left 100 to
                // left 0 gives 77, 54, 31, 8 and then 0.
                int step = 23;

                this.mStepX = distanceX > 0 ? step : -step;
                this.mStepY = distanceY > 0 ? step : -step;

                if (this.mStepX != 0 || this.mStepY != 0) {
                    this.beginMove(speedMillis);
                }
            }
        }

        public boolean isCancel() {
            return this.mView == null;
        }

        /**
         * 取消移动事件
         * @return true 曾经有移动动画，false 无动画
         */
        public boolean cancel() {
            // Reports whether a step was still pending. The queued runnable's next run finds no
            // view and ends through the completion path.
            boolean isRun = this.mStepX != 0 || this.mStepY != 0;
            this.mView = null;
            this.mStepX = 0;
            this.mStepY = 0;
            return isRun;
        }

        private void beginMove(int speedMillis) {
            // The first step waits speedMillis; every later step waits the fixed 50 ms.
            if (speedMillis <= 0) speedMillis = mDelayMillis;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop repeats only while a step remains and
                        // ScreenUtil.inParentViewRange accepts the view. Otherwise it ends with a
                        // single what=1 message to this handler, so a slide that carries the view
                        // past that range stops at the first tick where the check fails.
                        if (runMove()) {
                            if (mStepX != 0 || mStepY != 0) {
                                postDelayed(this, mDelayMillis);    // 每隔一段时间，移动一段屏幕
                                return;
                            }
                        }

                        Message message = new Message();
                        message.what = 1;
                        mThis.sendMessage(message);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            postDelayed(runnable, speedMillis);
        }

        /**
         * Moves one step on each axis and snaps an axis to its target once the remainder is no
         * more than one step. Returns false when there is no view.
         */
        private boolean runMove() {
            boolean inPosition = false;
            if (mView != null) {
                int x = mView.getLeft();
                int y = mView.getTop();
                if (mStepX != 0) {
                    // 每次移动一段距离
                    if (Math.abs(this.mLeft - x) > Math.abs(mStepX)) {
                        x += mStepX;
                    } else {
                        x = this.mLeft;
                        this.mStepX = 0;
                    }
                }
                if (this.mStepY != 0) {
                    // 每次移动一段距离
                    if (Math.abs(this.mTop - y) > Math.abs(mStepY)) {
                        y += mStepY;
                    } else {
                        y = this.mTop;
                        this.mStepY = 0;
                    }
                }

                ScreenUtil.setPosition(mView, x, y);    // 移动一段屏幕距离
                if (ScreenUtil.inParentViewRange(mView))
                    inPosition = true;      // 仍在父布局范围内
            }
            return inPosition;
        }
    }

    /**
     * 嵌入屏幕边缘的动画处理
     */
    private static class HandlerDraw extends Handler {
        /**
         * A view counts as at an edge when it is within this many pixels of it.
         */
        private static final int mEdgeMargin = 5;     // 边缘判定余量

        private static final int mDefaultMoveDelay = 800;

        private final Handler mThis;

        private View mView;                // 动画view

        private int mRotation;

        private HandlerMove mHandlerMove;

        private HandlerDraw() {
            mThis = this;
        }

        /**
         * 自动嵌入屏幕边界
         *
         * @param view View
         * @param screenWidth 屏幕宽度
         * @param screenHeight 屏幕高度
         * @param speedMillis 开始移动前的延迟
         */
        public boolean autoDraw(View view, int screenWidth, int screenHeight, int speedMillis) {
            // Returns false and moves nothing if the view is null, either screen size is not
            // positive, or the view is not within the margin of any edge.
            boolean isDraw = false;
            if (view != null
                    && screenHeight > 0
                    && screenWidth > 0) {
                if (speedMillis <= 0)
                    speedMillis = mDefaultMoveDelay;

                int height = view.getHeight();
                int width = view.getWidth();
                int left = view.getLeft();
                int top = view.getTop();
                int right = view.getRight();
                int bottom = view.getBottom();

                int rotation = 0;

                // Edges are tested in the order left, top, right, bottom, so a ball in a corner
                // embeds at the earlier edge. Each case targets half the view past that edge,
                // keeps the other coordinate and picks a rotation. Example: a 100 px wide ball at
                // left 2 targets left -50 with rotation 45.
                if (left < mEdgeMargin) {
                    rotation = 45;
                    left = 0 - width / 2;
                } else if (top < mEdgeMargin) {
                    rotation = 135;
                    top = 0 - height / 2;
                } else if (right > screenWidth - mEdgeMargin) {
                    rotation = 315;
                    left = screenWidth - width / 2;
                } else if (bottom > screenHeight - mEdgeMargin) {
                    rotation = -45;
                    top = screenHeight - height / 2;
                }

                this.mRotation = rotation;

                // Only a matched edge stores the view, so isCancel turns false only when an embed
                // slide actually starts.
                if (this.mRotation != 0) {
                    this.mView = view;

                    if (mHandlerMove == null) {
                        // When the slide completes, the stored rotation is applied unless cancel
                        // has cleared mView, and what=1 is forwarded to this HandlerDraw either
                        // way. The floating frame's override then checks isCancel before starting
                        // the icon animation.
                        mHandlerMove = new HandlerMove() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {
                                    if (mView != null) {
                                        mView.setRotation(mRotation);
                                    }

                                    Message message = new Message();
                                    message.what = 1;
                                    mThis.sendMessage(message);
                                }
                                super.handleMessage(msg);
                            }
                        };
                    }
                    mHandlerMove.doMove(view, left, top, speedMillis);
                    isDraw = true;
                }
            }
            return isDraw;
        }

        public boolean isCancel() {
            return mView == null;
        }
        /**
         * 取消
         */
        public void cancel() {
            // Stops the inner slide and sets rotation back to 0 on the view being embedded.
            // Clearing mView also makes isCancel true for the forwarded completion message.
            if (mHandlerMove != null) {
                mHandlerMove.cancel();
            }
            // 回复画片角度
            if (mView != null) {
                mView.setRotation(0);
            }
            mView = null;
        }
    }

    /**
     * 图标动画处理
     */
    private static class HandlerAction extends Handler {
        /**
         * Lets the inner handler pass the fade's final what=2 on to this handler as what=1, where
         * the floating frame's override receives it.
         */
        private final Handler mThis;

        /**
         * The runnables for the image swaps and the fade are posted here, and it routes what=1
         * (images done) to start the fade and what=2 (fade done) to the final message.
         */
        private Handler mHandler;

        private View mBackView;
        private ImageView mImageView;

        /**
         * Per-tick increments computed in changeAlpha; the decay counters add them up toward 255
         * and 50.
         */
        private int mBackStepAlpha;     // 背景步长
        private int mFrontStepAlpha;    // 画片步长

        private int mBackDecayAlpha;    // 背景已完成
        private int mFrontDecayAlpha;   // 画片已完成

        /**
         * 255 is both the background fade target and the value cancel restores. 50 is the
         * percentage taken off the view's alpha, which ends at 0.5.
         */
        private final int mToBackDecayAlpha = 255;  // 浓到淡（背景：不透明 -> 透明）
        private final int mToFrontDecayAlpha = 50;  // 画面：不透明 -> 50% 透明

        private final int mChangeImageDelay = 200;  // 换图间隔

        private final int mChangeAlphaDelay = 100;  // 渐变间隔
        private final int mAlphaDuration = 2000;    // 渐变时间

        private List<Integer> mResList;
        private int mResPos;

        private HandlerAction() {
            mThis = this;
        }

        /**
         * 开始图标动画：依次换图，再渐变透明度
         *
         * @param view View
         * @param imageView ImageView
         * @param list 依次显示的图片资源
         * @param speedMillis 开始前的延迟
         */
        public void begin(View view, ImageView imageView, List<Integer> list, int speedMillis) {
            // The image swaps run first, and the fade starts when their what=1 arrives. Without an
            // image view or list, the fade starts at once.
            this.mBackView = view;
            this.mResList = list;
            this.mImageView = imageView;

            // 创建handler
            this.newHandler();

            // 布局动画，换图
            if (!this.changeImage(speedMillis)) {
                // 背景动画，从浓到淡，飘散
                this.changeAlpha(mAlphaDuration);
            }
        }

        /**
         * 取消
         */
        public void cancel() {
            // 恢复像素
            if (mBackView != null) {
                // Undoes the fade by setting the view's alpha back to 1 and its background
                // drawable to 255. The icon is set to the last list entry, where the swap sequence
                // also ends.
                mBackView.setAlpha(1);
                Drawable drawable = mBackView.getBackground();
                if (drawable != null) {
                    drawable.setAlpha(mToBackDecayAlpha);
                }
            }
            // 恢复画片
            if (mImageView != null && mResList != null) {
                mImageView.setImageResource(mResList.get(mResList.size() - 1));
            }
            // Only the views are cleared. A pending image swap skips to its end message without
            // starting the fade, and a running fade keeps counting up to 50 without touching any
            // view before sending its final message.
            mBackView = null;
            mImageView = null;
        }

        private void newHandler() {
            if (mHandler == null) {
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            if (mBackView != null) {
                                changeAlpha(mAlphaDuration);
                            }
                        }
                        if (msg.what == 2) {
                            Message message = new Message();
                            message.what = 1;
                            mThis.sendMessage(message);
                        }
                        super.handleMessage(msg);
                    }
                };
            }
        }

        /**
         * Sets each resource in list order, the first after speedMillis and the rest 200 ms apart,
         * then sends what=1. A run that finds the views cleared goes straight to that message.
         * Returns false only when there is no image view or list.
         */
        private boolean changeImage(int speedMillis) {
            boolean isAction = false;
            if (mImageView != null && mResList != null) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mImageView != null && mResList != null
                                    && mResPos < mResList.size()) {

                                mImageView.setImageResource(mResList.get(mResPos));
                                mResPos++;

                                if (mImageView != null && mResList != null
                                        && mResPos < mResList.size()) {
                                    // 再来一次
                                    mHandler.postDelayed(this, mChangeImageDelay);
                                    return;
                                }
                            }
                            Message message = new Message();
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // mResPos restarts at 0, so a repeated begin replays the whole list.
                this.mResPos = 0;
                mHandler.postDelayed(runnable, speedMillis);
                isAction = true;
            }
            return isAction;
        }

        private boolean changeAlpha(int speedMillis) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Background alpha is 255 minus the decay so far, so the background goes
                        // from opaque to fully transparent.
                        if (mBackDecayAlpha < mToBackDecayAlpha) {
                            mBackDecayAlpha += mBackStepAlpha;      // 分解动画
                            if (mBackDecayAlpha > mToBackDecayAlpha)
                                mBackDecayAlpha = mToBackDecayAlpha;// 终结动画

                            if (mBackView != null) {
                                Drawable drawable = mBackView.getBackground();
                                if (drawable != null) {
                                    int alpha = mToBackDecayAlpha - mBackDecayAlpha;
                                    drawable.setAlpha(alpha);       // 背景 Alpha 动画
                                }
                            }
                        }
                        // The view's alpha is (100 - decay) / 100, which goes from 1.0 down to
                        // 0.5.
                        if (mFrontDecayAlpha < mToFrontDecayAlpha) {
                            mFrontDecayAlpha += mFrontStepAlpha;      // 分解动画
                            if (mFrontDecayAlpha > mToFrontDecayAlpha)
                                mFrontDecayAlpha = mToFrontDecayAlpha;// 终结动画

                            if (mBackView != null) {
                                int alpha = 100 - mFrontDecayAlpha;
                                mBackView.setAlpha(alpha / 100f);
                            }
                        }


                        // The background counter keeps the loop running only while a view is
                        // attached; the view counter always runs to 50. The final what=2 is turned
                        // into what=1 for this HandlerAction.
                        if ((mBackView != null && mBackDecayAlpha < mToBackDecayAlpha)
                                ||  mFrontDecayAlpha < mToFrontDecayAlpha) {
                            // 再来一次
                            mHandler.postDelayed(this, mChangeAlphaDelay);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Example with the fixed 2000 ms: count is 20, so the background step is 255 / 20 = 12
            // and the view step is 50 / 20 = 2. The background reaches 255 on tick 22 (252, then
            // 264 capped to 255), and the view reaches 50 on tick 25, about 2.5 s in all. A
            // duration under 100 ms gives count 1, which does the whole fade in one tick.
            int count = speedMillis  / mChangeAlphaDelay;
            if (count <= 0) count = 1;

            this.mBackStepAlpha = mToBackDecayAlpha / count;
            this.mFrontStepAlpha = mToFrontDecayAlpha / count;

            // The counters restart at 0 on every call, and the first tick waits one 100 ms
            // interval rather than speedMillis.
            this.mBackDecayAlpha = 0;
            this.mFrontDecayAlpha = 0;
            mHandler.postDelayed(runnable, mChangeAlphaDelay);
            return true;
        }

    }
}
