/*
 * Base activity providing the shared UserApi and a weakly held reply handler; both stay null until
 * a subclass calls initHttpHandler. It offers two lazily created loading dialogs: one centred and
 * one near the top without dimming. Every reply first dismisses both dialogs, then routes what 0
 * to handleErrorMessage and what 1 to handleSuccessMessage; any other what value shows a toast. A
 * touch-down outside the window is consumed.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

public  abstract class YYHFragmentActivity extends FragmentActivity
{
    protected UserApi mHttpService;
    protected ActivityHandler mHttpHandler;
    //全屏
    protected void fullScreen()
    {
        // requestWindowFeature must run before setContentView, so fullScreen has to be called
        // before the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //做一些初始化
    protected void initHttpHandler()
    {
        // Must be called before mHttpService or mHttpHandler is used; until then both are null.
        mHttpService = UserApi.getInstance(this);
        mHttpHandler = new ActivityHandler(this);
    }

    /**
     * Holds the activity weakly, so a reply arriving after the activity is gone does nothing. It
     * is built with the no-argument Handler constructor, so it binds to the looper of the thread
     * that calls initHttpHandler.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<YYHFragmentActivity> activityRef;
        ActivityHandler(YYHFragmentActivity activity){
            this.activityRef = new WeakReference<YYHFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            YYHFragmentActivity activity = activityRef.get();
            if(activity == null) return;

            // Both loading dialogs are closed before any hook runs, whatever the reply type.
            activity.dismissDialog();

            switch (msg.what)
            {
                case 0:
                    activity.handleErrorMessage(msg);
                    break;
                case 1:
                    activity.handleSuccessMessage(msg);
                    break;
                default:
                    GlobalUtils.showToast(activity.getBaseContext(), "网络错误");
                    break;
            }
        }
    }

    protected LoadingDialog mNetworkDialog;
    protected LoadingDialog mLoginDialog;

    //显示等待对话框
    protected void showDialog(String loadStr){
        // The gravity and the -20dp vertical offset from centre are applied only on first
        // creation. Later calls only replace the message.
        if(mNetworkDialog == null){
            mNetworkDialog = new LoadingDialog(this);

            Window window = mNetworkDialog.getWindow();
            assert window != null;
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            attributes.y = GlobalUtils.dpToPx(getBaseContext(), -20);
            window.setAttributes(attributes);
        }

        mNetworkDialog.setMessage(TextUtils.isEmpty(loadStr) ? "loading..." : loadStr);
        mNetworkDialog.show();
    }

    protected void showLoginDialog(String loadStr){
        if(mLoginDialog == null){
            mLoginDialog = new LoadingDialog(this);

            Window window = mLoginDialog.getWindow();
            assert window != null;
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed. The dialog sits 80dp
            // from the top and is horizontally centred.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            attributes.y = GlobalUtils.dpToPx(getBaseContext(), 80);
            window.setAttributes(attributes);
        }

        mLoginDialog.setMessage(TextUtils.isEmpty(loadStr) ? "loading..." : loadStr);
        mLoginDialog.show();
    }

    //关闭对话框
    protected void dismissDialog()
    {
        if(mNetworkDialog != null && mNetworkDialog.isShowing()){
            mNetworkDialog.dismiss();
        }
        if(mLoginDialog != null && mLoginDialog.isShowing()){
            mLoginDialog.dismiss();
        }
    }

    //处理触摸屏事件 按下位置在窗口外时消费该事件
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Onscreen touches reach this method only when no view consumed them. A touch-down outside
        // the window, beyond the slop, returns true; everything else goes to the default handling.
        return event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(this, event) ? true : super.onTouchEvent(event);
    }

    private boolean isOutsideTouch(Activity activity, MotionEvent event)
    {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        // Example: with a decor width of 600 and a slop of 16, x = -20 counts as outside, while x
        // = 610 is inside because the limit is 616.
        return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
    }

    //处理消息
    protected void handleErrorMessage(Message msg){}
    protected void handleSuccessMessage(Message msg){}
}
