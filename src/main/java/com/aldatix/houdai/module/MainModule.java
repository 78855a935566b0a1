/*
 * Default Guice module, built by MainModuleCommon.createModuleByEnv whenever no
 * environment-specific module can be loaded. Its configurePerStage runs from
 * MainModuleCommon.configure after the BillingLibModule bindings and the @Named constants from the
 * setting resource, and links each logic interface to one implementation class, so any injection
 * point asking for the interface receives that class. None of these bindings sets a scope, so
 * Guice creates a new implementation instance per injection unless the implementation class itself
 * carries a scope annotation. The method ends by asking Guice to fill static members of three
 * error dialog classes.
 */
package com.aldatix.houdai.module;

import android.content.Context;

import com.aldatix.houdai.activity.AppBillingActivity;
import com.aldatix.houdai.errdialog.AuthErrMaintenance;
import com.aldatix.houdai.errdialog.AuthErrPlan;
import com.aldatix.houdai.errdialog.AuthErrTerminate;
import com.aldatix.houdai.logic.ActivationLogic;
import com.aldatix.houdai.logic.ActivationSequenceLogic;
import com.aldatix.houdai.logic.AppBillingBuyInitLogic;
import com.aldatix.houdai.logic.AppBillingBuyItemLogic;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic;
import com.aldatix.houdai.logic.AppBillingLoginLogic;
import com.aldatix.houdai.logic.AppDownloadSequenceLogic;
import com.aldatix.houdai.logic.AppUpdateCheckSequenceLogic;
import com.aldatix.houdai.logic.AutoRegisterLogic;
import com.aldatix.houdai.logic.CreateMyPageLogic;
import com.aldatix.houdai.logic.CreateUserIdentifierLogic;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic;
import com.aldatix.houdai.logic.ExtendSerialLogic;
import com.aldatix.houdai.logic.GetAllProductListLogic;
import com.aldatix.houdai.logic.GetAppSettingLogic;
import com.aldatix.houdai.logic.GetCardInfoApiLogic;
import com.aldatix.houdai.logic.GetPlanInfoByLicenseLogic;
import com.aldatix.houdai.logic.GetPlanNameLogic;
import com.aldatix.houdai.logic.GetProductDetailLogic;
import com.aldatix.houdai.logic.GetProductListLogic;
import com.aldatix.houdai.logic.LogServerUploadLogic;
import com.aldatix.houdai.logic.LogServerUploadSequenceLogic;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.logic.LoginCheckUpdateLogic;
import com.aldatix.houdai.logic.OpenBuyPointPageLogic;
import com.aldatix.houdai.logic.OpenLicManagerLogic;
import com.aldatix.houdai.logic.OpenLicPurchaseLogic;
import com.aldatix.houdai.logic.PasswordReminderApiLogic;
import com.aldatix.houdai.logic.ProductListCheckSequenceLogic;
import com.aldatix.houdai.logic.RealAffiliateAuthLogic;
import com.aldatix.houdai.logic.RegistCardInfoApiLogic;
import com.aldatix.houdai.logic.RegistNewUserSequenceLogic;
import com.aldatix.houdai.logic.RegistUserLogic;
import com.aldatix.houdai.logic.RegistUserSequenceLogic;
import com.aldatix.houdai.logic.RegisterLogic;
import com.aldatix.houdai.logic.RequestInstallLogic;
import com.aldatix.houdai.logic.SerialInputActivationLogic;
import com.aldatix.houdai.logic.SerialInputAuthLogic;
import com.aldatix.houdai.logic.SingletonActivationLogic;
import com.aldatix.houdai.logic.UpdateLicenseCacheLogic;
import com.aldatix.houdai.logic.UpdateMailLogic;
import com.aldatix.houdai.logic.UpdateServerInfoLogic;
import com.aldatix.houdai.logic.UpdateServerLogic;
import com.aldatix.houdai.logic.UpdateServerUrlLogic;
import com.aldatix.houdai.logic.UseStartActivationLogic;
import com.aldatix.houdai.logic.impl.ActivationLogicImpl;
import com.aldatix.houdai.logic.impl.ActivationSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.AppBillingBuyInitLogicImpl;
import com.aldatix.houdai.logic.impl.AppBillingBuyItemLogicImpl;
import com.aldatix.houdai.logic.impl.AppBillingCardRegistLogicImpl;
import com.aldatix.houdai.logic.impl.AppBillingLoginLogicImpl;
import com.aldatix.houdai.logic.impl.AppDownloadSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.AppUpdateCheckSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.AutoRegisterLogicImpl;
import com.aldatix.houdai.logic.impl.ConsumePurchaseApiLogicImpl;
import com.aldatix.houdai.logic.impl.CreateMyPageLogicImpl;
import com.aldatix.houdai.logic.impl.CreateUserIdentifierLogicImpl;
import com.aldatix.houdai.logic.impl.ExistUserAuthSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.ExtendSerialLogicImpl;
import com.aldatix.houdai.logic.impl.GetAllProductListLogicImpl;
import com.aldatix.houdai.logic.impl.GetAppSettingLogicImpl;
import com.aldatix.houdai.logic.impl.GetBuyIntentApiLogicImpl;
import com.aldatix.houdai.logic.impl.GetBuyIntentVerifyApiLogicImpl;
import com.aldatix.houdai.logic.impl.GetCardInfoApiLogicImpl;
import com.aldatix.houdai.logic.impl.GetPlanInfoByLicenseLogicImpl;
import com.aldatix.houdai.logic.impl.GetPlanNameLogicImpl;
import com.aldatix.houdai.logic.impl.GetProductDetailLogicImpl;
import com.aldatix.houdai.logic.impl.GetProductListLogicImpl;
import com.aldatix.houdai.logic.impl.GetPurchasesApiLogicImpl;
import com.aldatix.houdai.logic.impl.GetSkuDetailsApiLogicImpl;
import com.aldatix.houdai.logic.impl.LogServerUploadLogicImpl;
import com.aldatix.houdai.logic.impl.LogServerUploadSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.LoginCheckLogicImpl;
import com.aldatix.houdai.logic.impl.LoginCheckUpdateLogicImpl;
import com.aldatix.houdai.logic.impl.OpenBuyPointPageLogicImpl;
import com.aldatix.houdai.logic.impl.OpenLicManagerLogicImpl;
import com.aldatix.houdai.logic.impl.OpenLicPurchaseLogicImpl;
import com.aldatix.houdai.logic.impl.PasswordReminderApiLogicImpl;
import com.aldatix.houdai.logic.impl.ProductListCheckSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.RealAffiliateAuthLogicImpl;
import com.aldatix.houdai.logic.impl.RegistCardInfoApiLogicImpl;
import com.aldatix.houdai.logic.impl.RegistNewUserSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.RegistUserLogicImpl;
import com.aldatix.houdai.logic.impl.RegistUserSequenceLogicImpl;
import com.aldatix.houdai.logic.impl.RegisterLogicImpl;
import com.aldatix.houdai.logic.impl.RequestInstallLogicImpl;
import com.aldatix.houdai.logic.impl.SerialInputActivationLogicImpl;
import com.aldatix.houdai.logic.impl.SerialInputAuthLogicImpl;
import com.aldatix.houdai.logic.impl.SingletonActivationLogicImpl;
import com.aldatix.houdai.logic.impl.UpdateLicenseCacheLogicImpl;
import com.aldatix.houdai.logic.impl.UpdateMailLogicImpl;
import com.aldatix.houdai.logic.impl.UpdateServerInfoLogicImpl;
import com.aldatix.houdai.logic.impl.UpdateServerLogicImpl;
import com.aldatix.houdai.logic.impl.UpdateServerUrlLogicImpl;
import com.aldatix.houdai.logic.impl.UseStartActivationLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.AddPointApiLogic;
import com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentVerifyApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesApiLogic;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsApiLogic;
import com.aldatix.snhodai.logic.lib.logic.impl.AddPointApiLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetBalanceApiLogicImpl;

/** DI機能の定義 */
public class MainModule extends MainModuleCommon {

	/**
	 * Only stores the context and reads the environment string through the superclass; no binding
	 * happens here, since Guice calls configure, and through it configurePerStage, later when an
	 * injector is built from this module.
	 */
	public MainModule(Context context) {
		super(context);
	}

	/**
	 * Package-private, so only classes in this package can override it. Guice rejects binding the
	 * same interface twice within one injector, including against bindings made by
	 * BillingLibModule's configure, so each interface appears in exactly one bind call here; a new
	 * logic interface needs one line here and in any environment module used instead of this one.
	 */
	@Override
	void configurePerStage() {
		// The order of bind calls has no effect on what Guice resolves; the blank lines and
		// headings only group related interfaces for reading.
		binder().bind(GetAllProductListLogic.class).to(GetAllProductListLogicImpl.class);
		binder().bind(GetProductListLogic.class).to(GetProductListLogicImpl.class);
		binder().bind(GetProductDetailLogic.class).to(GetProductDetailLogicImpl.class);

		// The to(...) argument is typed Class<? extends T>, so the compiler rejects a target that
		// does not implement the bound interface; the matching Impl names are a convention only.
		binder().bind(RegisterLogic.class).to(RegisterLogicImpl.class);
		binder().bind(RequestInstallLogic.class).to(RequestInstallLogicImpl.class);
		binder().bind(RegistUserLogic.class).to(RegistUserLogicImpl.class);
		// ActivationLogic and SingletonActivationLogic are separate keys with separate
		// implementation classes; nothing here shares one instance between them or makes either a
		// singleton.
		binder().bind(ActivationLogic.class).to(ActivationLogicImpl.class);
		binder().bind(SingletonActivationLogic.class).to(SingletonActivationLogicImpl.class);
		binder().bind(ExtendSerialLogic.class).to(ExtendSerialLogicImpl.class);
		binder().bind(LoginCheckLogic.class).to(LoginCheckLogicImpl.class);
		binder().bind(CreateMyPageLogic.class).to(CreateMyPageLogicImpl.class);
		binder().bind(UpdateServerLogic.class).to(UpdateServerLogicImpl.class);
		// ログサーバ
		binder().bind(LogServerUploadLogic.class).to(LogServerUploadLogicImpl.class);
		binder().bind(UpdateServerUrlLogic.class).to(UpdateServerUrlLogicImpl.class);
		binder().bind(UpdateServerInfoLogic.class).to(UpdateServerInfoLogicImpl.class);
		binder().bind(GetAppSettingLogic.class).to(GetAppSettingLogicImpl.class);

		binder().bind(AutoRegisterLogic.class).to(AutoRegisterLogicImpl.class);
		binder().bind(GetPlanInfoByLicenseLogic.class).to(GetPlanInfoByLicenseLogicImpl.class);

		// インアプリ決済
		binder().bind(GetSkuDetailsApiLogic.class).to(GetSkuDetailsApiLogicImpl.class);
		// Together with the GetSkuDetailsApiLogic line above and the two lines below, these
		// interfaces come from the billing library package but are bound to implementations in
		// this app's logic.impl package, so changing which side supplies one means changing only
		// the target class in its line.
		binder().bind(GetBuyIntentApiLogic.class).to(GetBuyIntentApiLogicImpl.class);
		binder().bind(GetBuyIntentVerifyApiLogic.class).to(GetBuyIntentVerifyApiLogicImpl.class);
		binder().bind(GetPurchasesApiLogic.class).to(GetPurchasesApiLogicImpl.class);
		binder().bind(ConsumePurchaseApiLogic.class).to(ConsumePurchaseApiLogicImpl.class);
		// Both targets here come from the library's own impl package, unlike the neighbouring
		// billing bindings whose implementations live in this app.
		binder().bind(GetBalanceApiLogic.class).to(GetBalanceApiLogicImpl.class);
		binder().bind(AddPointApiLogic.class).to(AddPointApiLogicImpl.class);
		// Card info lookup and registration use this app's own interfaces and implementations, not
		// the billing library's.
		binder().bind(GetCardInfoApiLogic.class).to(GetCardInfoApiLogicImpl.class);
		binder().bind(RegistCardInfoApiLogic.class).to(RegistCardInfoApiLogicImpl.class);
		// パスワード再発行
		binder().bind(PasswordReminderApiLogic.class).to(PasswordReminderApiLogicImpl.class);

		// Guice checks at injector creation that every constructor or member dependency of each
		// implementation bound here can be resolved, so an implementation that starts depending on
		// an interface bound nowhere makes injector creation fail rather than failing at first
		// use.
		binder().bind(ActivationSequenceLogic.class).to(ActivationSequenceLogicImpl.class);
		binder().bind(UpdateLicenseCacheLogic.class).to(UpdateLicenseCacheLogicImpl.class);
		binder().bind(SerialInputAuthLogic.class).to(SerialInputAuthLogicImpl.class);
		binder().bind(LoginCheckUpdateLogic.class).to(LoginCheckUpdateLogicImpl.class);
		binder().bind(GetPlanNameLogic.class).to(GetPlanNameLogicImpl.class);
		binder().bind(UpdateMailLogic.class).to(UpdateMailLogicImpl.class);
		binder().bind(RegistUserSequenceLogic.class).to(RegistUserSequenceLogicImpl.class);
		binder().bind(RegistNewUserSequenceLogic.class).to(RegistNewUserSequenceLogicImpl.class);
		binder().bind(ExistUserAuthSequenceLogic.class).to(ExistUserAuthSequenceLogicImpl.class);
		binder().bind(SerialInputActivationLogic.class).to(SerialInputActivationLogicImpl.class);
		binder().bind(LogServerUploadSequenceLogic.class).to(LogServerUploadSequenceLogicImpl.class);
		binder().bind(AppUpdateCheckSequenceLogic.class).to(AppUpdateCheckSequenceLogicImpl.class);
		binder().bind(AppDownloadSequenceLogic.class).to(AppDownloadSequenceLogicImpl.class);
		binder().bind(OpenLicPurchaseLogic.class).to(OpenLicPurchaseLogicImpl.class);
		binder().bind(OpenLicManagerLogic.class).to(OpenLicManagerLogicImpl.class);
		binder().bind(UseStartActivationLogic.class).to(UseStartActivationLogicImpl.class);
		binder().bind(AppBillingBuyInitLogic.class).to(AppBillingBuyInitLogicImpl.class);
		binder().bind(AppBillingBuyItemLogic.class).to(AppBillingBuyItemLogicImpl.class);
		binder().bind(AppBillingCardRegistLogic.class).to(AppBillingCardRegistLogicImpl.class);
		binder().bind(AppBillingLoginLogic.class).to(AppBillingLoginLogicImpl.class);
		// Unlike the other lines, the target is a nested class of an activity rather than a logic
		// implementation. Guice can construct it only as a static nested class with an @Inject or
		// non-private no-argument constructor, so turning it into a non-static inner class or
		// removing that constructor breaks injector creation.
		binder().bind(GetBuyIntentLogic.GetBuyIntentBillingDlgCallback.class).to(AppBillingActivity.BuyIntentCallback.class);
		binder().bind(OpenBuyPointPageLogic.class).to(OpenBuyPointPageLogicImpl.class);
		binder().bind(ProductListCheckSequenceLogic.class).to(ProductListCheckSequenceLogicImpl.class);
		binder().bind(RealAffiliateAuthLogic.class).to(RealAffiliateAuthLogicImpl.class);
		binder().bind(CreateUserIdentifierLogic.class).to(CreateUserIdentifierLogicImpl.class);

		// AuthErr系
		requestStaticInjection(AuthErrMaintenance.class);
		// Together with AuthErrMaintenance above and AuthErrTerminate below, this makes Guice set
		// the @Inject static members of these dialog classes once, when an injector is built from
		// this module; before that, or under an environment module that does not request it, those
		// static members keep their default values.
		requestStaticInjection(AuthErrPlan.class);
		requestStaticInjection(AuthErrTerminate.class);

	}
}
