package com.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.common.AppConfig;
import com.common.common.AppHelper;
import com.wedobest.dl.R;

import feedback.FeedbackHelper;

public class MarketJump {

    /**
     * Consumes only request code 119, the code gotoMarketForResult uses, whatever the result code
     * is. The date is written only while COMMENT is still empty, so the first return's date is
     * kept. Any other code returns false so the caller can handle it elsewhere.
     */
    public static boolean handleMarketResult(int requestCode, int resultCode, Intent data){
        if(119 == requestCode){
            //好评返回
            String commentFlag = AppHelper.getPrefString("COMMENT", "");
            if(commentFlag == null || "".equals(commentFlag)){
                AppHelper.setPrefString("COMMENT", GeneralUtil.getCurrentDate());
            }
            return true;
        }
        return false;
    }

    public static boolean gotoMarket(Context context,String appPkg,String marketPkg,boolean backToApp) {
        Logger.LogD("UserFeedbackUtils", "gotoMarket-> packageName:" + appPkg + ",marketPackageName:" + marketPkg + ",isComment:" + backToApp);
        String uploadName = ChannelInfo.getInstance().getChannel();
        boolean marketExist = false;
        // Channels whose name contains this marker never leave the app; the method returns false
        // before it sets any flag or builds any intent.
        if (uploadName != null && uploadName.contains("chuanyin")) {
            Logger.LogD("UserFeedbackUtils", "传音官方要求，需要移除所有会引导用户跳转到三方应用");
            return false;
        }

        // Cleared before the jump is tried, whether or not the jump then succeeds.
        AppHelper.setExternalJumpFlag(false);
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the start work from a context that is not an Activity, such as the
        // application context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse("market://details?id=" + appPkg));
        // Pinning the package makes startActivity throw when that store is absent instead of
        // offering a chooser; the catch below depends on this.
        i.setPackage(AppConfig.appStorePackages[7]);
        AppHelper.showDebugMessage("即将跳转市场：Google play");
        try {
            safedk_Context_startActivity(context, i);
            marketExist = true;
            AppHelper.showDebugMessage("好评1启动");
        } catch (Exception e) {
            AppHelper.showDebugMessage("跳转失败：Google play 不存在");
            showMarketUnavailable(context);
        }
        return marketExist;
    }


    /**
     * Shows a dialog with the hint title and the no-market text; showMarketUnavailable posts it to
     * the UI thread.
     */
    private static void showNoMarketHint(Context context) {
        AppHelper.showAlertDialog(context, context.getString(R.string.hint),
                context.getString(R.string.no_market_hint));
    }

    //打开商店
    public static boolean gotoMarketApp(Context context,String port,String appName) {
        // The port argument is the app package whose page opens, and appName is passed on as the
        // market package.
        return gotoMarket(context,port,appName,false);
    }

    public static void openFeedback(Context context) {
        FeedbackHelper.open(context);
    }

    private static void showMarketUnavailable(Context context) {
        // A live Activity gets the dialog posted to its UI thread; a finishing Activity or any
        // other context gets a toast instead.
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            if(!activity.isFinishing()){
                activity.runOnUiThread(() -> {
                    MarketJump.showNoMarketHint(context);
                });
                return;
            }
        }
        ToastHelper.getInstance().showToast(context, context.getString(R.string.no_market_hint), true);
    }

    public static boolean gotoMarketForResult(Activity activity) {
        if (activity == null) {
            // Falls back to the top activity when none is given; with neither, it returns false
            // without building an intent.
            activity = AppHelper.getTopActivity();
        }
        if (activity == null) {
            return false;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Always opens the page for this app's own package, read from the application context.
        i.setData(Uri.parse("market://details?id=" + AppHelper.getAppContext().getPackageName()));
        i.setPackage(AppConfig.appStorePackages[7]);
        try {
            // Request code 119 routes the returning result to handleMarketResult.
            safedk_Activity_startActivityForResult(activity, i, 119);
            Logger.LogD("好评1启动");
            return true;
        } catch (Exception e) {
            AppHelper.showDebugMessage("跳转失败：Google play 不存在");
            // On failure it shows a toast through the application context, never the dialog, and
            // returns false.
            ToastHelper.getInstance().showToast(AppHelper.getAppContext(), AppHelper.getAppContext().getString(R.string.no_market_hint),true);
            return false;
        }
    }

    public static boolean gotoMarketForComment(Context context) {
        // Opens the store page for this app's own package.
        return gotoMarket(context,AppHelper.getAppPackageName(context),"",true);
    }

    // SafeDK 包装的 startActivityForResult，intent 为空时不启动
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent just returns, so the callers' try blocks see no exception and still report
        // success.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // SafeDK 包装的 startActivity，intent 为空时不启动
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

  }
