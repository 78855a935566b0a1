/*
 * Base for the billing dialogs, with shared helpers. It can return a result to the calling
 * activity, stack a new dialog as a fragment, read the app's private SharedPreferences, tell a
 * target fragment about a button click, and set up a password reminder link. AppBillingAsyncTask
 * wraps AsyncTask so that each background call hides the dialog's main layout and shows a progress
 * include. When the call ends, it runs onFinish on the UI thread and then restores the layout.
 * Dialogs chain through showNewDialog, which sets the target fragment that later receives
 * onDlgBtnClick.
 */
package com.aldatix.houdai.billingdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.google.inject.Inject;
import com.aldatix.houdai.R;
import com.aldatix.houdai.logic.PasswordReminderApiLogic;
import com.aldatix.houdai.util.GoogleAnalyticsUtil;
import com.aldatix.houdai.util.TextLinkUtil;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel;
import com.aldatix.snhodai.logic.lib.model.billing.GetPurchaseDataModel;

import roboguice.fragment.RoboDialogFragment;

/**
 * 共通ダイアローグ.
 */
public abstract class AppBillingDlgBase extends RoboDialogFragment {

    /** TAG. */
    private static final String TAG = AppBillingDlgBase.class.getName();

    /** Logic. */
    @Inject
    private PasswordReminderApiLogic passwordReminderApiLogic;

    /** インターフェース. */
    public interface AppBillingDlgBtnClickListener {
        /**
         * ボタンクリック時処理.
         *
         * @param tag タグ
         * @param dialog ダイアログ
         * @param which ウィジェットID
         */
        void onDlgBtnClick(String tag, Dialog dialog, int which);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "Start onAttach");
        super.onAttach(activity);
    }

    /**
     * ボタンクリック時処理.
     *
     * @param dialog ダイアログ
     * @param which ウィジェットID
     */
    protected void setClickListener(Dialog dialog, int which) {
        // A target fragment has to be set beforehand, as showNewDialog does. The click is
        // delivered only when that fragment is not detached and implements
        // AppBillingDlgBtnClickListener; otherwise it is dropped without notice.
        Log.d(TAG, "Start setClickListener");
        if (!getTargetFragment().isDetached()) {
            if (getTargetFragment() instanceof AppBillingDlgBtnClickListener) {
                AppBillingDlgBtnClickListener listener = (AppBillingDlgBtnClickListener) getTargetFragment();
                // The tag is the string given to showNewDialog, such as "appBillingCardRegistDlg",
                // so one listener can tell dialogs apart. which carries a view id such as
                // R.id.button_billing_regist.
                listener.onDlgBtnClick(this.getTag(), dialog, which);
            }
        }
        Log.d(TAG, "End setClickListener");
    }

    /**
     * ダイアログのレスポンスコードを呼出し元Activityへ返却する.
     *
     * @param isActivityOK 処理結果
     * @param responseCode レスポンスコード
     */
    protected void setResultForActivity(boolean isActivityOK, BillingResponseModel.ResponseCodeEnum responseCode) {
        Log.d(TAG, "Start setResult");
        Intent productData = new Intent();
        productData.putExtra("RESPONSE_CODE", responseCode.getValue());

        // isActivityOK picks RESULT_OK or RESULT_CANCELED. The response code travels separately in
        // the extra, so a canceled result can still carry a specific code.
        getActivity().setResult(isActivityOK ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                productData);
        Log.d(TAG, "End setResult");
    }

    /**
     * ダイアログのレスポンスコードを呼出し元Activityへ返却する.
     *
     * @param isActivityOK 処理結果
     * @param responseCode レスポンスコード
     * @param dataModel 購入確定データ
     */
    protected void setResultForActivity(boolean isActivityOK, BillingResponseModel.ResponseCodeEnum responseCode,
            GetPurchaseDataModel dataModel) {
        Log.d(TAG, "Start setResult");
        Intent productData = new Intent();
        productData.putExtra("RESPONSE_CODE", responseCode.getValue());
        // When dataModel is null, the intent carries only the response code, with no purchase data
        // or signature extras.
        if (dataModel != null) {
            productData.putExtra("INAPP_PURCHASE_DATA",
                    dataModel.getPurchaseDataList());
            productData.putExtra("INAPP_DATA_SIGNATURE",
                    dataModel.getDataSignature());
        }

        getActivity().setResult(isActivityOK ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                productData);
        Log.d(TAG, "End setResult");
    }

    /**
     * 新しいダイアログを表示.
     *
     * @param parentFragment 親Fragmentクラス
     * @param dlg 表示するダイアログクラス
     * @param dialogTag タグ文字列
     */
    protected void showNewDialog(Fragment parentFragment, AppBillingDlgBase dlg, String dialogTag) {
        Log.d(TAG, "Start showNewDialog");
        // The target is set before the transaction so the new dialog can report clicks, and pass
        // the target on, as soon as it is shown. The request code is always 0.
        dlg.setTargetFragment(parentFragment, 0);
        // The new dialog is added through this dialog's FragmentManager. The current dialog stays
        // open unless the caller dismisses it itself.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dlg, dialogTag);
        // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
        // state, for example from an async onFinish. In that case the dialog may be lost if the
        // activity is recreated.
        ft.commitAllowingStateLoss();
        Log.d(TAG, "End showNewDialog");
    }

    /**
     * 設定ファイル情報を取得する.
     *
     * @return 設定ファイル情報
     */
    protected SharedPreferences getPreference() {
        // Every subclass reads the same private preferences file, so the keys "snid", "password"
        // and "mail" are shared across the dialogs.
        return getActivity().getSharedPreferences("SHODAI", Context.MODE_PRIVATE);
    }

    /**
     * ダイアログのレスポンスコードを呼出し元Activityへ返却する(処理中断).
     */
    protected void doCancel() {
        Log.d(TAG, "Start doCancel");
        // The result is set before finish() so that the calling activity receives the user-cancel
        // code.
        setResultForActivity(false, BillingResponseModel.ResponseCodeEnum.BILLING_RESPONSE_RESULT_USER_CANCELED);
        getActivity().finish();
        Log.d(TAG, "End doCancel");
    }

    /**
     * パスワードリマインダーのリンクを設定する.
     * @param rootView ルートテーブル
     * @param actionName textView名
     * @param mainLayoutId 操作レイアウトのID
     */
    protected void setReminderTextView(View rootView, final String actionName, final int mainLayoutId) {
        Log.d(TAG, "Start setReminderTextView");
        // パスワードリマインダーリンク
        final String password = getString(R.string.billing_password_reminder);
        TextLinkUtil textLinkUtil = new TextLinkUtil(getActivity());
        textLinkUtil.setTextViewLink(rootView, R.id.textView_billing_reminder,
                password, null,
                new TextLinkUtil.LinkClickListener() {
                    @Override
                    public void onLinkClick() {
                        // The reminder link text also serves as the analytics label for the click.
                        doPasswordReminder(mainLayoutId, actionName, password);
                    }
                });
        Log.d(TAG, "End setReminderTextView");
    }

    /**
     * パスワードリマインダー実行.
     *
     * @param infoLayoutId 処理対象Layout
     * @param actionName textView名
     * @param buttonName ボタン名
     */
    private void doPasswordReminder(int infoLayoutId, final String actionName, final String buttonName) {
        Log.d(TAG, "Start doPasswordReminder");
        AppBillingAsyncTask<PasswordReminderApiLogic.PasswordReminderResultModel> async =
                new AppBillingAsyncTask<PasswordReminderApiLogic.PasswordReminderResultModel>(
                this, getView(), infoLayoutId) {

            @Override
            protected PasswordReminderApiLogic.PasswordReminderResultModel doInBackground(Void... params) {
                Log.d(TAG, "Start doInBackground");

                // The analytics event is sent from the background thread, as part of the task.
                GoogleAnalyticsUtil gaUtil = new GoogleAnalyticsUtil(getActivity());
                gaUtil.sendButtonEvent(actionName, buttonName);
                // 処理対象snIdの取得
                SharedPreferences preferences = getPreference();
                // snid falls back to an empty string when nothing is saved.
                String snId = preferences.getString("snid", "");
                PasswordReminderApiLogic.PasswordReminderResultModel result = passwordReminderApiLogic
                        .doPasswordReminder(snId, false);

                return result;
            }

            @Override
            protected void onFinish(PasswordReminderApiLogic.PasswordReminderResultModel result) {
                Log.d(TAG, "Start onFinish");
                SharedPreferences preferences = getPreference();

                // A result of 0 counts as success. A network error gets its own message. Any other
                // code shows the enum name in the unknown-error dialog.
                if (result.getResult() == 0) {
                    // パスワードリマインダー成功
                    Log.d(TAG, "Success password reminder");
                    // The saved mail address, or an empty string if none is saved, is handed to
                    // the remind dialog.
                    String mail = preferences.getString("mail", "");
                    showNewDialog(AppBillingDlgBase.this, AppBillingRemindDlg.newInstance(mail), "appBillingRemindDlg");
                } else if (result.getEnumResultCode()
                        .equals(PasswordReminderApiLogic.PasswordReminderResultCode.ERROR_NO_NETWORK)) {
                    // ネットワークエラー
                    Log.d(TAG, "No network error");
                    // エラーダイアログ表示
                    showNewDialog(AppBillingDlgBase.this, AppBillingErrorDlg.newInstance(false, getString(R.string.billing_no_network)),
                            "appBillingErrorDlg");
                } else {
                    // その他から予期しないエラー
                    Log.d(TAG, "Failed password reminder");
                    // エラーダイアログ表示
                    showNewDialog(AppBillingDlgBase.this,
                            AppBillingUnKnownErrorDlg.newInstance(false, result.getEnumResultCode().toString()),
                            "appBillingUnknownErrorDlg");
                }
            }
        };
        async.execute();
        Log.d(TAG, "End doPasswordReminder");
    }

    /**
     * 進捗付きAsyncTask.
     *
     * @param <T> App 汎用型
     */
    protected abstract class AppBillingAsyncTask<T> extends AsyncTask<Void, Void, T> {
        /** どのダイアログから生成されたかを持っておく. */
        private AppBillingDlgBase mDialog;
        /** 処理進捗表示の為のViewインスタンス. */
        private View mRootView;
        /** 処理操作系LayoutのID. */
        private int mMainLayoutId;

        /**
         *
         * @param dialog
         *          AppBillingDlgBase呼出し時のインスタンス.
         * @param rootView
         *          処理対象のRootView.
         * @param infoLayoutId
         *          処理対象のLayoutID.
         */
        public AppBillingAsyncTask(AppBillingDlgBase dialog, View rootView, int infoLayoutId) {
            // The root view is captured when the task is created, so getView() must already return
            // the dialog's view at that time.
            mDialog = dialog;
            mRootView = rootView;
            mMainLayoutId = infoLayoutId;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // If the root view has no include_billing_progress, nothing is hidden and
            // cancelability is left unchanged. When it does exist, mMainLayoutId must also exist
            // in the same view.
            View progress = mRootView.findViewById(R.id.include_billing_progress);
            if (progress != null) {
                final View infoLayout = mRootView.findViewById(mMainLayoutId);
                // The fragment is made non-cancelable while the request runs, so the dialog cannot
                // be closed partway through.
                mDialog.setCancelable(false);
                infoLayout.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected abstract T doInBackground(Void... params);

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Result)
         */
        @Override
        protected void onPostExecute(T result) {
            // onFinish runs before the layout is restored, so it may dismiss the dialog or stack a
            // new one first. Afterwards, whenever the progress include exists, the fragment is set
            // cancelable again, whatever its earlier setting was.
            onFinish(result);
            View progress = mRootView.findViewById(R.id.include_billing_progress);
            if (progress != null) {
                final View infoLayout = mRootView.findViewById(mMainLayoutId);
                progress.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                mDialog.setCancelable(true);
            }
        }

        /**
         * 非同期処理にてonPostExecuteが実行するべき処理を記述する.
         *
         * @param result
         *            非同期処理にて返却されたオブジェクト.
         */
        protected abstract void onFinish(T result);
    }
}
