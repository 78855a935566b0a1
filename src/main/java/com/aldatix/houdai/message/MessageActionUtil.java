/*
 * Static helpers that message scripts and screens use to show messages and move to other screens.
 * openDialog only builds the intent for MessageActivity; starting it and setting any task flags is
 * up to the caller. notify posts a status-bar notification whose tap starts MessageActionNotify
 * with matching extras, under an id derived from the message and launch type. The other helpers
 * open a browser, a product detail screen, an installed app, an EC page or user registration, and
 * fall back to the product list (StartUpStartActivity) when the product or app is not found. Each
 * intent started directly here sets FLAG_ACTIVITY_NEW_TASK, because the given Context need not be
 * an Activity.
 */
package com.aldatix.houdai.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.MessageActivity;
import com.aldatix.houdai.activity.ProductDetailActivity;
import com.aldatix.houdai.activity.StartUpStartActivity;
import com.aldatix.houdai.activity.UserRegistActivity;
import com.aldatix.houdai.logic.OpenLicPurchaseLogic;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.houdai.util.AppDownloadUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.snhodai.logic.lib.util.MessageXmlUtil;

import roboguice.RoboGuice;

/**
 * メッセージ表示等のユーティリティクラス
 *
 */
public class MessageActionUtil {

    /** Log Tag. */
    private static final String TAG = MessageActionUtil.class.getName();

    /** Notification IDの生成定数 */
    private static final int NOTIFY_ID_BASE = 10;

    /** 起動時のNotification IDのオフセット */
    private static final int LAUNCH_OFS = 1;

    /** プッシュ受信時のNotification IDのオフセット */
    private static final int PUSH_OFS = 2;

    /**
     * MessageDialogを開く
     * Intentフラグは未設定
     * return としてIntentを返す
     *
     * @param context Context
     * @param indicate 再表示チェックボックス使用可否
     * @param message 表示メッセージ
     * @param button ボタン表示テキスト
     * @param function 実行Function
     * @param messageId メッセージID
     * @param serializeStr コマンド文字列（Function名#POST時に付加するURL）
     * @param typeLaunch 起動種別(true:起動時、false:プッシュ受信時)
     * @return 生成したIntent
     */
    public static Intent openDialog(final Context context, final boolean indicate,
            final String message, final String[] button, final String function, final String messageId,
            final String serializeStr, final boolean typeLaunch) {
        Log.d(TAG, "Start openDialog");

        Intent newIntent = null;
        // ボタン数に応じたボタン名の振り分け
        String positiveBut = "";
        String neutralBut = "";
        String negativeBut = "";
        // Labels fill from the left: one label sets positive only, two set positive and neutral,
        // three set all. A length of zero or more than three leaves all three empty, and a null
        // array throws NullPointerException.
        if (button.length == 1) {
            positiveBut = button[0];
        } else if (button.length == 2) {
            positiveBut = button[0];
            neutralBut = button[1];
        } else if (button.length == 3) {
            positiveBut = button[0];
            neutralBut = button[1];
            negativeBut = button[2];
        }
        // MessageActivity呼び出し
        newIntent = new Intent(context, MessageActivity.class);
        // These extra keys are the same ones MessageActionDlg.newInstance uses for its arguments.
        newIntent.putExtra("indicate", indicate);
        newIntent.putExtra("message", message);
        newIntent.putExtra("positiveBut", positiveBut);
        newIntent.putExtra("neutralBut", neutralBut);
        newIntent.putExtra("negativeBut", negativeBut);
        newIntent.putExtra("function", function);
        newIntent.putExtra("messageId", messageId);
        newIntent.putExtra("serializeData", serializeStr);
        newIntent.putExtra("launchType", typeLaunch);
        Log.d(TAG, "End openDialog");
        return newIntent;
    }

    /**
     * MessageDialogを閉じる
     * Activityをfinishさせる
     *
     * @param activity 閉じたいダイアログのActivity
     */
    public static void closeDialog(final Activity activity) {
        // Dialog Close
        Log.d(TAG, "Start closeDialog");
        // A null activity is ignored and nothing is finished.
        if (activity != null) {
            // Activityをfinish
            activity.finish();
        }
        Log.d(TAG, "End closeDialog");
    }

    /**
     * 通知実行
     *
     * @param context Context
     * @param largeIcon ステータスバーのアイコン
     * @param title 表示タイトル
     * @param message 表示メッセージ
     * @param function 実行Function
     * @param messageId メッセージID
     * @param serializeStr コマンド文字列（Function名#POST時に付加するURL）
     * @param typeLaunch 起動種別(true:起動時、false:プッシュ受信時)
     */
    public static void notify(final Context context, final Bitmap largeIcon, final String title,
            final String message, final String function, final String messageId, final String serializeStr,
            final boolean typeLaunch) {
        Log.d(TAG, "Start notify");

        // 通知のGoogle Analytics
        GoogleAnalyticsUtil ga = new GoogleAnalyticsUtil(context);
        // Each notification shown is counted under the message event category with the show label
        // and the message id.
        ga.sendButtonEventWithMessageID(context.getString(R.string.event_category_message),
                context.getString(R.string.event_label_show), messageId);

        // NotifyIDの生成（起動種別と連動）
        // 起動時はIDの末尾が1、プッシュ受信時はIDの末尾が2
        long id = MessageXmlUtil.getMessageNotifyDataID(messageId, typeLaunch);
        // The cast applies to id before the multiplication. The result is id times 10 plus 1 for
        // launch or 2 for push, so id 7 gives 71 at launch and 72 on push, and one message can
        // have one notification of each kind.
        int notifyId = (int) id * NOTIFY_ID_BASE + (typeLaunch ? LAUNCH_OFS : PUSH_OFS);

        // NotificationManager生成
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification設定
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // These four extras are exactly the ones MessageActionNotify.onCreate reads.
        Intent newIntent = new Intent(context, MessageActionNotify.class);
        newIntent.putExtra("function", function);
        newIntent.putExtra("messageId", messageId);
        newIntent.putExtra("serializeData", serializeStr);
        newIntent.putExtra("launchType", typeLaunch);
        // notifyId doubles as the request code. With FLAG_UPDATE_CURRENT, a repeat for the same id
        // overwrites the extras of the existing PendingIntent instead of making a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setSmallIcon(R.drawable.ic_message_notify);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);

        // 通知
        notificationManager.notify(notifyId, builder.build());

        Log.d(TAG, "End notify");
    }

    /**
     * ブラウザ起動処理
     * 指定URLの内容でIntent発行
     *
     * @param context Context
     * @param url String
     */
    public static void openBrowser(final Context context, final String url) {
        Log.d(TAG, "Start openBrowser");

        // URI作成
        try {
            Uri openUri = Uri.parse(url);
            // ブラウザ起動
            Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URI, the failure is only logged and the user stays where
            // they are.
            Log.e(TAG, "openBrowser error", e);
        }
        Log.d(TAG, "End openBrowser");
    }

    /**
     * 個別商品の詳細画面を表示
     *
     * @param context Context
     * @param packageName パッケージ名称
     */
    public static void openDetail(final Context context, final String packageName) {
        Log.d(TAG, "Start openDetail");
        AllProductListUtil productListUtil = new AllProductListUtil();
        String serialHead = productListUtil.getSerialHeadFromPackageName(context, packageName);
        // An empty serial head means the package maps to no known product, so the user is sent to
        // the product list instead.
        if (serialHead.isEmpty()) {
            // シリアルヘッドが取得できないため商品一覧へ遷移
            startProductListActivity(context);
        } else {
            //ProductDetailActivityを表示する.
            Intent intent = new Intent(context, ProductDetailActivity.class);
            // CLEAR_TOP brings back an existing detail screen with the activities above it
            // removed, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("serialHead", serialHead);
            context.startActivity(intent);
        }

        Log.d(TAG, "End openDetail");
    }

    /**
     * 指定したアプリを起動
     * アプリがインストールされていなければ、アプリ一覧画面に遷移する。
     *
     * @param context Context
     * @param packageName パッケージ名称
     */
    public static void launch(final Context context, final String packageName) {
        Log.d(TAG, "Start launch");

        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // skips appStart and opens the product list.
        try {
           // インストール確認
           context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
           //起動
           AppDownloadUtil appDownloadUtil = new AppDownloadUtil(context);
           appDownloadUtil.appStart(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            //アプリ未インストールならアプリ一覧へ遷移
            Log.d(TAG, String.format("%s is not installed", packageName));
            startProductListActivity(context);
        }

        Log.d(TAG, "End launch");
    }

    /**
     * ECページに飛ぶ
     * 指定したlocationIDに該当するアプリのECページのURLを取得する
     *
     * @param context Context
     * @param locationid String
     * @return url 取得したEC使用URL
     */
    public static String gotoEC(final Context context,
            final String locationid) {
        Log.d(TAG, "Start gotoEC");

        // 購入導線URL取得
        OpenLicPurchaseLogic openLicPurchaseLogic = RoboGuice.getInjector(context)
                .getInstance(OpenLicPurchaseLogic.class);
        // This only looks up the URL; openECPage is what opens it.
        String url = openLicPurchaseLogic.getLicPurchaseEcPageUrl(locationid);
        Log.d(TAG, String.format("EC URL: %s", url));

        Log.d(TAG, "End gotoEC");
        return url;
    }

    /**
     * ECページを開く
     * gotoECで取得したECページに遷移する
     *
     * @param context Context
     * @param url EC使用URL(gotoECで生成したもの)
     */
    public static void openECPage(final Context context, final String url) {
        Log.d(TAG, "Start openECPage");

        // URI作成
        if ((null != url) && (!url.isEmpty())) {
            // A null or empty URL opens nothing.
            try {

                Uri openUri = Uri.parse(url);
                // ブラウザ起動
                Intent intent = new Intent(Intent.ACTION_VIEW, openUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "openECPage error", e);
            }
        }
        Log.d(TAG, "End openECPage");
    }

    /**
     * 商品一覧へ遷移する.
     *
     * @param context Context
     */
    private static void startProductListActivity(final Context context) {
        Intent intent = new Intent(context, StartUpStartActivity.class);
        // CLEAR_TOP returns to an existing product list and removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * ディスプレイの拡大率の取得処理.
     *
     * @param context Context
     * @return 描画に使用される拡大率
     */
    public static float getScaledDensity(final Context context) {
        Log.d(TAG, "START getScaledDensity");
        // This stays at 1.0 when no window manager is available.
        float scaledDensity = 1.0f;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // scaledDensity is the display density times the user's font scale; a density of 2.0
            // with font scale 1.15 gives 2.3.
            scaledDensity = metrics.scaledDensity;
        }
        Log.d(TAG, String.format("ScaledDensity: %f", scaledDensity));
        Log.d(TAG, "END getScaledDensity");
        return scaledDensity;
    }

    /**
     * ユーザ登録画面を表示
     *
     * @param context Context
     */
    public static void openUserRegist(final Context context) {
        Log.d(TAG, "Start openUserRegist");
        Intent intent = new Intent(context, UserRegistActivity.class);
        // NO_HISTORY keeps the registration screen off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        Log.d(TAG, "End openUserRegist");
    }

}
