/*
 * Puts a launcher shortcut on the home screen, either for another installed app or for this app,
 * by sending the legacy install-shortcut broadcast. Both methods build the launch intent through
 * PackageManager, wrap an icon as a ShortcutIconResource and send a broadcast that carries the
 * launch intent, the label and the icon. The product-app path stops early and sends nothing when
 * the package is not installed, has no launch intent or resolves to no activity.
 */
package com.aldatix.houdai.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class ShortcutUtil {

    // =========================================================================
    // 定数
    // =========================================================================
    // ログ用TAG
    private static final String TAG = ShortcutUtil.class.getName();

    // Intent名称 ショートカット作成
    private static final String SHORTCUT_INTENT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Supplies PackageManager access, resource lookup and sendBroadcast for both methods; it is
     * set once in the constructor.
     */
    private Context mContext = null;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public ShortcutUtil(Context context) {
        mContext = context;
    }

    /**
     * 商品アプリのショートカット作成.
     *
     * @param packageName パッケージ名
     * @param appName アプリ名称
     */
    public void createProductAppShortcut( String packageName, String appName ) {
        Log.d( TAG, "Start createProductAppShortcut" );
        Context shContext = null;
        PackageManager pm = mContext.getPackageManager();

        // 対象アプリからcontext取得
        try {
            // The target app's own context is needed because ShortcutIconResource.fromContext
            // turns the icon id into a resource name using the resources of the context it is
            // given. With mContext, the id would be looked up in this app's resources instead.
            shContext = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d( TAG, "createProductAppShortcut NameNotFoundException", e );
            return;
        }

        // パッケージ名からIntent取得
        Intent startIntent = pm.getLaunchIntentForPackage(packageName);
        if(startIntent == null) {
            Log.d( TAG, "App Intent is null" );
            return;
        }

        // パッケージ名 からResolveInfo取得
        ResolveInfo ri = pm.resolveActivity(startIntent,0);
        // resolveActivity with flags 0 finds the activity the launch intent opens, so the icon
        // taken below is the icon declared by that activity's application.
        if(ri == null) {
            Log.d( TAG, "ResolveInfo is null" );
            return;
        }

        // ResolveInfoからアイコンID取得
        int iconId = ri.activityInfo.applicationInfo.icon;

        // アイコンIDからShortcutIconResource取得
        Intent.ShortcutIconResource sir = Intent.ShortcutIconResource.fromContext(shContext, iconId);

        // The icon resource was built from shContext, so the launcher loads the image from the
        // target package rather than from this app.
        Intent shortcutIntent = new Intent(SHORTCUT_INTENT);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
        // The legacy launcher extra asking the launcher not to add a second shortcut with the same
        // name and intent.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sir);
        mContext.sendBroadcast(shortcutIntent);
        Log.d( TAG, "End createProductAppShortcut" );
    }

    /**
     * ストアアプリのショートカット作成.
     *
     * @param appName アプリ名称
     * @param iconId アイコンID
     */
    public void createStoreAppShortcut( String appName, int iconId) {
        Log.d( TAG, "Start createStoreAppShortcut" );

        // The shortcut launches this app, so its own package name is what gets resolved to a
        // launch intent.
        String packageName = mContext.getApplicationContext().getPackageName();

        PackageManager pm = mContext.getPackageManager();
        Intent startIntent = pm.getLaunchIntentForPackage(packageName);
        if(startIntent == null) {
            Log.d( TAG, "App Intent is null" );
            return;
        }

        // Here iconId must be a resource of this app, because fromContext resolves it against
        // mContext.
        Intent.ShortcutIconResource sir = Intent.ShortcutIconResource.fromContext(mContext, iconId);

        Intent shortcutIntent = new Intent(SHORTCUT_INTENT);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, startIntent);
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sir);
        mContext.sendBroadcast(shortcutIntent);
        Log.d( TAG, "End createStoreAppShortcut" );
    }
}
