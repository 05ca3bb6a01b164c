/*
 * Shows a chat button with an unread dot and a text preview bubble. When the button is selected,
 * an incoming message goes straight to the open ChatDialog. Otherwise it is queued in msgList, the
 * dot is shown, and the preview appears and hides itself five seconds after the latest message. A
 * tap opens a new ChatDialog that shares msgList. For a screenshot, a target view is saved to a
 * cache file and shown in ScreenShotDialog: confirming uploads the file and sends an image
 * message, cancelling deletes it, and both reopen the chat. setFragmentManager and
 * setScreenshotTarget must be called first, or the dialogs do not open.
 */
package com.obbelix.courseplay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.app.R;
import com.obbelix.comm_lib.log.Logger;
import com.obbelix.comm_lib.util.StringUtil;
import com.obbelix.courseplay.dialog.ChatDialog;
import com.obbelix.courseplay.dialog.ScreenShotDialog;
import com.obbelix.courseplay.entity.RtcChatMsg;
import com.obbelix.courseplay.listener.CourseChatListener;
import com.obbelix.courseplay.listener.OnChatDialogListener;
import com.obbelix.student_lib.bean.BBObject;
import com.obbelix.student_lib.bean.ImageUploadResponseBean;
import com.obbelix.student_lib.config.ServerConfig;
import com.obbelix.student_lib.log.EventLogger;
import com.obbelix.student_lib.util.BitmapUtil;
import com.obbelix.student_lib.util.DensityUtils;
import com.obbelix.student_lib.util.FileUtil;
import com.obbelix.student_lib.util.UserManager;
import com.obbelix.student_lib.web.FileUploadRequest;
import com.obbelix.student_lib.web.RequestManager;
import com.obbelix.student_lib.web.core.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseChatMsgView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = CourseChatMsgView.class.getSimpleName();

    private TextView chatContentView;
    private ImageView chatIconView;
    private ImageView chatPointView;


    /**
     * Preview lifetime in milliseconds, used as the CountDownTimer length.
     */
    private long hideDelayMillis = 5000;
    private CountDownTimer hideTimer;

    /**
     * True from showChatDialog until the dialog reports dismissal; onReceiveMsg uses it to choose
     * between the dialog and the preview.
     */
    private boolean chatIconSelected = false;
    /**
     * The most recently created dialog, or null after dismissChatDialog.
     */
    private ChatDialog chatDialog;

    private FragmentManager fragmentManager;
    private FragmentActivity activity;
    private View screenshotTarget;
    private CourseChatListener courseChatListener;

    /**
     * Handed to each new ChatDialog through setMsgList; onReceiveMsg adds to it only while the
     * dialog is closed.
     */
    private List<RtcChatMsg> msgList = new ArrayList<>();

    public CourseChatMsgView(Context context) {
        super(context);
        init(context);
    }

    public CourseChatMsgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setScreenshotTarget(FragmentActivity activity, View screenshotTarget) {
        this.activity = activity;
        this.screenshotTarget = screenshotTarget;
    }

    public void setCourseChatListener(CourseChatListener courseChatListener) {
        this.courseChatListener = courseChatListener;
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated layout directly to this LinearLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_chat_msg, this);
        chatContentView = (TextView) rootView.findViewById(R.id.tv_chat_content);
        chatIconView = (ImageView) rootView.findViewById(R.id.iv_chat_msg);
        chatPointView = (ImageView) rootView.findViewById(R.id.iv_chat_point);

        // Starts with the preview and dot hidden and the icon unselected.
        hideChatPreview();
        setChatPointVisible(false);
        chatIconView.setSelected(false);
        chatIconView.setOnClickListener(this);
        chatContentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_chat_msg || view.getId() == R.id.tv_chat_content) {
            EventLogger.logEvent("chat_icon_click");
            // If the fragment manager or activity is missing, no dialog opens, but the preview and
            // dot are still cleared below.
            showChatDialog(true);
            hideChatPreview();
            setChatPointVisible(false);
        }
    }

    public void setChatIconSelected(boolean isSelected) {
        if (chatIconView != null) {
            chatIconSelected = isSelected;
            chatIconView.setSelected(isSelected);
        }
    }

    public void setChatPointVisible(boolean visible) {
        if (chatPointView != null) {
            if (visible) {
                chatPointView.setVisibility(VISIBLE);
            } else {
                chatPointView.setVisibility(GONE);
            }
        }
    }

    public void setChatEnable(boolean enable) {
        if (chatIconView != null) {
            chatIconView.setEnabled(enable);
        }
    }

    public void onReceiveMsg(RtcChatMsg rtcChatMsg) {
        if (rtcChatMsg != null) {
            Logger.debug(TAG, "onReceiveMsg() called with: rtcChatMsg = [" + rtcChatMsg.getMsg() + "]");
            if (StringUtil.isNotEmpty(rtcChatMsg.getMsg())) {
                // With the dialog open, the message goes to the dialog only and is not added to
                // msgList; it is dropped if chatDialog is null.
                if (chatIconSelected) {
                    addMsgToDialog(rtcChatMsg);
                } else {
                    if (msgList != null) {
                        msgList.add(rtcChatMsg);
                    }
                    setChatPointVisible(true);
                    // Messages with empty text are skipped by the check above, so they neither
                    // show the dot nor the preview.
                    setChatContent(rtcChatMsg);
                }
            }
        }
    }

    private void setChatContent(RtcChatMsg rtcChatMsg) {
        EventLogger.logEvent("msg_preview_view");
        String msg = rtcChatMsg.getMsg();
        // Type 1 marks an image message, whose msg holds a URL in handleUploadResult, so the
        // preview shows fixed text instead.
        if (rtcChatMsg.getType() == 1) {
            msg = "【收到一张图片】";
        }
        if (chatContentView != null) {
            chatContentView.setVisibility(VISIBLE);
            chatContentView.setText(msg);
            // Each new message restarts the five-second countdown, so the preview disappears five
            // seconds after the latest message.
            startHideTimer();
        }
    }

    public void forwardMsg(RtcChatMsg rtcChatMsg) {
        addMsgToDialog(rtcChatMsg);
    }
    public void hideChatPreview() {
        if (chatContentView != null) {
            chatContentView.setVisibility(GONE);
            cancelHideTimer();
        }
    }

    /**
     * Each call creates a new ChatDialog and replaces the chatDialog reference;
     * commitAllowingStateLoss lets the commit go through even after the activity state is saved.
     */
    public void showChatDialog(boolean isSwitchChatBtn) {
        if (fragmentManager == null || activity == null) {
            return;
        }
        EventLogger.logEvent("chat_view");
        setChatIconSelected(true);

        chatDialog = ChatDialog.newInstance();
        chatDialog.setMsgList(msgList);
        chatDialog.setOnChatDialogListener(new OnChatDialogListener() {
            @Override
            public void onDialogDismiss() {
                // Clearing the selection sends later messages back to the preview and msgList.
                setChatIconSelected(false);
            }

            @Override
            public void onScreenShot() {
                // The chat dialog is closed before the listener is told to take the screenshot.
                dismissChatDialog();
                if (courseChatListener != null) {
                    courseChatListener.onScreenShot();
                }
            }

            @Override
            public void onSendMsg(RtcChatMsg msg) {
                if (courseChatListener != null) {
                    courseChatListener.onSendMsg(msg);
                }
            }
        });
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(chatDialog, "chatDialog");
        ft.commitAllowingStateLoss();

    }

    public void dismissChatDialog() {
        if (chatDialog != null) {
            chatDialog.dismissDialog();
            // After this, addMsgToDialog drops messages until showChatDialog runs again.
            chatDialog = null;
        }
    }

    private void addMsgToDialog(RtcChatMsg rtcChatMsg) {
        if (chatDialog != null) {
            chatDialog.addMsg(rtcChatMsg);
        }
    }

    //定时隐藏聊天预览
    private void startHideTimer() {
        cancelHideTimer();
        // The 1000 ms tick does nothing; only onFinish acts, after hideDelayMillis.
        hideTimer = new CountDownTimer(hideDelayMillis, 1000) {
            @Override
            public void onTick(long currentTime) {
            }

            @Override
            public void onFinish() {
                hideChatPreview();
            }
        };
        hideTimer.start();
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    @RequiresApi(api = 19)
    public void uploadBitmap(Bitmap bitmap) {
        File file = FileUtil.getImageCacheFile(activity);
        String imagePath = null;
        try {
            imagePath = BitmapUtil.saveBitmap(bitmap, file);
            showScreenShotDialog(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void captureScreen() {
        if (activity == null || screenshotTarget == null) {
            return;
        }
        View view = screenshotTarget;
        // The drawing cache is turned on to build one bitmap from the target view and turned off
        // again after createBitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        String imagePath = null;
        File file = FileUtil.getImageCacheFile(activity);
        try {
            imagePath = BitmapUtil.saveBitmap(bitmap, file);
            showScreenShotDialog(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recycled whether or not saving succeeded, after the dialog has been given the file path.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Uses the activity's own support fragment manager rather than the fragmentManager field, so
     * activity must already be set through setScreenshotTarget.
     */
    public void showScreenShotDialog(final String path) {
        ScreenShotDialog dialog = ScreenShotDialog.newInstance(path);
        dialog.setOnScreenShotListener(new ScreenShotDialog.OnScreenShotListener() {
            @Override
            public void onCancel() {
                // Cancel reopens the chat and removes the cached image file.
                showChatDialog(false);
                //应用内截屏，必须同时本地删除图片
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            }

            @Override
            public void onConfirm() {
                showChatDialog(false);
                // Confirm reopens the chat and uploads the kept file; the upload result arrives
                // later in ImageUploadCallback.
                uploadFile(path);
            }
        });
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "screenShot");
        ft.commitAllowingStateLoss();
    }

    private void uploadFile(String path) {
        // No form parameters are sent; the image goes under the form field named file.
        HashMap<String, String> map = new HashMap<>();
        String url = ServerConfig.getUrl("commonUploadFile");
        Map<String, String> fileMap = new HashMap<>();
        fileMap.put("file", path);
        ImageUploadCallback imageUploadCallback = new ImageUploadCallback();
        imageUploadCallback.setImagePath(path);
        FileUploadRequest jsonRequest = new FileUploadRequest(url, map, fileMap, imageUploadCallback);
        RequestManager.addRequest(jsonRequest);
    }

    class ImageUploadCallback extends RequestCallback {
        private String imagePath;

        public void setImagePath(String path) {
            this.imagePath = path;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onException(String msg) {
            DensityUtils.showToast(msg);
        }

        @Override
        public void onResponse(BBObject response) {
            // The cast assumes the request yields an ImageUploadResponseBean; any other BBObject
            // throws ClassCastException.
            ImageUploadResponseBean bean = (ImageUploadResponseBean) response;
            handleUploadResult(bean);
        }

        public void handleUploadResult(ImageUploadResponseBean bean) {
            // Sends a message only when the bean is non-null, reports success and has data;
            // otherwise the result is ignored without notice.
            if (bean != null && bean.isSuccess() && bean.getData() != null) {
                String resultUrl = bean.getData().getUrl();
                Logger.debug(TAG, "resultUrl=" + resultUrl);

                //发送带图片的消息
                RtcChatMsg chatMsg = new RtcChatMsg();
                chatMsg.setRole(1);
                chatMsg.setMsg(resultUrl);
                // Type 1 is the value setChatContent treats as an image.
                chatMsg.setType(1);
                // Integer.parseInt throws if the stored uid is not numeric, and then no message is
                // sent.
                chatMsg.setUid(Integer.parseInt(UserManager.getInstance().getUid()));
                // The local path is kept with the message as well as the uploaded URL.
                chatMsg.setImgPath(imagePath);
                // forwardMsg reaches only an open dialog; the listener sends the message, as
                // the dialog's own send does.
                forwardMsg(chatMsg);
                if (courseChatListener != null) {
                    courseChatListener.onSendMsg(chatMsg);
                }
            }
        }
    }

    /**
     * Returns the live list that open dialogs share, so changes made by callers reach them too.
     */
    public List<RtcChatMsg> getMsgList() {
        return msgList;
    }
}
