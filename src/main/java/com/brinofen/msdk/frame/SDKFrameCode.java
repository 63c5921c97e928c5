/*
 * Shows an image-code dialog. showImage stores the event name and the confirm callback, decodes
 * the image bytes into a pending bitmap and shows the frame, and onShow moves that bitmap into the
 * image view. Pressing OK passes a four-character entry to the OnConfirm callback. The result then
 * comes back through onResult, which keeps the dialog open with an error for a validation-code
 * error and hides it for any other code. Tapping the image asks for a new code, and the reply
 * arrives through the registered ISDKResult and replaces the picture.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.ImageCodeModel;
import com.brinofen.msdk.util.StringUtils;

public class SDKFrameCode extends SDKFrameBasic {

    private static SDKFrameCode m_instance;

    private String m_event;
    /**
     * Decoded image waiting for onShow; it is handed over once and then set to null.
     */
    private Bitmap m_bitmap;
    /**
     * Created once and reused; it is put into SDKAPIListener each time a refresh is requested.
     */
    private ISDKResult m_listener;

    private EditText m_editText_Code = null;
    private TextView m_textView_Error = null;
    private ImageView m_imageView_Code = null;

    private OnConfirm m_OnConfirm;

    public static SDKFrameCode getInstance() {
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

    public static void onResult(int code) {
        if (m_instance != null) {
            m_instance.on_result(code);
        }
    }

    /**
     * Returns false when there is no instance, when the event is blank or when the callback is
     * null; nothing is shown in those cases.
     */
    public static boolean showImage(String event, byte[] image, OnConfirm callback) {
        if (m_instance != null)
            return m_instance._showImage(event, image, callback);

        return false;
    }

    public static void instantiate(Activity activity) {
        if (m_instance == null) {
            m_instance = new SDKFrameCode();
        }

        m_instance.initialize(activity);
    }

    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }

        m_instance = null;
    }

    @Override
    protected boolean onCreate() {
        View view = setLayout(R.layout.ui_sdk_frame_image_code);
        if (view == null) {
            return false;
        }

        // 初始化[文本框]
        m_editText_Code = view.findViewById(R.id.editText_Code);
        m_textView_Error = view.findViewById(R.id.textView_Error);
        m_imageView_Code = view.findViewById(R.id.imageView_Code);

        // 绑定[按钮]
        bindButton();

        return true;
    }

    @Override
    protected void onShow() {
        // Each show starts with an empty entry.
        clearCodeText();
        m_imageView_Code.setImageBitmap(m_bitmap);
        // Cleared after use, so a later show with no new showImage sets no image.
        m_bitmap = null;
    }

    @Override
    protected void onHide() {
        // on_result, doEvent and onImageCodeResult use these views, so they depend on the frame
        // being shown.
        m_editText_Code = null;
        m_textView_Error = null;
        m_imageView_Code = null;
        m_bitmap = null;
    }

    private boolean _showImage(String event, byte[] image, OnConfirm callback) {
        if (StringUtils.isBlank(event) || callback == null) {
            return false;
        }

        m_event = event;
        m_OnConfirm = callback;

        // Only the bitmap is prepared here; onShow puts it into the view.
        m_bitmap = ScreenUtil.getPicFromBytes(image, null);
        SDKFrameCode.this.setShow();
        return true;
    }

    private void on_result(int result) {
        // 107: 验证码错误
        if (result == SDKCode.ValidateCodeError) {
            // The error label appears and the dialog stays open for another try.
            m_textView_Error.setVisibility(View.VISIBLE);
            return;
        }

        SDKFrameCode.this.setHide();
    }

    private void bindButton() {
        View button_Ok = m_layout.findViewById(R.id.button_Ok);
        button_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEvent();
            }
        });

        m_imageView_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });
        // The error label starts hidden for each new layout.
        m_textView_Error.setVisibility(View.INVISIBLE);
    }

    private void clearCodeText() {
        TextViewUtil.setText(m_editText_Code, null);
    }

    private void bindIlistener() {
        if (m_listener == null) {
            m_listener = new ISDKResult() {
                @Override
                public boolean onImageCode(String event, int ercd, String ermsg, byte[] image) {
                    onImageCodeResult(ercd, ermsg, image);
                    return true;
                }
            };
        }

        SDKAPIListener.put(m_listener);
    }

    private void doEvent() {
        // Ignored while no event is set, or while a refresh request is still pending on
        // m_listener.
        if (StringUtils.isBlank(m_event) || SDKAPIListener.listening(m_listener)) {
            return;
        }

        String _text = m_editText_Code.getText().toString();

        // Exactly four characters are accepted; "ab1" or "ab12c" only shows the error label, and
        // the callback is not called.
        if (StringUtils.isBlank(_text) || _text.length() != 4) {
            m_textView_Error.setVisibility(View.VISIBLE);
            return;
        }

        if (m_OnConfirm != null)
            m_OnConfirm.OnConfirm(_text);
    }

    public void refreshCode() {
        // One refresh at a time: while the listener is still registered, a tap does nothing.
        if (SDKAPIListener.listening(m_listener)) {
            return;
        }

        bindIlistener();
        ImageCodeModel.getImageCode(m_event, true);
    }

    /**
     * Receives the entered text; the outcome is then reported back through onResult.
     */
    public interface OnConfirm {
        void OnConfirm(String text);
    }

    /**
     * A null image leaves the current picture in place; ercd and ermsg are not used.
     */
    public void onImageCodeResult(int ercd, String ermsg, byte[] image) {

        if (image != null) {
            m_imageView_Code.setImageBitmap(ScreenUtil.getPicFromBytes(image, null));
        }
    }
}
