/*
 * Shows the user's billing state (card number, card status and point balance) and offers buttons
 * to register a card, buy points in a browser or enter a point code. Each onResume hides the root
 * view and runs initSetting as async job 0. In the background, getBillingSetting reads the license
 * serial, user id and encrypted password from the SHODAI preferences, calls the card-info API and
 * then the balance API, and folds the outcome into a BillingSettingResultModel. updateUi then
 * either fills in and reveals the view or shows a dialog. onDlgBtnClick routes the dialog buttons
 * to other screens, finishes the activity, or reruns initSetting after login or card registration.
 */
package com.aldatix.houdai.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.activity.LicenseActivity;
import com.aldatix.houdai.activity.PointCodeActivity;
import com.aldatix.houdai.activity.UserRegistActivity;
import com.aldatix.houdai.async.HodaiAsyncResult;
import com.aldatix.houdai.async.HodaiAsyncTaskLoader;
import com.aldatix.houdai.billingdialog.AppBillingCardRegistDlg;
import com.aldatix.houdai.billingdialog.AppBillingDlgBase;
import com.aldatix.houdai.billingdialog.AppBillingLoginDlg;
import com.aldatix.houdai.logic.GetCardInfoApiLogic;
import com.aldatix.houdai.logic.OpenBuyPointPageLogic;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.HodaiDlgUtil;
import com.aldatix.houdai.util.HodaiFragmentDlg;
import com.aldatix.houdai.util.SecureManager;
import com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic;

import java.text.NumberFormat;

public class BillingSettingFragment extends HodaiAsyncFragment
									implements HodaiFragmentDlg.DlgBtnClickListener,
                                               AppBillingDlgBase.AppBillingDlgBtnClickListener {
	//ログ用
    private final static String TAG = BillingSettingFragment.class.getName();

	//DialogTag
	private final static String DLG_LICENSE_UNREGISTERED = "dlgLicenseUnregistered";
	/**
	 * Like the tag above, these tags are passed to HodaiDlgUtil.showDlg and come back in
	 * onDlgBtnClick to tell which dialog was clicked.
	 */
	private final static String DLG_USER_UNREGISTERED = "dlgUserUnregistered";
	private final static String DLG_CARD_ERROR = "dlgCardError";
	private final static String DLG_POINT_BALANCE_ERROR = "dlgPointBalanceError";
    /**
     * Loader ids for doAsyncProcess keep the two jobs apart: 0 fetches the settings, and 1 (below)
     * builds the buy-point URL.
     */
    private final static int ASYNC_ID_INIT_SETTING = 0;

	/**
	 * These injected logics are called only from inside the background loaders, never on the UI
	 * thread.
	 */
	@Inject
	private GetBalanceApiLogic getBalanceApiLogic;
	@Inject
	private GetCardInfoApiLogic getCardInfoApiLogic;
    @Inject
    private OpenBuyPointPageLogic openBuyPointPageLogic;
    private final static int ASYNC_ID_OPEN_POINT_PAGE = 1;

    /**
     * Null until onActivityCreated; while it is null, the click handlers skip the analytics event.
     */
    private GoogleAnalyticsUtil mGaUtil = null;

    @Override
    public View onCreateView(LayoutInflater inflater, 
             				 @Nullable ViewGroup container,
             				 @Nullable Bundle savedInstanceState) {
        // The parent's view is not used; the inflated billing layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        //レイアウトからViewを生成
        View rootView = inflater.inflate(R.layout.fragment_billing_setting, container, false);
        
        //ボタンの取得
        Button buttonCardSetting = (Button)rootView.findViewById(R.id.button_billing_setting_card_setting);
        // Each button is wired only if the layout contains its id, so a missing button does not
        // stop the others from working.
        if(buttonCardSetting != null){
            buttonCardSetting.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    //GA送信
                    if(mGaUtil != null){
                        // The event is labeled with the screen title and the button's own label.
                        mGaUtil.sendButtonEvent(
                                BillingSettingFragment.this.getString(R.string.title_activity_billing_setting),
                                BillingSettingFragment.this.getString(R.string.button_billing_setting)
                        );
                    }
                    //カード登録ダイアログを表示
                    showBillingCardRegistDlg();
                }
            });
        }

        Button buttonBuyPoint = (Button)rootView.findViewById(R.id.button_billing_setting_buy_point);
        if(buttonBuyPoint != null){
            buttonBuyPoint.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    //GA送信
                    if(mGaUtil != null){
                        mGaUtil.sendButtonEvent(
                            BillingSettingFragment.this.getString(R.string.title_activity_billing_setting),
                            BillingSettingFragment.this.getString(R.string.button_billing_setting_buy_point)
                        );
                    }
                    //ポイント購入画面を表示
                    openBuyPointPage();
                }
            });
        }

        Button buttonPrepaid = (Button)rootView.findViewById(R.id.button_billing_setting_input_prepaid);
        if(buttonPrepaid != null){
            buttonPrepaid.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    //GA送信
                    if(mGaUtil != null){
                        mGaUtil.sendButtonEvent(
                            BillingSettingFragment.this.getString(R.string.title_activity_billing_setting),
                            BillingSettingFragment.this.getString(R.string.button_billing_setting_input_prepaid)
                        );
                    }
                    //ポイントコード入力画面を表示
                    startPointCode();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Start onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        //各種ユーティリティ処理
        mGaUtil = new GoogleAnalyticsUtil(getActivity());
    }
    
    private void showBillingCardRegistDlg() {
    	Log.d(TAG, "Start showBillingCardRegistDlg");

        //カード登録ダイアログを表示
    	AppBillingCardRegistDlg dlg = AppBillingCardRegistDlg.newInstance(false);
    	// This fragment is the target; onDlgBtnClick handles the "appBillingCardRegistDlg" tag
    	// used below by reloading the settings.
    	dlg.setTargetFragment(this, 0);
        FragmentManager fm = getFragmentManager();
        // The tag lookup keeps a second copy from being added when the button is tapped again
        // while the dialog is still attached.
        if (fm.findFragmentByTag("appBillingCardRegistDlg") == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dlg, "appBillingCardRegistDlg");
            // commitAllowingStateLoss lets the add go through even after the state is saved, but
            // the dialog may then be missing if the activity is recreated.
            ft.commitAllowingStateLoss();
        }

        Log.d(TAG, "End showBillingCardRegistDlg");
    }

    /**
     * Reached from updateUi when the card API rejects the stored password; its login button leads
     * back to initSetting through onDlgBtnClick.
     */
    private void showBillingLoginDlg(){
        Log.d(TAG, "Start showBillingLoginDlg");

        //アプリログインダイアログを表示
        AppBillingLoginDlg dlg = AppBillingLoginDlg.newInstance();
        dlg.setTargetFragment(this, 0);
        //アプリログインダイアログを表示する
        FragmentManager fm = getFragmentManager();
        if(fm.findFragmentByTag("appBillingLoginDlg") == null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dlg, "appBillingLoginDlg");
            ft.commitAllowingStateLoss();
        }

        Log.d(TAG, "End showBillingLoginDlg");
    }

    private void openBuyPointPage(){
        Log.d(TAG, "Start openBuyPointPage");

        // Runs as loader id 1: the URL is built off the UI thread, and onComplete then opens it.
        doAsyncProcess(ASYNC_ID_OPEN_POINT_PAGE, new HodaiAsyncLoaderCallbacksEx<String>(){
            @Override
            public HodaiAsyncTaskLoader<String> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<String>(getActivity().getApplicationContext()){
                    //バックグランドで実行される部分
                    @Override
                    public HodaiAsyncResult<String> hodaiLoadInBackground(){
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<String> result = new HodaiAsyncResult<String>();

                        String url = openBuyPointPageLogic.getBuyPointEcPageUrl();
                        result.setResult(url);

                        return result;
                    }
                };
            }
            //正常終了した場合の処理
            @Override
            public void onComplete(String data) {
                Log.d(TAG, "Start onComplete");

                //ポイント購入ページをシステムブラウザから開く
                Uri uri = Uri.parse(data);
                // ACTION_VIEW on the parsed URI hands the page to whichever app handles it, such
                // as the system browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
            }

            //エラーが発生した場合の処理
            @Override
            public void onError(Exception e) {
                // Failures are only logged, and the user sees no message.
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<String> loader) {
                Log.d(TAG, "Start onReset");
            }
        });

        Log.d(TAG, "End openBuyPointPage");
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the login, license, point-code or browser
        // screens refreshes the card and balance.
        Log.d(TAG, "Start onResume");
        super.onResume();

        initSetting(getView());
    }

    private void initSetting(final View rootView) {
        // The root is hidden first, and only updateUi makes it visible again, and only when no
        // dialog replaces the page. If the loader fails, it stays hidden.
        Log.d(TAG, "Start initSetting");

        //rootViewを非表示
        rootView.setVisibility(View.INVISIBLE);

        //ポイント残高とカード情報を取得（非同期処理で行う）
        doAsyncProcess(ASYNC_ID_INIT_SETTING, new HodaiAsyncLoaderCallbacksEx<BillingSettingResultModel>(){
            @Override
            public HodaiAsyncTaskLoader<BillingSettingResultModel> getAsyncTaskLoader() {
                return new HodaiAsyncTaskLoader<BillingSettingResultModel>(getActivity().getApplicationContext()){
                    //バックグランドで実行される部分
                    @Override
                    public HodaiAsyncResult<BillingSettingResultModel> hodaiLoadInBackground(){
                        Log.d(TAG, "Start loadInBackground");

                        HodaiAsyncResult<BillingSettingResultModel> result = new HodaiAsyncResult<BillingSettingResultModel>();
                        // All preference reads, decryption and API calls happen here, off the UI
                        // thread.
                        BillingSettingResultModel resultModel = getBillingSetting();
                        result.setResult(resultModel);

                        return result;
                    }
                };
            }
            //正常終了した場合の処理
            @Override
            public void onComplete(BillingSettingResultModel data) {
                Log.d(TAG, "Start onComplete");

                // rootView is the view captured when this initSetting call started.
                updateUi(rootView, data);
            }

            //エラーが発生した場合の処理
            @Override
            public void onError(Exception e) {
                // On failure updateUi never runs, so the page stays invisible.
                Log.e(TAG, "Error onError", e);
            }

            @Override
            public void onReset(HodaiAsyncTaskLoader<BillingSettingResultModel> loader) {
                Log.d(TAG, "Start onReset");
            }
        });

        Log.d(TAG, "End initSetting");
    }

    private BillingSettingResultModel getBillingSetting(){
        Log.d(TAG, "Start getBillingSetting");

        // Fields keep their defaults unless a branch sets them: result null, cardNumber null,
        // pointBalance 0. Every path sets result before return.
        BillingSettingResultModel resultModel = new BillingSettingResultModel();

        //SharedPreferencesからライセンスシリアル、スナイチＩＤを取り出す

        SharedPreferences preferences = getActivity().getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
        // A missing or empty serial ends the lookup with RESULT_LICENSE_UNREGISTERED, and no API
        // is called.
        String masterSerial = preferences.getString("masterserial", null);
        if(TextUtils.isEmpty(masterSerial)){
            Log.d(TAG, "License not registered");
            resultModel.result = BillingSettingResult.RESULT_LICENSE_UNREGISTERED;
        }else{
            // A missing or empty user id likewise stops here with RESULT_USER_UNREGISTERED.
            String snId = preferences.getString("snid", null);
            if(TextUtils.isEmpty(snId)){
                Log.d(TAG, "User not registered");
                resultModel.result = BillingSettingResult.RESULT_USER_UNREGISTERED;
            }else{
                SecureManager secureManager = new SecureManager(getActivity());
                // The password is stored encrypted in the preferences and is decrypted with
                // SecureManager just before the card call.
                String password = secureManager.decryptString(preferences.getString("password", null));
                //ログインorカード情報取得API
                GetCardInfoApiLogic.GetCardInfoResultModel cardResultModel = getCardInfoApiLogic.doGetCardInfo(snId, password, false);
                // A result of 1 marks an API error. Password errors (E002, E003), a locked account
                // (E004) and any other code return at once. E014, E015 and E016 only record the
                // card status and fall through, so the balance is still fetched.
                if(cardResultModel.getResult() == 1){
                    Log.d(TAG, "Card info api error");
                    if(cardResultModel.getEnumResultCode().equals(GetCardInfoApiLogic.GetCardInfoResultCode.E002) ||
                       cardResultModel.getEnumResultCode().equals(GetCardInfoApiLogic.GetCardInfoResultCode.E003)){
                        Log.d(TAG, "Password wrong");
                        resultModel.result = BillingSettingResult.RESULT_USER_LOGIN;
                        return resultModel;
                    }else if(cardResultModel.getEnumResultCode().equals(GetCardInfoApiLogic.GetCardInfoResultCode.E014)){
                        Log.d(TAG, "Card unregistered");
                        resultModel.result = BillingSettingResult.RESULT_CARD_UNREGISTERED;
                    }else if(cardResultModel.getEnumResultCode().equals(GetCardInfoApiLogic.GetCardInfoResultCode.E015)){
                        Log.d(TAG, "Card expired");
                        resultModel.result = BillingSettingResult.RESULT_CARD_EXPIRED;
                    }else if(cardResultModel.getEnumResultCode().equals(GetCardInfoApiLogic.GetCardInfoResultCode.E016)){
                        Log.d(TAG, "Card unusable");
                        resultModel.result = BillingSettingResult.RESULT_CARD_UNUSABLE;
                    }else if(cardResultModel.getEnumResultCode().equals(GetCardInfoApiLogic.GetCardInfoResultCode.E004)){
                        Log.d(TAG, "Account locked");
                        resultModel.result = BillingSettingResult.RESULT_CARD_ERROR;
                        resultModel.errorMessage = getString(R.string.card_regist_error_E004);
                        return resultModel;
                    }else{
                        Log.d(TAG, "Card unknown error");
                        resultModel.result = BillingSettingResult.RESULT_CARD_ERROR;
                        // The code's name is wrapped into the generic message; for example, code
                        // E099 shows as "(E099)" through getUnknownErrorMessage.
                        resultModel.errorMessage = getUnknownErrorMessage(cardResultModel.getEnumResultCode().toString());
                        return resultModel;
                    }
                }

                //ログイン成功
                //状態を表示
                resultModel.cardNumber = cardResultModel.getCcNumber();
                //ポイント照会API
                GetBalanceApiLogic.GetBalanceResultModel balanceResultModel = getBalanceApiLogic.doGetBalanceApi(masterSerial);
                // The balance is looked up by the license serial, not the user id. A non-OK code
                // overwrites any card status set above with RESULT_POINT_ERROR, so that card
                // status is then lost.
                if(!balanceResultModel.getEnumResultCode().equals(GetBalanceApiLogic.GetBalanceResultCode.OK)){
                    Log.d(TAG, "Point balance error");
                    resultModel.result = BillingSettingResult.RESULT_POINT_ERROR;
                    resultModel.errorMessage = getUnknownErrorMessage(balanceResultModel.getEnumResultCode().toString());
                }else{
                    //ポイント部分を表示
                    resultModel.pointBalance = balanceResultModel.getBalance();
                    // The null check keeps a card status from E014, E015 or E016, so the balance
                    // is shown alongside it. Only a result with no card error becomes RESULT_OK.
                    if(resultModel.result == null){
                        resultModel.result = BillingSettingResult.RESULT_OK;
                    }

                    Log.d(TAG, "End getBillingSetting");
                }
            }
        }

        return resultModel;
    }

    private void updateUi(View rootView, BillingSettingResultModel resultModel){
        Log.d(TAG, "Start updateUi");

        // bUpdateUi becomes false for each result handled by a dialog. cardNumber and
        // cardErrorMessage carry text for the card-status cases that still show the page.
        boolean bUpdateUi = true;
        String cardNumber = "";
        String cardErrorMessage = "";

        //アプリ側のエラーがある場合は専用のエラーメッセージを表示する
        if(!resultModel.result.equals(BillingSettingResult.RESULT_OK)){
            // This is tested with its own if, but no branch of the chain below matches it, so only
            // one dialog opens.
            if(resultModel.result.equals(BillingSettingResult.RESULT_LICENSE_UNREGISTERED)){
                //ライセンス未登録時のダイアログ表示
                HodaiDlgUtil.showDlg(this,
								        getString(R.string.dialog_title_license_unregistered),
								        getString(R.string.dialog_message_license_unregistered),
								        getString(R.string.button_billing_cancel),
								        getString(R.string.dialog_button_license_registered), 
								        null,
								        DLG_LICENSE_UNREGISTERED);
                bUpdateUi = false;
            }

            if(resultModel.result.equals(BillingSettingResult.RESULT_USER_UNREGISTERED)){
                //ユーザ未登録時のダイアログ表示
                HodaiDlgUtil.showDlg(this,
								        getString(R.string.dialog_title_user_unregistered),
								        getString(R.string.dialog_message_user_unregistered),
								        getString(R.string.button_billing_cancel),
								        getString(R.string.dialog_button_user_registered), 
								        null,
								        DLG_USER_UNREGISTERED);
                bUpdateUi = false;
            }else if(resultModel.result.equals(BillingSettingResult.RESULT_USER_LOGIN)){
                //アプリログイン画面を表示
                showBillingLoginDlg();
                bUpdateUi = false;
            }else if(resultModel.result.equals(BillingSettingResult.RESULT_CARD_UNREGISTERED)){
                // An unregistered card shows fixed text in place of the number. Expired and
                // unusable cards still show the masked number, plus an error line.
                cardNumber = getString(R.string.text_card_unregistered);
            }else if(resultModel.result.equals(BillingSettingResult.RESULT_CARD_EXPIRED)){
                cardErrorMessage = getString(R.string.text_card_expired);
            }else if(resultModel.result.equals(BillingSettingResult.RESULT_CARD_UNUSABLE)){
                cardErrorMessage = getString(R.string.text_card_unusable);
            }else if(resultModel.result.equals(BillingSettingResult.RESULT_CARD_ERROR)){
                //カード情報取得APIでエラーが出た場合
                HodaiDlgUtil.showDlg(this,
								        getString(R.string.dialog_title_card_error),
								        resultModel.errorMessage,
								        getString(R.string.button_billing_close),
								        null,
								        null,
								        DLG_CARD_ERROR);
                bUpdateUi = false;
            }else if(resultModel.result.equals(BillingSettingResult.RESULT_POINT_ERROR)){
                //ポイント残高取得APIでエラーが出た場合
                HodaiDlgUtil.showDlg(this,
							    getString(R.string.dialog_title_point_balance_error),
							    resultModel.errorMessage,
							    getString(R.string.button_billing_close),
							    null,
							    null,
							    DLG_POINT_BALANCE_ERROR);
                bUpdateUi = false;
            }
        }

        //画面を更新
        if(bUpdateUi){
            //UI更新

            //カード情報部分を表示
            if (TextUtils.isEmpty(cardNumber)) {
                // Only when no replacement text was set is the API value put after three masked
                // groups; for example, 1234 gives "**** **** **** 1234".
                cardNumber = String.format("**** **** **** %s", resultModel.cardNumber);
            }

            TextView textViewCardNum = (TextView)rootView.findViewById(R.id.textView_billing_setting_card_number);
            if(textViewCardNum != null){
                textViewCardNum.setText(cardNumber);
            }

            TextView textViewCardError = (TextView)rootView.findViewById(R.id.textView_billing_setting_card_error);
            if(textViewCardError != null){
                textViewCardError.setText(cardErrorMessage);
            }

            //ポイント部分を表示
            NumberFormat numberFormat = NumberFormat.getInstance();
            // NumberFormat.getInstance uses the default locale's grouping; for example, 12345
            // becomes "12,345" in an English or Japanese locale.
            String pointBalance = numberFormat.format(resultModel.pointBalance);
            TextView textViewPointBalance = (TextView)rootView.findViewById(R.id.textView_billing_setting_point);
            if(textViewPointBalance != null){
                textViewPointBalance.setText(pointBalance);
            }

            //rootViewを表示
            rootView.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "End updateUi");
    }

    private String getUnknownErrorMessage(String errorCode){
        Log.d(TAG, "Start getUnknownErrorMessage");

        String errorMessage;
        // An empty or null code fills the message argument with nothing; otherwise the code is
        // wrapped in parentheses.
        if(TextUtils.isEmpty(errorCode)){
            errorMessage = getString(R.string.billing_unknown_error, "");
        }else{
            errorMessage = getString(R.string.billing_unknown_error, "(" + errorCode + ")");
        }

        Log.d(TAG, "End getUnknownErrorMessage");
        return errorMessage;
    }

    @Override
    public void onDlgBtnClick(String tag, Dialog dialog, int which) {
        // Each tag is tested with its own if, but the tags differ, so at most one block acts. The
        // license and user dialogs report Dialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, while the
        // login and card dialogs are compared against view ids.
        Log.d(TAG, "Start onDlgBtnClick");

    	//ライセンス未登録時のダイアログ
        if(tag.equals(DLG_LICENSE_UNREGISTERED)){
            // Positive opens the license screen with CLEAR_TOP, which removes any activities above
            // an existing LicenseActivity in the task, and then finishes this screen. Negative
            // only finishes it.
            if (which == Dialog.BUTTON_POSITIVE) {
                //ライセンス画面に遷移する
                Intent intent = new Intent(getActivity(), LicenseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            } else if (which == Dialog.BUTTON_NEGATIVE) {
                //Cancelが押された場合、画面を終了する
                getActivity().finish();
            }
        }
        //ユーザ未登録時のダイアログ
        if(tag.equals(DLG_USER_UNREGISTERED)){
            if (which == Dialog.BUTTON_POSITIVE) {
                //ユーザ登録画面に遷移する
                Intent intent = new Intent(getActivity(), UserRegistActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            } else if (which == Dialog.BUTTON_NEGATIVE) {
                //Cancelが押された場合、画面を終了する
                getActivity().finish();
            }
        }

        // The card and balance error dialogs get only a close button, so any click on them ends
        // this screen.
        if(tag.equals(DLG_CARD_ERROR)){
            //画面を終了する
            getActivity().finish();
        }

        if(tag.equals(DLG_POINT_BALANCE_ERROR)){
            //画面を終了する
            getActivity().finish();
        }

        // After the login or register button in those dialogs, the whole fetch reruns, and the
        // view is hidden again until the new results arrive.
        if(tag.equals("appBillingLoginDlg") &&
           which == R.id.button_billing_login){
            //ポイント残高の再取得
            initSetting(getView());
        }

        if(tag.equals("appBillingCardRegistDlg") &&
           which == R.id.button_billing_regist){
            //ポイント残高の再取得
            initSetting(getView());
        }

        Log.d(TAG, "End onDlgBtnClick");
    }

    private void startPointCode() {
        Log.d(TAG, "Start startPointCode");

        // Started without flags and without finishing this screen, so onResume refreshes the page
        // on return.
        Intent intent = new Intent(getActivity(), PointCodeActivity.class);
        startActivity(intent);

        Log.d(TAG, "End startPointCode");
    }

    /**
     * Carries the background result to updateUi. getBillingSetting always sets result, and
     * pointBalance stays 0 unless the balance call returned OK.
     */
    private class BillingSettingResultModel{
        public BillingSettingResult result = null;
        public String cardNumber = null;
        public String errorMessage = null;
        public long pointBalance = 0;
    }

    /**
     * Each outcome of getBillingSetting has one value here, and updateUi maps each value to either
     * a dialog or a state of the page.
     */
    private enum BillingSettingResult{
        RESULT_OK,
        RESULT_LICENSE_UNREGISTERED,
        RESULT_USER_UNREGISTERED,
        RESULT_USER_LOGIN,
        RESULT_CARD_UNREGISTERED,
        RESULT_CARD_EXPIRED,
        RESULT_CARD_UNUSABLE,
        RESULT_CARD_ERROR,
        RESULT_POINT_ERROR
    }
}
