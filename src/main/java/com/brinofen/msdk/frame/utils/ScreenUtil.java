/*
 * Screen and view helpers built around one activity, bound by onCreate and kept in a static field.
 * Display queries read that activity's window manager or resource metrics, and fall back to 0 or
 * rotation 0 when nothing is bound. View helpers add views to its content, remove, inflate,
 * measure and reposition them. Position changes rebuild layout params through newLayoutParams so
 * their class matches the parent's layout type, and inParentViewRange uses setPosition to pull a
 * view back inside its parent. Keyboard helpers hide the soft input through the activity's input
 * method service.
 */
package com.brinofen.msdk.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

/**
 * 获取屏幕大小、密度等信息的工具类
 */
public class ScreenUtil {

    /**
     * Shared by all methods. onCreate must run before getWindowWidth and getWindowHeight, which
     * dereference it directly; the other readers check it for null and return a default.
     */
    private static Activity s_activity;


    /**
     * 绑定活动
     *
     * @param activity 活动
     */
    public static void onCreate(Activity activity) {
        // Replaces any previously bound activity; every later call uses this one.
        s_activity = activity;
    }

    /**
     * 绑定的活动
     */
    public static Activity getActivity() {
        return s_activity;
    }

    /**
     * 隐藏标题栏
     *
     * @param activity Activity
     */
    public static void hideBar(Activity activity) {
        if (activity != null && activity instanceof Activity) {
            // The window feature has to be requested before the activity sets its content view, or
            // the platform rejects it.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * 全屏，去掉状态栏
     *
     * @param activity Activity
     */
    public static void fullScreen(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                // The same value is passed as flags and as mask, so only the fullscreen bit
                // changes and other window flags stay.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * 获取屏幕的宽度
     */
    public static int getWindowWidth() {
        @SuppressWarnings("deprecation")
        Display display = s_activity.getWindowManager().getDefaultDisplay();
        // Metrics give the app's usable area, which can exclude system bars; the branches below
        // replace them with the full physical size where available.
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // On API 14 to 16 the raw size comes from getRawWidth and getRawHeight, looked up by
        // reflection; a failed lookup or call keeps the metrics values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {//>=4.0 && <4.2
            try {
                Method method = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) method.invoke(display);

                method = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // From API 17 getRealSize fills the point with the full display size. Both branches
        // compute width and height, but only the width is returned here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //新版本的获取屏幕尺寸方法
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                screenWidth = realSize.x;
                screenHeight = realSize.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenWidth;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getWindowHeight() {
        // Same steps as getWindowWidth, returning the height instead; a change to one should be
        // mirrored in the other.
        @SuppressWarnings("deprecation")
        Display display = s_activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {//>=4.0 && <4.2
            try {
                Method method = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) method.invoke(display);

                method = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            //新版本的获取屏幕尺寸方法
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                screenWidth = realSize.x;
                screenHeight = realSize.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenHeight;
    }

    /**
     * 返回当前屏幕的密度，屏幕密度=dpi/160
     */
    public static float getDensity() {
        // Unlike getWindowWidth, this reads the bound activity's resource metrics and yields 0
        // rather than failing when nothing is bound. For a 480 dpi screen the density is 3.0.
        DisplayMetrics dm = getDisplayMetrics();
        return dm == null ? 0 : dm.density;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        // Resource metrics width, which may differ from getWindowWidth because that one
        // substitutes the real display size.
        DisplayMetrics dm = getDisplayMetrics();
        return (dm == null) ? 0 : dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = getDisplayMetrics();
        return (dm == null) ? 0 : dm.heightPixels;
    }

    /**
     * 获取当前屏幕是否处于竖屏状态
     */
    public static boolean isVertical() {
        int rotation = ScreenUtil.getRotation();
        // Rotation is relative to the display's natural orientation, so ROTATION_0 and
        // ROTATION_180 both mean the natural one. With no bound activity getRotation gives 0, so
        // this reports vertical.
        return ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180));
    }

    public static boolean isVertical(Configuration newConfig) {
        // A null configuration counts as portrait; otherwise only ORIENTATION_PORTRAIT does, so
        // landscape and undefined give false.
        return (newConfig == null) || (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * 屏幕旋转方向，未绑定活动时返回0
     */
    public static int getRotation() {
        return (s_activity == null) ? 0 : s_activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * 从二进制流转为Bitmap
     *
     * @param data 二进制流
     */
    public static Bitmap getPicFromBytes(byte[] data, BitmapFactory.Options opts) {
        if (data == null) {
            return null;
        }
        if (opts != null) {
            // Decodes the whole array; BitmapFactory returns null when the bytes are not a
            // decodable image.
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } else {

            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    public static View getRootView() {
        return _getRootView(s_activity);
    }

    public static View getRootView(Activity activity) {
        // A null activity falls back to the bound one, which can itself give null.
        return (activity != null) ? _getRootView(activity) : getRootView();
    }

    /**
     * 将某个界面添加到activity中
     */
    public static boolean addContentView(@NonNull View view) {
        // Fails without a bound activity or a view.
        if (null == s_activity || null == view) {
            return false;
        }

        ViewParent parent = view.getParent();
        if (parent == s_activity) {
            return true;
        }

        // A view may have only one parent, so it is detached from any current ViewGroup first;
        // adding a view that still has a parent throws IllegalStateException.
        if (parent != null && (parent instanceof ViewGroup)) {
            ((ViewGroup) parent).removeView(view);
        }

        // With no params, the view fills the window: MATCH_PARENT on both axes.
        if (null == view.getLayoutParams()) {
            view.setLayoutParams(ScreenUtil.newLayoutParams(view, new android.view.ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        }

        // Adds on top of the existing content rather than replacing it, using the view's own
        // params or the full-size ones just set.
        s_activity.addContentView(view, view.getLayoutParams());
        return true;
    }

    /**
     * 隐藏一个view
     */
    public static boolean hideView(@NonNull View view) {
        boolean bHide = false;
        // Hiding means removing the view from its parent. Returns false and leaves the keyboard
        // alone when the view has no ViewGroup parent.
        ViewParent parent = view.getParent();
        if (parent != null && (parent instanceof ViewGroup)) {
            ((ViewGroup) parent).removeView(view);
            hideSoftInputWindow();
            bHide = true;
        }

        return bHide;
    }

    /**
     * 添加焦点监听，失去焦点时隐藏键盘
     */
    public static void offFocusHideSoftInputWindow(View view) {
        if (null != view) {
            // Replaces any focus listener already set on the view, since a view keeps only one.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The bound activity is read when focus is lost, not when the listener is set,
                    // so binding a later activity takes effect here.
                    if (!hasFocus && (null != ScreenUtil.s_activity)) {
                        final InputMethodManager inputManager = (InputMethodManager) ScreenUtil.s_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (null != inputManager) {
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInputWindow() {
        if (null != s_activity) {
            // Passing null makes the other overload use the decor view's window token, which
            // covers the whole activity window.
            hideSoftInputWindow(null);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInputWindow(View view) {
        if (null != s_activity) {
            InputMethodManager imm = (InputMethodManager) s_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                if (null != view) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    imm.hideSoftInputFromWindow(s_activity.getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * 解压xml文件成view对象，不附加到root上
     *
     * @param root 父布局，用于生成布局参数
     */
    public static View inflate(Activity activity, int layoutResId, ViewGroup root,
                               boolean attachToRoot) {
        // Resource ids of 0 or below return null without inflating.
        if (null == activity || layoutResId <= 0) {
            return null;
        }
        View view = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        if (null != inflater) {
            // root only supplies layout params for the inflated root view, which is returned
            // unattached.
            view = inflater.inflate(layoutResId, root, false);
        }
        return view;
    }

    /**
     * 计算view宽度
     */
    public static int getMeasuredWidth(@NonNull View view) {
        int measuredWidth = 0;
        if (view != null) {
            // UNSPECIFIED on both axes lets the view report its natural size. This re-measures the
            // view and overwrites its previous measured size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredWidth = view.getMeasuredWidth();
        }

        return measuredWidth;
    }

    /**
     * 计算view高度
     */
    public static int getMeasuredHeight(@NonNull View view) {
        int measuredHeight = 0;
        if (view != null) {
            // Same unconstrained measure as getMeasuredWidth, read for height.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredHeight = view.getMeasuredHeight();
        }

        return measuredHeight;
    }

    public static int getWidth(@NonNull View view) {
        if (null == view) {
            return 0;
        }

        // Falls back in three steps: the laid-out width, then a positive width from the layout
        // params, then an unconstrained measure. Before layout with WRAP_CONTENT (-2) params, the
        // first two give 0 and -2, so the measured width is used; a params width of 200 gives 200.
        int width = view.getWidth();
        if (width <= 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (null != layoutParams) {
                width = layoutParams.width;
            }
        }

        if (width <= 0) {
            width = getMeasuredWidth(view);
        }

        return width;
    }

    public static int getHeight(@NonNull View view) {
        if (null == view) {
            return 0;
        }

        // Same three-step fallback as getWidth, applied to height.
        int height = view.getHeight();
        if (height <= 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (null != layoutParams) {
                height = layoutParams.height;
            }
        }

        if (height <= 0) {
            height = getMeasuredHeight(view);
        }

        return height;
    }

    /**
     * 返回view在ParentView中底部的剩余量，前提view已经添加到父类中
     * 底部剩 (ViewGroupParent.getHeight() - view.getBottom())
     */
    public static int getParentResidueHead(View view) {
        int residueHead = 0;
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null && (viewParent instanceof View)) {
                // For a parent 800 high and a view whose bottom is at 650, this gives 150. It goes
                // negative when the view extends past the parent, and stays 0 without a parent
                // View.
                residueHead = ((View) viewParent).getHeight() - view.getBottom();
            }
        }

        return residueHead;
    }

    /**
     * 设置view的位置
     */
    public static void setPosition(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            // Copying the current params keeps width and height; the new margins then go through
            // newLayoutParams so their class suits the parent.
            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
            margin.setMargins(left, top, right, bottom);
            view.setLayoutParams(ScreenUtil.newLayoutParams(view, margin));
        }
    }

    /**
     * 设置view的位置
     */
    public static void setPosition(View view, int left, int top) {
        if (view != null) {
            int parentWidth = 0;
            int parentHeight = 0;
            ViewParent viewParent = view.getParent();//parentView 需要父类也是view的子类
            // Without a parent View the parent size stays 0, so the first branch below is taken
            // for any view whose right or bottom is positive.
            if (viewParent instanceof View) {
                parentWidth = ((View) viewParent).getWidth();
                parentHeight = ((View) viewParent).getHeight();
            }

            ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
            // right and bottom are the view's far edges, computed from the params size, so
            // MATCH_PARENT (-1) or WRAP_CONTENT (-2) enter the sum as they are.
            int right = margin.width + left;
            int bottom = margin.height + top;
            // When either edge would pass the parent, all four margins are set using those edges.
            // For left 50, width 100 and parent width 120, right is 150 and setMargins(50, top,
            // 150, bottom) runs. Otherwise only left and top change, and the other margins keep
            // their copied values.
            if (right > parentWidth || bottom > parentHeight) {
                margin.setMargins(left, top, right, bottom);
            } else {
                margin.leftMargin = left;
                margin.topMargin = top;
            }

            view.setLayoutParams(ScreenUtil.newLayoutParams(view, margin));
        }
    }

    /**
     * 检查view是否在它父类的范围内（允许超出半个view的大小），超出时修正view左上角的位置
     * 本函数默认view的大小不大于它parent的大小
     */
    public static boolean inParentViewRange(View view) {
        boolean bInview = false;
        if (view != null) {
            ViewParent viewParent = view.getParent();//parentView 需要父类也是view的子类
            if (viewParent != null && (viewParent instanceof ViewGroup)) {
                // Despite the names, these hold the parent's size, not the screen's.
                int screenWidth = ((ViewGroup) viewParent).getWidth();
                int screenHeight = ((ViewGroup) viewParent).getHeight();

                int width = view.getWidth();
                int height = view.getHeight();

                int halfWidth = view.getWidth() / 2;
                int halfHeight = view.getHeight() / 2;

                int left = view.getLeft();
                int top = view.getTop();
                int right = view.getRight();
                int bottom = view.getBottom();

                int revise_left = left;
                int revise_top = top;

                bInview = true;
                // Up to half the view may hang outside each edge. For a view 200 wide, a left of
                // -150 is below -100, so revise_left becomes -100.
                if (left < 0 - halfWidth) {
                    bInview = false;
                    revise_left = 0 - halfWidth;
                }
                if (top < 0 - halfHeight) {
                    bInview = false;
                    revise_top = 0 - halfHeight;
                }
                // The right and bottom checks run after left and top, so a view breaking both
                // sides of one axis ends aligned to the right or bottom limit. A parent 1000 wide
                // and a view 200 wide give revise_left 900.
                if (right > screenWidth + halfWidth) {
                    bInview = false;
                    revise_left = screenWidth + halfWidth - width;
                }
                if (bottom > screenHeight + halfHeight) {
                    bInview = false;
                    revise_top = screenHeight + halfHeight - height;
                }

                if (!bInview) {
                    // Only the top-left corner is passed on, through setPosition(view, left, top).
                    // The method returns false when a correction was made, and also when there is
                    // no view or no ViewGroup parent.
                    setPosition(view, revise_left, revise_top);
                }
            }
        }

        return bInview;
    }

    /**
     * Margins and size come across from the given params through each class's copy constructor.
     */
    private static ViewGroup.LayoutParams newLayoutParams(View view, ViewGroup.MarginLayoutParams margin) {
        ViewGroup.LayoutParams layoutParams = null;
        // Chosen by the parent's class, since the parent lays the view out with them. Any other
        // parent, or none, gets RelativeLayout params.
        ViewParent parent = view.getParent();
        if (parent instanceof android.widget.LinearLayout) {
            layoutParams = new android.widget.LinearLayout.LayoutParams(margin);
        } else if (parent instanceof android.widget.GridLayout) {
            layoutParams = new android.widget.GridLayout.LayoutParams(margin);
        } else if (parent instanceof android.widget.FrameLayout) {
            layoutParams = new android.widget.FrameLayout.LayoutParams(margin);
        } else if (parent instanceof android.widget.TableLayout) {
            layoutParams = new android.widget.TableLayout.LayoutParams(margin);
        } else {
            layoutParams = new android.widget.RelativeLayout.LayoutParams(margin);
        }

        return layoutParams;
    }

    /**
     * 获取当前屏幕的显示参数（宽高、密度等）
     */
    private static DisplayMetrics getDisplayMetrics() {
        // Null when unbound; the public readers turn that into 0.
        return (s_activity == null) ? null : s_activity.getResources().getDisplayMetrics();
    }

    private static View _getRootView(Activity activity) {
        View contentView = null;
        if (activity == null) {
            return null;
        }

        // android.R.id.content is the frame holding what setContentView set. If the activity
        // lookup misses, the decor view is searched directly.
        contentView = activity.findViewById(android.R.id.content);
        if (null == contentView) {
            contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        }

        // Returns the frame's first child, normally the activity's own layout, or the frame itself
        // when it has no children. Views added by addContentView sit after that child.
        if (null != contentView && contentView instanceof ViewGroup
                && ((ViewGroup) contentView).getChildCount() > 0) {
            contentView = ((ViewGroup) contentView).getChildAt(0);
        }

        return contentView;
    }
}
