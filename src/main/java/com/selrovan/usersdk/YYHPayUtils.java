/*
 * Starts payments and recharges through the FenteNix SDK, first showing a real-name authentication
 * dialog when a logged-in user with an account bean is not yet verified. The public entry points
 * pass showAuthentication as true, while the FromRequest variants, fed with a saved PayRequest or
 * RechargeRequest, pass false so the gate is skipped. Before each launch the channel id is set,
 * and results become toasts and are forwarded to the caller's callback.
 */
package com.selrovan.usersdk;

import android.app.Activity;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.callback.IPayRechargeCallback;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.FenteNixOrderUtils;
import com.telmevia.sdk.PayParams;
import com.telmevia.sdk.PayResultCallback;

import java.util.Locale;

public class YYHPayUtils {

    private static void startPayInternal(final Activity activity, final PayParams payParams,
            final AccountBean accountBean, final PayResultCallback callback, boolean showAuthentication) {
        // The gate needs all four conditions; a null accountBean or a logged-out user goes
        // straight to payment.
        if (showAuthentication
                && null != accountBean && AccountManager.isLogin()
                && !AccountManager.getCurrentUser().isRealNameAuthentication()) {
            // 未实名认证时先弹出实名认证，认证后再支付
            PayRequest payRequest = new PayRequest(activity, payParams, accountBean, callback);
            YYHAuthenticationDialog dialog = new YYHAuthenticationDialog(activity);
            dialog.setPayRequest(payRequest).show();
            return;
        }
        IPayResultCallback iPayResultCallback = new IPayResultCallback() {

            @Override
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                LogUtils.d(
                        "YYHSDKAPI",
                        String.format(Locale.US,
                                "onPayResult: requestCode=%d, signValue=%s, resultInfo=%s",
                                resultCode, signValue, resultInfo));
                // Code 0 counts as success only after the signature checks against the configured
                // public key; a failed check is reported as failure code 3.
                if (resultCode == 0) { // 支付成功，进行验签
                    boolean isValid = FenteNixOrderUtils.checkPayResult(signValue,
                            GlobalUtils.getPublicKey());
                    if (isValid) {
                        GlobalUtils.showToast(activity, "支付成功");
                        callback.onPaySuccess(resultCode, resultInfo);
                    } else {
                        GlobalUtils.showToast(activity, "签名验证失败");
                        callback.onPayFaild(3, resultInfo);
                    }
                } else {
                    // 支付失败
                    GlobalUtils.showToast(activity, "支付失败");
                    // Other result codes are passed to the caller unchanged.
                    callback.onPayFaild(resultCode, resultInfo);
                }
            }
        };
        // 设置支付渠道名
        setPayChannel(activity);
        // With no account bean, the overload without one is used.
        if (accountBean != null) {
            FenteNix.startPay(activity, payParams.getPayString(activity), accountBean, iPayResultCallback);
        } else {
            FenteNix.startPay(activity, payParams.getPayString(activity), iPayResultCallback);
        }
    }

    public static void doPay(Activity activity, PayParams payParams, AccountBean accountBean, PayResultCallback callback) {
        startPayInternal(activity, payParams, accountBean, callback, true);
    }

    static void startPayFromRequest(PayRequest payRequest) {
        // Passing false skips the authentication gate, so payment starts directly from the saved
        // request.
        startPayInternal(payRequest.activity, payRequest.params, payRequest.account,
                payRequest.resultCallback, false);
    }

    private static void startRechargeInternal(final Activity activity, AccountBean accountBean,
            final IPayRechargeCallback callback, boolean showAuthentication) {
        if (showAuthentication
                && null != accountBean && AccountManager.isLogin()
                && !AccountManager.getCurrentUser().isRealNameAuthentication()) {
            // 未实名认证时先弹出实名认证，认证后再充值
            RechargeRequest rechargeRequest = new RechargeRequest(activity, accountBean, callback);
            YYHAuthenticationDialog dialog = new YYHAuthenticationDialog(activity);
            dialog.setRechargeRequest(rechargeRequest).show();
            return;
        }
        // 设置支付渠道名
        setPayChannel(activity);
        FenteNix.startCharge(activity, accountBean, new IPayRechargeCallback() {

            @Override
            public void onRechargeResult(int resultCode, String signValue, String resultInfo) {
                // Both outcomes show resultInfo in a toast, and the raw values go on to the caller
                // either way.
                if (resultCode == 0) {
                    GlobalUtils.showToast(activity, "充值成功" + resultInfo);
                } else {
                    GlobalUtils.showToast(activity, "充值失败：" + resultInfo);
                }
                // A null callback is allowed here; only the toast is shown then.
                if (callback != null) {
                    callback.onRechargeResult(resultCode, signValue, resultInfo);
                }
            }
        });
    }

    static void startRecharge(Activity activity, AccountBean accountBean, IPayRechargeCallback callback) {
        startRechargeInternal(activity, accountBean, callback, true);
    }

    static void startRechargeFromRequest(RechargeRequest rechargeRequest) {
        startRechargeInternal(rechargeRequest.activity, rechargeRequest.account,
                rechargeRequest.callback, false);
    }

    /**
     * Reads the channel from ChannelUtils and hands it to FenteNix before every pay or recharge
     * launch.
     */
    private static void setPayChannel(Activity activity) {
        // 设置支付渠道名
        String payChannel = ChannelUtils.getChannel(activity);
        FenteNix.setChannelID(activity, payChannel);
    }

}
