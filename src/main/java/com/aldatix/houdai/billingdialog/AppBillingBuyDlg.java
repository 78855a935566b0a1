/*
 * Shows a purchase dialog for one product that the user cannot dismiss by back press or outside
 * touch. The package name, product ID and developer payload arrive as arguments. A background task
 * loads account, card and item data and then fills in the name, price, payment choices and
 * password field. If that load reports a missing account, login, card or an error, a follow-up
 * dialog opens instead, and its button click comes back through onDlgBtnClick, which reruns the
 * load. Pressing buy starts a second background task that passes the stored serial and ID, the
 * password, the chosen payment method and the price saved by the load to the purchase logic. On
 * success the password and its save option are stored and the result goes back to the activity.
 */
package com.aldatix.houdai.billingdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.AppBillingBuyInitLogic;
import com.aldatix.houdai.logic.AppBillingBuyItemLogic;
import com.aldatix.houdai.util.AllProductListUtil;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.KeyValueArrayAdapter;
import com.aldatix.houdai.util.SecureManager;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;

/**
 * Also acts as the button listener for the follow-up dialogs it opens with showNewDialog, so their
 * clicks return to onDlgBtnClick below.
 */
public class AppBillingBuyDlg extends AppBillingDlgBase implements AppBillingDlgBase.AppBillingDlgBtnClickListener {

    // 保存済みパスワードを使う場合に入力欄へ表示するダミー文字列
    private static final String DUMMY_PASSWORD = "vqpBX9k7XcSEpREJ";

    private static final String TAG = AppBillingBuyDlg.class.getName();

    /**
     * Stays null until onActivityCreated, and every use below checks for null, so an analytics
     * event fired before then is skipped rather than failing.
     */
    private GoogleAnalyticsUtil mGaUtil = null;

    /**
     * Set by Guice field injection, never assigned in this class; it runs the initial data load
     * for the dialog.
     */
    @Inject
    private AppBillingBuyInitLogic appBillingBuyInitLogic;

    /**
     * Also set by field injection; it performs the actual purchase call from buyItem.
     */
    @Inject
    private AppBillingBuyItemLogic appBillingBuyItemLogic;

    /**
     * Only the three caller values go into the argument bundle here; the price in micros is added
     * to the same bundle later, and only when initialization succeeds.
     */
    public static AppBillingBuyDlg newInstance(String packageName, String productId,
                                                String developerPayload) {
        AppBillingBuyDlg buyDlg = new AppBillingBuyDlg();
        Bundle bundle = new Bundle();
        bundle.putString(BillingKey.BillingBuyDlgKey.BUNDLE_PACKAGE_NAME.getKey(),
                packageName);
        bundle.putString(BillingKey.BillingBuyDlgKey.BUNDLE_PRODUCT_ID.getKey(), productId);
        bundle.putString(BillingKey.BillingBuyDlgKey.BUNDLE_DEVELOPER_PAYLOAD.getKey(),
                developerPayload);
        buyDlg.setArguments(bundle);
        return buyDlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateDialog");
        // requestFeature in setupDialog is only accepted before the window has content, so the
        // window is configured here, before the view from onCreateView is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        setupDialog(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "Start onCreateView");
        View v = inflater.inflate(R.layout.dialog_billing_buy, null);
        // Buttons are wired before initDialog starts its background load, so they are live while
        // the data is still being fetched.
        setupView(v);
        initDialog(v);
        Log.d(TAG, "End onCreateView");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "Start onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // ダイアログの横幅を画面の短辺の80%にする
        WindowManager.LayoutParams params =
                getDialog().getWindow().getAttributes();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Takes the shorter screen side, so the dialog stays the same size in either orientation;
        // for example, 1080x1920 and 1920x1080 both give 1080, and 80% of that sets the width to
        // 864 pixels.
        int displayWidth = (displayMetrics.widthPixels>displayMetrics.heightPixels)?
                displayMetrics.heightPixels:displayMetrics.widthPixels;
        int width = (int)(displayWidth * 0.8);
        params.width = width;
        getDialog().getWindow().setAttributes(params);

        // Created only after the view exists, so the screen event in onStart and a quick cancel or
        // buy press may still find it null.
        mGaUtil = new GoogleAnalyticsUtil(getActivity());
    }

    /**
     * ダイアログ初期化取得
     * @param v Viewクラス
     */
    private void initDialog(View v) {
        Log.d(TAG, "Start initDialog");
        final View view = v;
        // The task gets this dialog, the root view and the info layout id; the data work runs in
        // doInBackground and its result is handed to onFinish.
        AppBillingAsyncTask<AppBillingBuyInitLogic.InitBillingDlgResultModel> taskInitDialog = new AppBillingAsyncTask
                <AppBillingBuyInitLogic.InitBillingDlgResultModel>(this, v, R.id.layout_billing_info) {

            @Override
            protected AppBillingBuyInitLogic.InitBillingDlgResultModel doInBackground(Void... args) {
                Log.d(TAG, "Start doInBackground");
                SharedPreferences pref = getPreference();
                SecureManager secure = new SecureManager(getActivity());
                //メールアドレス（ID）の取得
                String snid = pref.getString("snid", null);
                //パスワード取得
                String password = secure.decryptString(pref.getString("password", ""));
                //マスタシリアルの取得
                String masterSerial = pref.getString("masterserial", "");
                //パッケージネームと製品IDの取得
                String packageName = "";
                String productId = "";
                // If no arguments were set, the package name and product ID stay empty strings and
                // go to the init logic as they are.
                Bundle bundle = getArguments();
                if(bundle != null) {
                    packageName = bundle.getString(BillingKey.BillingBuyDlgKey
                            .BUNDLE_PACKAGE_NAME.getKey(), "");
                    productId = bundle.getString(BillingKey.BillingBuyDlgKey
                            .BUNDLE_PRODUCT_ID.getKey(), "");
                }

                // Reads the ID, the decrypted saved password and the master serial from
                // preferences, then lets the init logic decide which result state applies.
                return appBillingBuyInitLogic.initBillingData(snid, password, masterSerial,
                        packageName, productId);
            }

            @Override
            protected void onFinish(AppBillingBuyInitLogic.InitBillingDlgResultModel resultModel) {
                Log.d(TAG, "Start onFinish");
                // Only a successful load stores the price in micros in the arguments; buyItem
                // reads it back with a default of 0, so a purchase made without a successful load
                // sends 0.
                if (resultModel.result
                        .equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_OK)) {
                    Bundle bundle = getArguments();
                    bundle.putLong(BillingKey.BillingBuyDlgKey.BUNDLE_PRICE_AMOUNT_MICROS.getKey(),
                            resultModel.itemInfo.priceAmountMicros);
                }
                // Called for every result, because initDialogUI itself sends failures to
                // checkInitError.
                initDialogUI(view, resultModel);
            }
        };
        taskInitDialog.execute();
        Log.d(TAG, "End initDialog");
    }

    /**
     * ダイアログの初期化UIクラス
     * @param v Viewクラス
     * @param resultModel リザルト
     */
    private void initDialogUI(View v, AppBillingBuyInitLogic.InitBillingDlgResultModel resultModel) {
        Log.d(TAG, "Start initDialogUI");

        // checkInitError returns true only for RESULT_OK; on any other result it has already
        // opened the matching follow-up dialog, so no field is filled in.
        if (checkInitError(resultModel)) {
            initPaymentSpinner(v, resultModel);
            initPasswordEdit();
            // These views are looked up through getDialog() rather than the passed view; a missing
            // view is skipped without error.
            TextView productName = (TextView) getDialog().findViewById(R
                    .id.billing_product_name);
            if(productName != null) {
                productName.setText(resultModel.itemInfo.itemName);
            }
            TextView productPrice = (TextView) getDialog().findViewById(R
                    .id.billing_product_price);
            if(productPrice != null) {
                productPrice.setText(resultModel.itemInfo.itemPrice);
            }
        }

        Log.d(TAG, "End initDialogUI");
    }

    /**
     * ダイアログ初期化エラーのチェック
     * @param resultModel リザルト
     * @return 成功の場合はtrue、失敗の場合はfalse
     */
    private boolean checkInitError(AppBillingBuyInitLogic.InitBillingDlgResultModel resultModel) {
        Log.d(TAG, "Start checkInitError");
        // Starts as true and turns false for any result other than RESULT_OK, including a result
        // that matches none of the branches below, in which case no dialog opens.
        boolean bResult = true;
        AppBillingBuyInitLogic.InitBillingDlgResult result = resultModel.result;
        if (!result.equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_OK)) {
            bResult = false;
            if (result.equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_USER_REGISTRY)) {
                // The tag strings given to showNewDialog are the same names onDlgBtnClick compares
                // against, so renaming one means renaming both.
                showNewDialog(
                        this,
                        AppBillingUserRegistDlg.newInstance(),
                        "appBillingUserRegistDlg");
            } else if (result.equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_LOGIN)) {
                showNewDialog(
                        this,
                        AppBillingLoginDlg.newInstance(),
                        "appBillingLoginDlg");
            } else if (result
                    .equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_CARD_REGISTRY)) {
                showNewDialog(
                        this,
                        AppBillingCardRegistDlg.newInstance(true),
                        "appBillingCardRegistDlg");
            } else if (result
                    .equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_CARD_EXPIRED)) {
                showNewDialog(
                        this,
                        AppBillingCardErrorDlg.newInstance(AppBillingCardErrorDlg.AppBillingCardErrorType.ERROR_TYPE_EXPIRED),
                        "appBillingCardErrorDlg");
            } else if (result
                    .equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_CARD_UNUSABLE)) {
                showNewDialog(
                        this,
                        AppBillingCardErrorDlg.newInstance(AppBillingCardErrorDlg.AppBillingCardErrorType.ERROR_TYPE_UNUSABLE),
                        "appBillingCardErrorDlg");
            } else if (result
                    .equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_ERROR)) {
                // Only the two general error results report failure and the response code to the
                // activity before showing a dialog; the account and card cases leave the activity
                // result unset so the flow can go on after the user acts.
                setResultForActivity(false, resultModel.responseCode);
                showNewDialog(
                        this,
                        AppBillingErrorDlg.newInstance(true, resultModel.errorMessage),
                        "appBillingErrorDlg");
            } else if (result.equals(AppBillingBuyInitLogic.InitBillingDlgResult.RESULT_UNKNOWN_ERROR)) {
                setResultForActivity(false, resultModel.responseCode);
                showNewDialog(this,
                        AppBillingUnKnownErrorDlg.newInstance(true, resultModel.errorMessage),
                        "appBillingUnknownErrorDlg");
            }
        }
        Log.d(TAG, "End checkInitError");
        return bResult;
    }

    /**
     * 支払い方法のスピナー初期化
     * @param v 発行したView
     */
    private void initPaymentSpinner(View v, AppBillingBuyInitLogic.InitBillingDlgResultModel resultModel) {
        Log.d(TAG, "Start initPaymentSpinner");

        // Each spinner entry is a pair: first is the key saved to preferences and returned by
        // getPaymentMethod, second is the label the converter shows.
        Spinner spinnerPayment = (Spinner)v.findViewById(R.id.spinner_billing_payment);
        if (spinnerPayment != null) {
            // 支払い方法
            KeyValueArrayAdapter.Converter<Pair<String, String>> converter = new
                    KeyValueArrayAdapter.Converter<Pair<String, String>>() {
                @Override
                public String toDisplayString(Pair<String, String> stringPair) {
                    return stringPair.second;
                }
            };
            KeyValueArrayAdapter<Pair<String, String>> paymentAdapter = new KeyValueArrayAdapter<>(
                    getActivity(), android.R.layout.simple_spinner_item, converter);
            paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The card option is added only when a card number is known, and its label is built
            // from a string resource with that number; the point option below depends only on
            // isPayPoint.
            if (!TextUtils.isEmpty(resultModel.userInfo.cardNum)) {
                Pair<String,String> paymentInfo = new Pair<String,String>("card", getResources()
                        .getString(R.string.billing_spinner_card, resultModel.userInfo.cardNum));
                paymentAdapter.add(paymentInfo);
            }
            if (resultModel.isPayPoint) {
                Pair<String,String> paymentInfo = new Pair<String,String>("point",
                        getResources().getString(R.string.billing_spinner_point));
                paymentAdapter.add(paymentInfo);
            }
            //選択されていた項目
            final String selectPayment = getPreference().getString("billingpayment", null);
            int selected = -1;
            if (!TextUtils.isEmpty(selectPayment)) {
                //項目選択
                selected = paymentAdapter.getItemPosition(
                        new KeyValueArrayAdapter.Finder<Pair<String, String>>() {
                    @Override
                    public boolean isMatchItem(Pair<String, String> stringPair) {
                        return stringPair.first.equals(selectPayment);
                    }
                });
            }
            // The adapter must be attached before setSelection, because the position refers to the
            // adapter's entries.
            spinnerPayment.setAdapter(paymentAdapter);
            if (selected != -1) {
                spinnerPayment.setSelection(selected);
            }
        }
        Log.d(TAG, "End initPaymentSpinner");
    }

    /**
     * パスワードの初期化
     */
    private void initPasswordEdit() {
        Log.d(TAG, "Start initPasswordEdit");

        // This flag is written by setPasswordSave after a successful purchase and reflects the
        // checkbox state at that time.
        boolean bSavePassword = getPreference().getBoolean("billingpasssave", false);
        if (bSavePassword) {
            Log.d(TAG, "Save password");
            CheckBox checkBoxPassSave = (CheckBox)getDialog().
                    findViewById(R.id.checkbox_billing_password_save);
            if(checkBoxPassSave != null) {
                checkBoxPassSave.setChecked(true);
            }
            EditText passwordEdit = (EditText) getDialog().findViewById(R.id.editText_billing_password);
            if (passwordEdit != null) {
                // The placeholder stands in for the stored password, so the real value is not put
                // into the field; getPassword recognises the placeholder and decrypts the stored
                // password instead.
                passwordEdit.setText(DUMMY_PASSWORD);
            }
        }

        Log.d(TAG, "End initPasswordEdit");
    }

    /**
     * ダイアログの初期設定
     * @param dialog ダイアログ
     */
    private void setupDialog(Dialog dialog) {
        Log.d(TAG, "Start setUpDialog");
        // Back press and outside touch both stop closing the dialog, so the cancel button, which
        // calls doCancel, is the user's way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // A transparent window background lets only the inflated layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        Log.d(TAG, "End setUpDialog");
    }

    /**
     * イベント処理
     * @param v 発行したView
     */
    private void setupView(View v){
        Log.d(TAG, "Start setupViewEvent");
        // キャンセルを押下
        Button cancel = (Button) v.findViewById(R.id.button_billing_cancel);
        if (cancel != null) {
            // Sends the cancel button event when analytics is ready, then runs the base class's
            // doCancel.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGaUtil != null) {
                        mGaUtil.sendButtonEvent(
                                getString(R.string.title_billing_ga_buy),
                                getString(R.string.button_billing_cancel));
                    }
                    AppBillingBuyDlg.this.doCancel();
                }
            });
        }
        // 購入を押下
        Button buy = (Button) v.findViewById(R.id.button_billing_buy);
        if (buy != null) {
            // Each press starts a new purchase task through buyItem.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyItem();
                }
            });
        }

        setReminderTextView(v,
                getString(R.string.title_billing_ga_buy),
                R.id.layout_billing_info);

        Log.d(TAG, "End setupViewEvent");
    }

    /**
     * 商品購入
     */
    public void buyItem() {
        Log.d(TAG, "Start buyItem");
        // The root view is captured now and given to the task along with the info layout id, just
        // as in initDialog.
        final View view = getView();
        AppBillingAsyncTask<AppBillingBuyItemLogic.BuyBillingDlgResultModel> taskBuyItem = new AppBillingAsyncTask
                <AppBillingBuyItemLogic.BuyBillingDlgResultModel>(this, view, R.id.layout_billing_info) {

            @Override
            protected AppBillingBuyItemLogic.BuyBillingDlgResultModel doInBackground(Void... arg) {
                Log.d(TAG, "Start doInBackground");
                SharedPreferences pref = getPreference();
                //マスタシリアルの取得
                String masterSerial = pref.getString("masterserial", "");
                //メールアドレス（ID）の取得
                String snId = pref.getString("mail", "");
                //ユーザ入力のパスワード
                String password = getPassword();
                //パッケージネーム、製品ID、開発者ペイロード、価格の取得
                Bundle bundle = getArguments();
                String packageName = bundle.getString(
                        BillingKey.BillingBuyDlgKey.BUNDLE_PACKAGE_NAME.getKey(), "");
                String productId = bundle.getString(
                        BillingKey.BillingBuyDlgKey.BUNDLE_PRODUCT_ID.getKey(), "");
                String developerPayload = bundle.getString(
                        BillingKey.BillingBuyDlgKey.BUNDLE_DEVELOPER_PAYLOAD.getKey(), "");
                // Falls back to 0 when initialization never stored a price.
                long priceAmountMicros = bundle.getLong(
                        BillingKey.BillingBuyDlgKey.BUNDLE_PRICE_AMOUNT_MICROS.getKey(), 0);
                //支払い方法の取得
                String option = getPaymentMethod();
                //選択した支払い方法を保持
                pref.edit().putString("billingpayment", option).commit();

                // The chosen payment key has already been saved to billingpayment at this point,
                // whatever the purchase outcome, so the next opening preselects it.
                if (mGaUtil != null) {
                    mGaUtil.sendButtonEventWithSerialHead(
                            getString(R.string.title_billing_ga_buy),
                            getString(R.string.button_billing_buy),
                            getSerialHeadFromPackageName());
                }
                // Returns the purchase result, which onFinish passes to buyItemFinish.
                return appBillingBuyItemLogic.buyItemProcess(packageName, productId, masterSerial,
                        snId, password, developerPayload, priceAmountMicros, option);
            }

            @Override
            protected void onFinish(AppBillingBuyItemLogic.BuyBillingDlgResultModel result) {
                Log.d(TAG, "Start onFinish");
                buyItemFinish(result);
            }

        };
        taskBuyItem.execute();
        Log.d(TAG, "End buyItem");
    }

    /**
     * アイテムの購入結果の処理
     * @param resultModel リザルト
     */
    private void buyItemFinish(AppBillingBuyItemLogic.BuyBillingDlgResultModel resultModel){
        Log.d(TAG, "Start buyItemFinish");
        // On success the password is re-read and stored encrypted under the password key; if the
        // placeholder was used, this re-encrypts the password that was already stored.
        if (resultModel.result.equals(AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_OK)) {
            //パスワードの保存
            SharedPreferences pref = getPreference();
            SecureManager secure = new SecureManager(getActivity());
            //ユーザ入力のパスワード
            String password = getPassword();
            pref.edit().putString("password", secure.encryptString(password)).commit();
            //パスワード保存チェックを処理
            setPasswordSave();
            //購入成功
            setResultForActivity(true, BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_OK,
                    resultModel.dataModel);
            showNewDialog(this, AppBillingCompDlg.newInstance(), "appBillingCompDlg");
        } else if (resultModel.result.equals(AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_ERROR)) {
            // Failed purchases do not report a result to the activity here; each opens an error
            // dialog, and the RESTART variants pass an extra true argument.
            showNewDialog(this,
                    AppBillingErrorDlg.newInstance(false, resultModel.errorMessage),
                    "appBillingErrorDlg");
        } else if (resultModel.result.equals(AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_ERROR_RESTART)) {
            showNewDialog(this,
                    AppBillingErrorDlg.newInstance(false, resultModel.errorMessage, true),
                    "appBillingErrorDlg");
        } else if (resultModel.result.equals(AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_UNKNOWN_ERROR)) {
            showNewDialog(this,
                    AppBillingUnKnownErrorDlg.newInstance(false, resultModel.errorMessage),
                    "appBillingUnknownErrorDlg");
        } else if (resultModel.result.equals(AppBillingBuyItemLogic.BuyBillingDlgResult.RESULT_UNKNOWN_ERROR_RESTART)) {
            showNewDialog(this,
                    AppBillingUnKnownErrorDlg.newInstance(false, resultModel.errorMessage, true),
                    "appBillingUnknownErrorDlg");
        }
        Log.d(TAG, "End buyItemFinish");
    }

    /**
     * パスワード保持の設定
     */
    private void setPasswordSave() {
        Log.d(TAG, "Start setPasswordSave");
        CheckBox checkBoxPassSave = (CheckBox) getDialog().
                findViewById(R.id.checkbox_billing_password_save);
        // If the checkbox is not found, the saved flag is left unchanged; otherwise the flag is
        // written to match the box.
        if (checkBoxPassSave != null) {
            SharedPreferences pref = getPreference();
            if(checkBoxPassSave.isChecked()){
                Log.d(TAG, "Option save password");
                pref.edit().putBoolean("billingpasssave", true).commit();
            } else {
                pref.edit().putBoolean("billingpasssave", false).commit();
            }
        }
        Log.d(TAG, "End setPasswordSave");
    }

    /**
     * ユーザ入力のパスワード、または保持しているパスワードを取得
     * @return password パスワード
     */
    private String getPassword(){
        Log.d(TAG, "Start getPassword");
        // Returns an empty string when the password field is not found.
        String password = "";
        EditText passwordEdit = (EditText) getDialog()
                .findViewById(R.id.editText_billing_password);
        if (passwordEdit != null) {
            String editPassword = passwordEdit.getText().toString();
            // Only an exact match with the placeholder uses the stored password; for example,
            // leaving the prefilled field untouched sends the decrypted stored value, while any
            // edit sends the typed text.
            if (editPassword.equals(DUMMY_PASSWORD)) {
                Log.d(TAG, "Use application data password");
                //パスワードの取得
                SecureManager secure = new SecureManager(getActivity());
                password = secure.decryptString(getPreference().
                        getString("password", ""));
            } else {
                Log.d(TAG, "Use edit text password");
                password = editPassword;
            }

        }
        Log.d(TAG, "End getPassword");
        return password;
    }

    /**
     * 支払い方法の取得
     * @return paymentMethod 支払い方法
     */
    @SuppressWarnings("unchecked")
    private String getPaymentMethod(){
        Log.d(TAG, "Start getPaymentMethod");
        String paymentMethod = "";
        Spinner spinnerPayment = (Spinner)getDialog().
                findViewById(R.id.spinner_billing_payment);
        if (spinnerPayment != null) {
            // The selected entry's first value is the key, either card or point, as added in
            // initPaymentSpinner.
            Pair<String,String> pair = (Pair<String,String>)spinnerPayment.getSelectedItem();
            paymentMethod = pair.first;
        }
        Log.d(TAG, String.format("Payment method: %s", paymentMethod));
        Log.d(TAG, "End getPaymentMethod");
        return paymentMethod;
    }

    /**
     * シリアルヘッダ取得
     * @return serialHead シリアルヘッダ
     */
    private String getSerialHeadFromPackageName() {
        Log.d(TAG, "Start getSerialHeadFromPackageName");
        Bundle bundle = getArguments();
        String packageName = bundle.getString(
                BillingKey.BillingBuyDlgKey.BUNDLE_PACKAGE_NAME.getKey(), "");
        AllProductListUtil allProductListUtil = new AllProductListUtil();
        // Looks up the serial head for the argument package name, used to tag analytics events.
        String serialHead = allProductListUtil.getSerialHeadFromPackageName(
                getActivity(), packageName);
        Log.d(TAG, "End getSerialHeadFromPackageName");
        // An empty or null lookup becomes a single space, so a blank value is never passed to the
        // analytics calls.
        if (TextUtils.isEmpty(serialHead)) {
            serialHead = " ";
        }
        return serialHead;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "Start onStart");
        super.onStart();
        // The serial-head lookup and screen event run on a separate thread instead of the main
        // thread, and are skipped if analytics is not yet ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGaUtil != null) {
                    mGaUtil.sendScreenWithSerialHead(getString(R.string.title_billing_ga_buy),
                            getSerialHeadFromPackageName());
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "Start onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "Start onCancel");
        super.onCancel(dialog);
        // Routes cancellation through the same doCancel as the cancel button.
        doCancel();
    }

    @Override
    public void onDlgBtnClick(String fragmentName, Dialog dialog, int resid) {
        Log.d(TAG, "Start onDlgBtnClick");
        // ユーザ登録
        if (fragmentName.equals("appBillingUserRegistDlg")) {
            if(resid == R.id.button_billing_user_regist) {
                Log.d(TAG, "Complete user registered");
                initDialog(getView());
            }
        }
        // 新規ユーザ登録
        if (fragmentName.equals("appBillingUserNewRegistDlg")) {
            if(resid == R.id.button_billing_new_user_regist) {
                Log.d(TAG, "Complete new user registered");
                initDialog(getView());
            }
        }
        // ログイン
        if (fragmentName.equals("appBillingLoginDlg")) {
            if(resid == R.id.button_billing_login) {
                Log.d(TAG, "Complete login");
                initDialog(getView());
            }
        }
        // カード登録
        if (fragmentName.equals("appBillingCardRegistDlg")) {
            if(resid == R.id.button_billing_regist) {
                Log.d(TAG, "Complete registered");
                initDialog(getView());
            }
        }
        // 汎用エラー
        if (fragmentName.equals("appBillingErrorDlg") ||
                fragmentName.equals("appBillingUnknownErrorDlg")) {
            initDialog(getView());
        }
        Log.d(TAG, "End onDlgBtnClick");
    }

}
