/*
 * Base fragment that, in onCreate, binds the shared UserApi and a weakly held reply handler. It
 * offers two lazily created loading dialogs, one centred and one near the top of the screen. Every
 * reply first dismisses whichever loading dialog is showing, then routes what 0 to
 * handleErrorMessage and what 1 to handleSuccessMessage; any other what value shows a toast.
 * Subclasses pass mHttpHandler to requests and override the two hooks.
 */
package com.selrovan.usersdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

@TargetApi(3)
public abstract class YYHFragment extends Fragment
{
    protected Activity mActivity;
    protected UserApi mHttpService;
    protected FragmentHandler mHttpHandler;

    private LoadingDialog loadingDialog;
    private LoadingDialog topLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Captured in onCreate, so showLoading and showTopLoading must not be called before
        // onCreate has run.
        mActivity = getActivity();
        mHttpService = UserApi.getInstance(mActivity);
        mHttpHandler = new FragmentHandler(this);
    }

    protected void handleErrorMessage(Message msg){}
    protected void handleSuccessMessage(Message msg){}

    /**
     * 显示一个框带文字在屏幕中央
     */
    void showLoading(String message){
        // Created once and reused, so only the message changes on later calls.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(mActivity);
        }
        // An empty or null message falls back to "loading...".
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "loading..." : message);

        loadingDialog.show();
    }

    /**
     * 显示一个框带文字在屏幕顶端
     */
    void showTopLoading(String msg){
        // The window gravity and the 80dp offset from the top are set only when the dialog is
        // first created.
        if(topLoadingDialog == null){
            topLoadingDialog = new LoadingDialog(mActivity);

            Window window = topLoadingDialog.getWindow();
            assert window != null;
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            attributes.y = GlobalUtils.dpToPx(mActivity, 80);
            window.setAttributes(attributes);
        }

        topLoadingDialog.setMessage(TextUtils.isEmpty(msg) ? "loading..." : msg);
        topLoadingDialog.show();
    }

    private void dismissLoadingDialogs(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if(topLoadingDialog != null && topLoadingDialog.isShowing()){
            topLoadingDialog.dismiss();
        }
    }

    /**
     * Holds the fragment weakly, so a reply after the fragment is collected is ignored.
     */
    private static class FragmentHandler extends Handler{
        WeakReference<YYHFragment> fragmentRef;
        FragmentHandler(YYHFragment fragment){
            fragmentRef = new WeakReference<YYHFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            YYHFragment fragment = fragmentRef.get();
            if(fragment != null){
                // Loading dialogs are dismissed before dispatch, so subclasses never need to hide
                // them in their hooks.
                fragment.dismissLoadingDialogs();

                switch (msg.what){
                    case 0:
                        fragment.handleErrorMessage(msg);
                        break;
                    case 1:
                        fragment.handleSuccessMessage(msg);
                        break;
                    default:
                        GlobalUtils.showToast(fragment.getActivity(), "网络错误");
                        break;
                }
            }
        }
    }
}
