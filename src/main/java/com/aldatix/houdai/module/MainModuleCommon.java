/*
 * Abstract Guice base for the app's modules. createModuleByEnv reads the env string resource,
 * tries to build a same-package subclass named after it through reflection, and otherwise returns
 * MainModule. When Guice later calls configure, the BillingLibModule bindings come first, then
 * each entry of the setting raw resource as a @Named String constant, then the subclass's
 * configurePerStage.
 */
package com.aldatix.houdai.module;

import android.content.Context;
import android.util.Log;

import com.google.inject.name.Names;
import com.aldatix.houdai.R;
import com.aldatix.snhodai.logic.lib.BillingLibModule;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 * DI機能の定義
 */
public abstract class MainModuleCommon extends BillingLibModule {

    private static final String TAG = MainModuleCommon.class.getName();

    protected Context context;
    protected String environment;

    /**
     * 接続先環境に応じたモジュールを生成する。
     *
     * @param context 環境設定の取得とモジュール生成に使用。
     * @return モジュールクラスのインスタンス。
     */
    public static MainModuleCommon createModuleByEnv(Context context) {

        // Stays null unless an environment module is found and built. For example, env "dev" loads
        // com.aldatix.houdai.module.DevModule through its public (Context) constructor.
        MainModuleCommon result = null;

        String env = getEnvironment(context);

        // 指定された環境に対応するカスタムモジュールをロードする。
        if (env != null && env.length() > 0) {
            try {
                // Only the first character is upper-cased: "staging" maps to StagingModule, while
                // "STAGING" maps to STAGINGModule. A missing class, no public (Context)
                // constructor, a throwing constructor or a class that is not a MainModuleCommon
                // all land in the catch and fall back silently.
                String moduleClassName = "com.aldatix.houdai.module."
                        + getModuleClassName(env);
                Class<?> clazz = Class.forName(moduleClassName);
                Constructor<?> constructor = clazz.getConstructor(Context.class);
                result = (MainModuleCommon) constructor.newInstance(context);

                Log.i(TAG, "Load Module " + moduleClassName);
            } catch (Exception e) {
                // 例外は握りつぶし、デフォルトのモジュールを使用する。
            }
        }

        // カスタムモジュールをロードできなかった場合は、デフォルトのモジュールとする。
        if (result == null) {
            result = new MainModule(context);
            Log.i(TAG, "Load Module " + MainModule.class.getName());
        }

        return result;
    }

    /** 環境に対応したカスタムモジュールクラス名を返す。 */
    private static String getModuleClassName(String env) {

        // 先頭をUpperCaseにし、Moduleクラス名の規則に合わせる。
        return Character.toUpperCase(env.charAt(0)) + env.substring(1) + "Module";
    }

    /** 環境依存設定を取得する。 */
    public static String getEnvironment(Context context) {

        String result = null;

        try {
            // A missing or unreadable resource throws and is swallowed, so callers always get a
            // non-null string.
            result = context.getResources().getString(R.string.env);
        } catch (Exception e) {
            // 例外は握りつぶす。
        }

        // 取得できない場合は空文字とする。
        if (result == null) {
            result = "";
        }

        return result;
    }

    public MainModuleCommon(Context context) {
        this.context = context;
        this.environment = getEnvironment(context);
    }

    @Override
    protected void configure() {
        super.configure();

        // Every property key becomes an @Named binding, so a key also bound under that name
        // elsewhere in the same injector is a duplicate binding error.
        Names.bindProperties(binder(), loadProperties());
        configurePerStage();
    }

    private Properties loadProperties() {
        // try-with-resources closes the stream on both paths; an IOException becomes an unchecked
        // exception that aborts injector creation.
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.setting)) {
            Properties prop = new Properties();
            prop.load(inputStream);
            return prop;
        } catch (IOException e) {
            throw new RuntimeException("setting.properties読み込み失敗", e);
        }
    }

    /** ステージごとの差分オーバーライド用メソッド */
    abstract void configurePerStage();
}
