/*
 * Decides which license and signature an app package receives when it starts. activation first
 * looks for a stored master serial. Without one, after an expired license, or when a check ends
 * with an error code, the result gets a fixed license built from the injected fixLicense text.
 * With a serial and a network connection, activateOnline reuses a license cache younger than two
 * days or calls the activation service, then runs the expiry, product-list, termination-date and
 * app-update checks. Offline, activateOffline runs the same checks on the cached license only.
 * Every step writes its code and error dialog into the same ActivationSequenceResult, and one
 * LicenseCacheModel is filled and overwritten along the way, so the order of steps decides which
 * license the caller finally gets.
 */
package com.aldatix.houdai.logic.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.aldatix.houdai.MHApp;
import com.aldatix.houdai.errdialog.AuthErrInfoUpdate;
import com.aldatix.houdai.errdialog.AuthErrNetwork;
import com.aldatix.houdai.errdialog.AuthErrOk;
import com.aldatix.houdai.errdialog.AuthErrPlan;
import com.aldatix.houdai.errdialog.AuthErrServer;
import com.aldatix.houdai.errdialog.AuthErrTerminate;
import com.aldatix.houdai.errdialog.AuthErrUnknown;
import com.aldatix.houdai.errdialog.AuthErrWarnSystemTime;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.ActivationSequenceLogic;
import com.aldatix.houdai.logic.AppUpdateCheckSequenceLogic;
import com.aldatix.houdai.logic.GetAllProductListLogic;
import com.aldatix.houdai.model.HodaiProduct;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.houdai.util.HodaiLogUtil;
import com.aldatix.houdai.util.TimeCheckUtil;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.model.billing.ActivationLicense;
import com.aldatix.snhodai.logic.lib.model.billing.LicenseCacheModel;
import com.aldatix.snhodai.logic.lib.util.HodaiDateUtil;
import com.aldatix.snhodai.logic.lib.util.NetworkCheckUtil;

import java.text.ParseException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * ActivationSequenceLogicインタフェースの実装クラス.
 */
public class ActivationSequenceLogicImpl implements ActivationSequenceLogic {
    /** ログ用TAG. */
    private static final String TAG = ActivationSequenceLogicImpl.class.getName();

    /** キャッシュ有効期限. */
    private static final long LIC_CACHE_TIME_DIF = (24 * 60 * 60 * 1000) * 2;

    /** Context. */
    private Context mContext;

    /** ライセンス読出し用.. */
    private String mFixLicenseStr;

    /** アクティベーションロジック. */
    @Inject
    private ActivationLogic activationLogic;

    /** ライセンスキャッシュロジック. */
    @Inject
    private LicenseCacheLogic licenseCacheLogic;

    /** アプリ更新チェックロジック. */
    @Inject
    private AppUpdateCheckSequenceLogic appUpdateCheckSequenceLogic;

    /** ほうだい商品取得ロジック. */
    @Inject
    private GetAllProductListLogic getAllProductListLogic;

    /**
     * コンストラクタ.
     *
     * @param context Context
     * @param fixLicense ライセンス読出し用文字列
     */
    @Inject
    public ActivationSequenceLogicImpl(Context context,
            @Named("fixLicense") String fixLicense) {
        // Guice runs this constructor first and fills the four @Inject fields afterwards, so those
        // collaborators cannot be used here. fixLicense is the JSON text that
        // createNoHodaiLicenseData parses each time the fixed license is needed.
        this.mContext = context;
        this.mFixLicenseStr = fixLicense;
    }

    /**
     * The result leaves with a license and signature: createResult copies what the model holds
     * now, and createResultDummy first replaces it with the fixed license. An online false with
     * code OK keeps the model's content. That covers a server license without a plan (the server
     * license stays) and an expired license (already replaced by the fixed one). Any other code,
     * such as ErrPlan, ErrServer or InfoUpdate, gets the fixed license.
     */
    @Override
    public ActivationSequenceResult activation(String packageName, HodaiLogUtil.OpenLogExeType exeType) {
        Log.d(TAG, "Start activation");

        // 返り値生成.
        ActivationSequenceResult resultData = new ActivationSequenceResult();

        // ライセンス情報.
        LicenseCacheModel licenseCacheModel = new LicenseCacheModel();

        // マスタシリアル有効判定
        boolean bResult = checkMasterSerial(resultData, licenseCacheModel);
        // A false here means no master serial is stored; checkMasterSerial has already set OK, and
        // the else branch rebuilds the fixed license into the result.
        if (bResult) {
            // ネットワーク接続状態判定
            NetworkCheckUtil networkCheckUtil = new NetworkCheckUtil(mContext);
            // Without a connection the activation service is skipped and only the cached license
            // is used.
            if (networkCheckUtil.checkNetwork()) {
                // オンライン
                boolean result = activateOnline(resultData, licenseCacheModel, packageName, exeType);
                if (result) {
                    createResult(resultData, licenseCacheModel);
                } else {
                    if (resultData.getAuthErrCode().equals(AuthErrCode.OK)) {
                        createResult(resultData, licenseCacheModel);
                    } else {
                        createResultDummy(resultData, licenseCacheModel);
                    }
                }
            } else {
                // オフライン
                activateOffline(resultData, licenseCacheModel, packageName, exeType);

                // The offline path never runs the update check. OK here means the cached license
                // passed every check, or had expired and was already replaced. ErrNetwork,
                // ErrUnknown, ErrPlan and ErrTerminate all fall back to the fixed license.
                if (resultData.getAuthErrCode().equals(AuthErrCode.OK)) {
                    createResult(resultData, licenseCacheModel);
                } else {
                    createResultDummy(resultData, licenseCacheModel);
                }
            }
        } else {
            // 非ほうだい
            createResultDummy(resultData, licenseCacheModel);
        }

        Log.d(TAG, "End activation");

        return resultData;
    }

    /**
     * アクティベーション正常時の処理.
     *
     * @param resultData 返り値
     * @param licenseCacheModel ライセンス
     */
    private void createResult(ActivationSequenceResult resultData,
            LicenseCacheModel licenseCacheModel) {
        Log.d(TAG, "Start createResult");

        // Copies the model's current license and signature unchanged, so whatever the earlier
        // steps stored there is what the caller receives.
        resultData.setLicense(licenseCacheModel.getLicenseResult());
        resultData.setSignature(licenseCacheModel.getSignature());

        Log.d(TAG, "End createResult");
    }

    /**
     * アクティベーション異常時の処理.
     *
     * @param resultData 返り値
     * @param licenseCacheModel ライセンス
     */
    private void createResultDummy(ActivationSequenceResult resultData,
            LicenseCacheModel licenseCacheModel) {
        Log.d(TAG, "Start createResultDummy");

        // Overwrites whatever the model held with the fixed license before copying. If parsing the
        // fixed license fails, the earlier content stays and is copied as it is.
        createNoHodaiLicenseData(licenseCacheModel);
        resultData.setLicense(licenseCacheModel.getLicenseResult());
        resultData.setSignature(licenseCacheModel.getSignature());

        Log.d(TAG, "End createResultDummy");
    }

    /**
     * マスタシリアルチェック.
     *
     * @param resultData 返値
     * @param licenseCacheModel ライセンス
     * @return true 処理続行, false 異常終了
     */
    private boolean checkMasterSerial(ActivationSequenceResult resultData,
            LicenseCacheModel licenseCacheModel) {
        Log.d(TAG, "Start checkMasterSerial");

        boolean bResult = true;

        // The serial comes from the private preferences file SHODAI under key masterserial. The
        // empty default makes a missing entry count the same as an empty one.
        SharedPreferences pref = this.mContext.getSharedPreferences("SHODAI",
                Context.MODE_PRIVATE);
        String masterSerial = pref.getString("masterserial", "");

        // マスターシリアルの有無判定.
        if (TextUtils.isEmpty(masterSerial)) {
            Log.d(TAG, "Master serial is empty");

            // データ生成
            this.createNoHodaiLicenseData(licenseCacheModel);
            // 結果
            resultData.setAuthErrCode(AuthErrCode.OK);
            // 画面制御用
            resultData.setAuthError(AuthErrOk.Stub(mContext));

            // Returning false sends activation straight to createResultDummy, which builds the
            // fixed license a second time.
            bResult = false;
        }

        Log.d(TAG, "End checkMasterSerial");

        return bResult;
    }

    /**
     * ロジックから取得した商品情報(ライセンスキャッシュにあるライセンス情報)から、
     * パッケージ名による商品情報抽出と使用停止日チェックを行う.
     *
     * @param packageName パッケージ名
     * @param resultData 返値
     * @param licenseCacheModel ライセンスキャッシュ
     * @param updateCheck true: アップデートチェック実施, false: アップデートチェック不要
     * @return 有効商品, 無い場合はnull
     */
    private HodaiProduct activationProduct(String packageName,
            ActivationSequenceResult resultData, LicenseCacheModel licenseCacheModel,
            boolean updateCheck) {
        // Uses the model's licstring to fetch the owned product list, then narrows it to the
        // requested package and its termination date. Each failure sets one code: a null list
        // gives ErrUnknown, no match gives ErrPlan, a failed termination check gives ErrTerminate.
        // With updateCheck true the code goes through updateCheck, where a pending app update
        // turns it into InfoUpdate; with false it is set directly with its dialog. On success the
        // product is returned and the code is left for the caller.
        Log.d(TAG, "Start activationProduct");

        HodaiProduct product = null;

        // ほうだい情報のシリアルを取得
        String licenseStr = licenseCacheModel.getLicenseData().getLicstring();

        AllProductListUtil allListUtil = new AllProductListUtil();
        // A null model, whatever caused it, maps to ErrUnknown.
        GetAllProductListLogic.GetAllProductListResultModel allListModel = allListUtil.getModelAllProductListEx(mContext,
                getAllProductListLogic, licenseStr);
        if (allListModel == null) {
            //不明なエラー
            if (updateCheck) {
                updateCheck(resultData, ActivationSequenceLogic.AuthErrCode.ErrUnknown);
            } else {
                // アップデートチェック不要の場合
                Log.d(TAG, "ErrUnknown");
                resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.ErrUnknown);
                // 画面制御用
                resultData.setAuthError(AuthErrUnknown.Stub());
            }

            Log.d(TAG, "End activationProduct");
        } else {
            // 所持している商品情報を取得
            List<HodaiProduct> products = allListModel.getProducts();

            // リクエストしたパッケージ名が有効化済みかチェック
            product = checkPackageProduct(packageName, products);
            if (product == null) {
                // ほうだい登録がない場合
                if (updateCheck) {
                    updateCheck(resultData, ActivationSequenceLogic.AuthErrCode.ErrPlan);
                } else {
                    // アップデートチェック不要の場合
                    Log.d(TAG, "ErrPlan");
                    resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.ErrPlan);
                    // 画面制御用
                    resultData.setAuthError(AuthErrPlan.Stub(mContext));
                }
            } else {
                // ほうだい登録がある場合

                // 使用停止日チェック
                String terminate = product.getTerminate();
                // A false result drops the product below, so callers treat the package as having
                // no valid activation.
                boolean bResult = TimeCheckUtil.checkTerminate(terminate);
                if (!bResult) {
                    if (updateCheck) {
                        updateCheck(resultData, ActivationSequenceLogic.AuthErrCode.ErrTerminate);
                    } else {
                        // アップデートチェック不要の場合
                        Log.d(TAG, "ErrTerminate");
                        resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.ErrTerminate);
                        // 画面制御用
                        resultData.setAuthError(AuthErrTerminate.Stub(mContext));
                    }

                    // 使用停止されている場合は、有効商品として保持しない.
                    product = null;
                }
            }

            Log.d(TAG, "End activationProduct");
        }

        return product;
    }

    /**
     * アクティベーションログの保存.
     *
     * @param licenseInfo ライセンス情報
     * @param appProductInfo 商品情報
     * @param exeType 起動タイプ
     */
    private void saveAuthLog(ActivationLicense licenseInfo, HodaiProduct appProductInfo,
            HodaiLogUtil.OpenLogExeType exeType) {
        Log.d(TAG, "Start saveAuthLog");

        // Both arguments are dereferenced, so licenseInfo and appProductInfo must be non-null. The
        // log gets the master serial and licstring from the license and the serial head from the
        // product.
        HodaiLogUtil.writeOpenLog(this.mContext, licenseInfo.getM_serial(),
                licenseInfo.getLicstring(), appProductInfo.getSerialhead(), exeType);

        Log.d(TAG, "End saveAuthLog");
    }

    /**
     * アクティベーション(オンライン).
     *
     * @param resultData 返値
     * @param licenseCacheModel ライセンス
     * @param packageName パッケージネーム
     * @param exeType 起動タイプ
     * @return true: アクティベーション実施, false: アクティベーション未実施(ほうだい非契約など)
     */
    private boolean activateOnline(ActivationSequenceResult resultData,
            LicenseCacheModel licenseCacheModel, String packageName, HodaiLogUtil.OpenLogExeType exeType) {
        // resultCode only mirrors bResult, so the method returns bResult as last set in whichever
        // branch ran.
        int resultCode;

        Log.d(TAG, "Start activateOnline");

        // A false result means activationProc already set the code: WarnSystemTime, OK for a
        // license without a plan, ErrServer, or InfoUpdate in their place. A true result means the
        // model holds a young cache, a new server plan license, or an older cache accepted after a
        // service failure.
        boolean bResult = activationProc(resultData, licenseCacheModel);
        if (!bResult) {
            Log.d(TAG, "End activateOnline");
            resultCode = bResult ? 1 : 0;
        } else {
            // 有効期限判定
            String expireDt = licenseCacheModel.getLicenseData().getExpiredt();
            // An expired license is not treated as an error: the fixed license replaces it, the
            // code is OK and false is returned, so activation hands out the fixed license.
            if (!TimeCheckUtil.checkExpire(expireDt)) {
                // データ生成
                this.createNoHodaiLicenseData(licenseCacheModel);
                // 結果
                resultData.setAuthErrCode(AuthErrCode.OK);
                // 画面制御用
                resultData.setAuthError(AuthErrOk.Stub(mContext));

                // 返値
                bResult = false;

                Log.d(TAG, "End activateOnline");
                resultCode = bResult ? 1 : 0;
            } else {
                HodaiProduct product = activationProduct(
                        packageName, resultData, licenseCacheModel, true);
                // Only a usable product leads to the OK update check and the launch log.
                // updateCheck may still change the code to InfoUpdate while the method returns
                // true, so activation then gives out the real license together with the update
                // dialog.
                if (product != null) {
                    // ほうだい登録が有効なパッケージの場合

                    // アップデートチェック
                    updateCheck(resultData, ActivationSequenceLogic.AuthErrCode.OK);

                    saveAuthLog(licenseCacheModel.getLicenseData(), product, exeType);
                } else {
                    // 有効なパッケージが無い場合
                    bResult = false;
                }

                Log.d(TAG, "End activateOnline");
                resultCode = bResult ? 1 : 0;
            }
        }

        return (resultCode != 0);
    }

    /**
     * アクティベーション(オフライン).
     *
     * @param resultData 返値
     * @param licenseCacheModel ライセンスキャッシュ
     * @param packageName パッケージネーム
     * @param exeType 起動タイプ
     */
    private void activateOffline(ActivationSequenceResult resultData,
            LicenseCacheModel licenseCacheModel, String packageName, HodaiLogUtil.OpenLogExeType exeType) {
        // Unlike the online path, no two-day age limit is applied here; the cache is used whenever
        // getAndCheckLicenseCache accepts it.
        Log.d(TAG, "Start activateOffline");

        // ライセンスキャッシュの情報取得(有効判定あり)
        boolean bLicenseCacheResult = licenseCacheLogic.getAndCheckLicenseCache(licenseCacheModel);
        if (!bLicenseCacheResult) {
            // 失敗した場合
            Log.d(TAG, "ErrNetwork");
            // With no connection and no usable cache nothing can be checked, so activation falls
            // back to the fixed license.
            resultData.setAuthErrCode(AuthErrCode.ErrNetwork);
            // 画面制御用
            resultData.setAuthError(AuthErrNetwork.Stub());

            Log.d(TAG, "End activateOffline");
        } else {
            // ライセンスキャッシュ取得成功した場合

            // 有効期限判定
            String expireDt = licenseCacheModel.getLicenseData().getExpiredt();
            if (!TimeCheckUtil.checkExpire(expireDt)) {
                // データ生成
                this.createNoHodaiLicenseData(licenseCacheModel);
                // 結果
                resultData.setAuthErrCode(AuthErrCode.OK);
                // 画面制御用
                resultData.setAuthError(AuthErrOk.Stub(mContext));

                Log.d(TAG, "End activateOffline");
            } else {
                // 有効判定が正常な場合
                HodaiProduct product = activationProduct(
                        packageName, resultData, licenseCacheModel, false);
                if (product != null) {
                    // ほうだい登録が有効なパッケージの場合
                    Log.d(TAG, "Activation is OK");

                    // Only the code is set on success; the dialog field is not touched here.
                    resultData.setAuthErrCode(AuthErrCode.OK);

                    // アクティベーションログの保存
                    saveAuthLog(licenseCacheModel.getLicenseData(), product, exeType);
                }

                Log.d(TAG, "End activateOffline");
            }
        }
    }

    /**
     * アクティベーション共通.
     *
     * @param resultData 返値
     * @param licenseCacheModel ライセンス
     * @return true 成功, false 失敗
     */
    private boolean activationProc(ActivationSequenceResult resultData,
            LicenseCacheModel licenseCacheModel) {
        // A cache less than two days old is used as it is. Otherwise the service is called with
        // the master serial and the Android ID. On success the license ctime is checked against
        // the device clock, the new license and signature replace the model's content, and only a
        // plan license is saved back to the cache. On any other service result, an older cache is
        // accepted if getAndCheckLicenseCache still finds it valid; otherwise the code is
        // ErrServer.
        Log.d(TAG, "Start activationProc");

        int resultCode;
        boolean bResult = true;

        // 1.ライセンスキャッシュのタイムスタンプ更新期限チェック
        boolean isCacheValid = checkActivationCache(licenseCacheModel);
        // checkActivationCache has already loaded the cache into the model, so true leaves that
        // license for activateOnline to check.
        if (isCacheValid) {
            Log.d(TAG, "End activationProc");
            resultCode = bResult ? 1 : 0;
        } else {
            Log.d(TAG, "Activation API");

            // 2.マスタシリアル取得
            Context context = this.mContext;
            SharedPreferences pref = context.getSharedPreferences("SHODAI",
                    Context.MODE_PRIVATE);
            // MHApp.getAndroidId supplies the device identity sent with the serial.
            String mSerial = pref.getString("masterserial", "");

            // 3.アクティベーション
            ActivationLogic.ActivationResultCustomModel activationResultCustomModel = activationLogic
                    .doActivationEx(mSerial, MHApp.getAndroidId());

            // Any result code other than OK, whatever its reason, takes the cache fallback in the
            // else branch.
            if (activationResultCustomModel.getActivationResultModel().getEnumResultCode().equals(
                    ActivationLogic.ActivationResultCode.OK)) {
                // アクティベーションが正常終了した場合
                String ctime = activationResultCustomModel.getActivationResultModel().getLicense()
                        .getCtime();

                // 4.システム時間との差分チェック
                bResult = TimeCheckUtil.checkSystemTime(ctime);
                // A ctime too far from the device clock ends the step with WarnSystemTime before
                // anything is stored. Because this returns false with a non-OK code, activation
                // replaces the model's content with the fixed license.
                if (!bResult) {
                    // システム時間不正の場合
                    updateCheck(resultData, ActivationSequenceLogic.AuthErrCode.WarnSystemTime);
                } else {
                    // システム時間正常の場合

                    // ライセンスキャッシュ情報保持
                    String license = activationResultCustomModel.getJsonStr();
                    String signature = activationResultCustomModel.getSignature();
                    // The model takes the server JSON and signature before the plan check. For a
                    // license without a plan, this server license is what activation returns with
                    // code OK.
                    licenseCacheModel.setLicenseCache(license, signature);

                    if (!activationResultCustomModel.getActivationResultModel().getLicense()
                            .isHodai()) {
                        // ほうだい契約ない場合

                        Log.d(TAG, "OK");
                        resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.OK);
                        // 画面制御用
                        resultData.setAuthError(AuthErrOk.Stub(mContext));

                        // A license without a plan ends the step with OK and false; it is not
                        // written to the cache.
                        bResult = false;
                    } else {
                        // ほうだい契約ある場合

                        // ライセンスキャッシュ更新
                        licenseCacheLogic.saveLicenseCache(licenseCacheModel);
                    }
                }
            } else {
                // アクティベーション失敗した場合

                // ライセンスキャッシュの取得(有効判定あり)
                boolean bLicenseCacheResult = licenseCacheLogic
                        .getAndCheckLicenseCache(licenseCacheModel);

                // This second cache load applies no two-day limit, so a license older than that
                // still lets activation go on when the service fails.
                if (!bLicenseCacheResult) {
                    // 失敗した場合(ライセンスキャッシュがない場合など)
                    bResult = false;
                    updateCheck(resultData, ActivationSequenceLogic.AuthErrCode.ErrServer);
                }
            }

            Log.d(TAG, "End activationProc");
            resultCode = bResult ? 1 : 0;
        }

        return (resultCode != 0);
    }

    /**
     * ライセンスキャッシュタイムスタンプ期限判定.
     *
     * @param licenseCacheModel ライセンス
     * @return true 有効, false 無効
     */
    private boolean checkActivationCache(LicenseCacheModel licenseCacheModel) {
        // Loads the cache into the model as a side effect even when it then reports false, and
        // requires a non-empty ctime within LIC_CACHE_TIME_DIF.
        Log.d(TAG, "Start checkActivationCache");

        boolean bResult = true;

        // ライセンスキャッシュの取得(有効判定あり)
        boolean bLicenseCacheResult = licenseCacheLogic.getAndCheckLicenseCache(licenseCacheModel);

        if (!bLicenseCacheResult) {
            // ライセンスキャッシュの取得に失敗した場合
            bResult = false;
        } else {
            try {
                // キャッシュ作成日時を取得
                String ctime = licenseCacheModel.getLicenseData().getCtime();
                // LIC_CACHE_TIME_DIF is 24 × 60 × 60 × 1000 = 86,400,000 ms per day, times 2 =
                // 172,800,000 ms, and that value is passed to the elapsed-time check.
                if (!TextUtils.isEmpty(ctime)) {
                    // ライセンス有効か否か.
                    if (!HodaiDateUtil.isOverElapsedTime(ctime, LIC_CACHE_TIME_DIF)) {
                        // ライセンスキャッシュ正常の場合
                        bResult = true;
                    } else {
                        // ライセンスキャッシュ異常の場合
                        bResult = false;
                    }
                } else {
                    // 作成日時が無い場合は無効
                    bResult = false;
                }
            } catch (ParseException e) {
                // パース失敗時
                Log.d(TAG, "checkActivationCache ParseException", e);
                // An unparsable ctime counts as invalid, which sends activationProc to the
                // service.
                bResult = false;
            }
        }

        Log.d(TAG, String.format("Check result: %s", Boolean.toString(bResult)));
        Log.d(TAG, "End checkActivationCache");

        return bResult;
    }

    /**
     * リクエストしたパッケージ名とレスポンスしたパッケージ名のチェック.
     *
     * @param packageName パッケージネーム
     * @param products ほうだい商品一覧
     * @return ほうだい商品
     */
    private HodaiProduct checkPackageProduct(String packageName, List<HodaiProduct> products) {
        Log.d(TAG, "Start checkPackageProduct");

        String apiPackageName;
        HodaiProduct product;
        // This is a linear search that returns the first product whose package name equals the
        // request, so later duplicates are never reached. An empty list gives null. A null
        // packageName throws NullPointerException as soon as the list has an entry.
        for (int nIndex = 0; nIndex < products.size(); nIndex++) {
            apiPackageName = products.get(nIndex).getPackagename();

            if (packageName.equals(apiPackageName)) {
                Log.d(TAG,
                        String.format("Package Name %s is find", packageName));

                product = products.get(nIndex);
                return product;
            }
        }

        Log.d(TAG, "End checkPackageProduct");

        product = null;
        return product;
    }

    /**
     * 非ほうだいと判定した際のデータ生成.
     *
     * @param licenseCacheModel ライセンス
     * @return true 成功, false 失敗
     */
    private boolean createNoHodaiLicenseData(LicenseCacheModel licenseCacheModel) {
        Log.d(TAG, "Start createNoHodaiLicenseData");

        boolean bResult = false;

        try {
            // 固定値からのライセンス値生成
            ObjectMapper mapper = new ObjectMapper();

            // Jackson's findPath takes the first field named license anywhere in the tree as the
            // license JSON. Gson then reads the whole text as an ActivationResultModel only to get
            // its signature.
            JsonNode fixLicense = mapper.readTree(this.mFixLicenseStr);
            // If no license field exists, or it is not an object, the cast to ObjectNode throws.
            // Like any parse error this is caught below, the model keeps its earlier content and
            // false is returned.
            String licenseJson = ((ObjectNode) (fixLicense.findPath("license"))).toString();

            Gson gson = new Gson();
            ActivationLogic.ActivationResultModel activationResultModel = gson.fromJson(
                    ((ObjectNode) (fixLicense)).toString(), ActivationLogic.ActivationResultModel.class);
            String signature = activationResultModel.getSignature();

            // ライセンスキャッシュ情報保持
            licenseCacheModel.setLicenseCache(licenseJson, signature);

            bResult = true;
        } catch (Exception e) {
            Log.d(TAG, "Create data error", e);
        }

        Log.d(TAG, "End createNoHodaiLicenseData");

        return bResult;
    }

    /**
     * アプリ更新チェック.
     *
     * @param resultData 返値
     * @param authErrCode エラーコード
     * @return アップデートが必要ならtrue, アップデート不要ならfalse
     */
    private boolean updateCheck(ActivationSequenceResult resultData,
            ActivationSequenceLogic.AuthErrCode authErrCode) {
        // A pending app update overrides the given code with InfoUpdate, so a success or a failure
        // can both surface as InfoUpdate. Otherwise the given code is kept and paired with its
        // dialog, except that OK sets only the code.
        boolean result = appUpdateCheckSequenceLogic.checkAppUpdate();
        if (result) {
            Log.d(TAG, "InfoUpdate");
            resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.InfoUpdate);
            // 画面制御用
            resultData.setAuthError(AuthErrInfoUpdate.Stub(mContext));
        } else {
            switch (authErrCode) {
                case OK:
                    Log.d(TAG, "Activation is OK");
                    resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.OK);
                    break;

                case ErrUnknown:
                    Log.d(TAG, "ErrUnknown");
                    resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.ErrUnknown);
                    // 画面制御用
                    resultData.setAuthError(AuthErrUnknown.Stub());

                    break;

                case ErrPlan:
                    Log.d(TAG, "ErrPlan");
                    resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.ErrPlan);
                    // 画面制御用
                    resultData.setAuthError(AuthErrPlan.Stub(mContext));
                    break;

                case ErrTerminate:
                    Log.d(TAG, "ErrTerminate");
                    resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.ErrTerminate);
                    // 画面制御用
                    resultData.setAuthError(AuthErrTerminate.Stub(mContext));

                    break;

                case WarnSystemTime:
                    Log.d(TAG, "WarnSystemTime");
                    resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.WarnSystemTime);
                    // 画面制御用
                    resultData.setAuthError(AuthErrWarnSystemTime.Stub(mContext));
                    break;

                case ErrServer:
                    Log.d(TAG, "ErrServer");
                    resultData.setAuthErrCode(ActivationSequenceLogic.AuthErrCode.ErrServer);
                    // 画面制御用
                    resultData.setAuthError(AuthErrServer.Stub());

                    break;

                // Codes without a case here, such as ErrNetwork or InfoUpdate, leave resultData
                // unchanged.
                default:
                    break;
            }
        }

        return result;
    }
}
