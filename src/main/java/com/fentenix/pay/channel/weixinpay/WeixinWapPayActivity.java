/*
 * Opens a WeChat payment URL carried in the pay parameter JSON. onCreate checks that the WeChat
 * package is installed, extracts the url field and starts it with ACTION_VIEW for a result. A
 * missing WeChat package or a failed launch shows a blocking dialog that reports onPayFail and
 * closes. Unparsable JSON or a missing url reports an order failure with code 600 through
 * finishActivity. When the launched activity returns, onActivityResult reports success unless the
 * dialog path cleared payValid.
 */
package com.fentenix.pay.channel.weixinpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：微信Wap支付
 */
public class WeixinWapPayActivity extends BaseActivity {

    private static final String logTag = WeixinWapPayActivity.class.getSimpleName();
    private String payParam;
    /**
     * Lets onActivityResult recognize the return from the launched URL.
     */
    private final int requestCode = 987123;

    /**
     * Cleared by showVersionDialog so that a later result does not report success after a failure
     * was reported.
     */
    private boolean payValid = true;
    private String orderId ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are strings put by WeixinPayHandler; orderId is the handler's stored order
        // ID.
        payParam = (String) getIntent().getSerializableExtra(WeixinPayHandler.TAG);
        orderId = (String)getIntent().getSerializableExtra("OrderId");

        PackageManager packageManager = getPackageManager();
        // Flag 0 asks for basic package info; only the package names are used, to look for WeChat.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        ArrayList<String> packageNames = new ArrayList<String>();
        if(packages != null){
            for(int i = 0; i < packages.size(); i++){
                packageNames.add(packages.get(i).packageName);
            }
        }
        //检测手机上是否安装微信
        if(packageNames.contains("com.tencent.mm")){
            try{
                JSONObject payParamJsonObject = new JSONObject(payParam);
                String payURL = "";
                // isNull is true both for a missing key and for a JSON null, and either case
                // leaves payURL empty and goes to finishActivity.
                if(!payParamJsonObject.isNull("url")){
                    payURL = payParamJsonObject.getString("url");
                }

                if(!TextUtils.isEmpty(payURL)){
                    // The inner catch handles a URL that no installed app can open, which
                    // startActivityForResult signals with an exception.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(payURL));
                        startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        LogUtils2.info("未安装微信或者版本过低" + e.toString());
                        showVersionDialog();
                    }
                }else{
                    finishActivity();
                }

            }catch (Exception e){
                finishActivity();
            }
        }else{
            showVersionDialog();
        }
    }

    // 未安装微信或无法打开微信时提示
    private void showVersionDialog(){
        // Set before the dialog appears, so any result arriving afterwards is ignored.
        payValid = false;
        new CommonDialog.Builder(WeixinWapPayActivity.this)
                .setTitle("支付提示")
                .setCancelable(false)
                .setMessage("微信支付仅支持6.0.2 及以上版本，请更新安装最新版本微信.")
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                dialog.cancel();
                                // The dialog is not cancelable, so this button is the only way
                                // out; it reports failure with code 0 and an empty message.
                                WeixinPayHandler.mCallback.onPayFail(orderId,0,"",null);
                                finish();
                            }
                        }).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils2.info("code :" + requestCode);
        // OnorderSuccess fires on every return, whatever its request code.
        WeixinPayHandler.mCallback.OnorderSuccess();
        if(requestCode == this.requestCode){
            if(payValid){
                // Success is reported from the return alone; resultCode and data are not
                // consulted, and the view schema passed is null.
                WeixinPayHandler.mCallback.onPaySuccess(orderId,null);

                finish();
            }
        }

    }

    /**
     * Called for an unparsable parameter or a missing url; reports code 600 and closes.
     */
    public void finishActivity(){
        //支付回调
        WeixinPayHandler.mCallback.onOrderFail(orderId, 600, "支付通道维护中，请使用其他方式支付", (Object) null);
        finish();
    }



}
