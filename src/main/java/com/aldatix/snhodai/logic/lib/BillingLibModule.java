/*
 * Guice module that maps each billing and message logic interface to its Impl class. When a class
 * asks for one of these interfaces, Guice then builds the mapped implementation. configure holds
 * thirteen bindings, one per interface, and sets no scope. Whether instances are shared therefore
 * depends on annotations on the Impl classes; without one, Guice's default creates a new instance
 * for each injection. A new logic interface needs its own line here, because Guice cannot build an
 * interface it has no binding for.
 */
package com.aldatix.snhodai.logic.lib;

import com.google.inject.AbstractModule;
import com.aldatix.snhodai.logic.lib.logic.ConsumePurchaseLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCacheLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentCompLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentLogic;
import com.aldatix.snhodai.logic.lib.logic.GetBuyIntentVerifyLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.logic.GetPurchasesLogic;
import com.aldatix.snhodai.logic.lib.logic.GetSkuDetailsLogic;
import com.aldatix.snhodai.logic.lib.logic.LicenseCacheLogic;
import com.aldatix.snhodai.logic.lib.logic.MessageDeliverSequenceLogic;
import com.aldatix.snhodai.logic.lib.logic.MessageDownloadLogic;
import com.aldatix.snhodai.logic.lib.logic.MessageHistoryCheckLogic;
import com.aldatix.snhodai.logic.lib.logic.UpdatePurchasesCacheLogic;
import com.aldatix.snhodai.logic.lib.logic.impl.ConsumePurchaseLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetBuyIntentCacheLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetBuyIntentCompLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetBuyIntentLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetBuyIntentVerifyLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetPurchasesCacheLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetPurchasesLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.GetSkuDetailsLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.LicenseCacheLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.MessageDeliverSequenceLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.MessageDownloadLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.MessageHistoryCheckLogicImpl;
import com.aldatix.snhodai.logic.lib.logic.impl.UpdatePurchasesCacheLogicImpl;

/**
 * Guice Module class
 * 
 */
public class BillingLibModule extends AbstractModule {
	private static final String TAG = BillingLibModule.class.getName();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	protected void configure() {
		// SKU detail lookup.
		binder().bind(GetSkuDetailsLogic.class).to(GetSkuDetailsLogicImpl.class);
		// The four GetBuyIntent interfaces below each get a separate implementation. Binding only
		// some of them leaves the rest unresolvable at injection time.
		binder().bind(GetBuyIntentLogic.class).to(GetBuyIntentLogicImpl.class);
		binder().bind(GetBuyIntentCacheLogic.class).to(GetBuyIntentCacheLogicImpl.class);
		binder().bind(GetBuyIntentCompLogic.class).to(GetBuyIntentCompLogicImpl.class);
		binder().bind(GetBuyIntentVerifyLogic.class).to(GetBuyIntentVerifyLogicImpl.class);
		// Purchase listing, its cache, consumption and cache update follow.
		binder().bind(GetPurchasesLogic.class).to(GetPurchasesLogicImpl.class);
		binder().bind(GetPurchasesCacheLogic.class).to(GetPurchasesCacheLogicImpl.class);
		binder().bind(ConsumePurchaseLogic.class).to(ConsumePurchaseLogicImpl.class);
		binder().bind(UpdatePurchasesCacheLogic.class).to(UpdatePurchasesCacheLogicImpl.class);
		// Message download, history checks and delivery sequencing follow.
		binder().bind(MessageDownloadLogic.class).to(MessageDownloadLogicImpl.class);
		binder().bind(MessageHistoryCheckLogic.class).to(MessageHistoryCheckLogicImpl.class);
		binder().bind(MessageDeliverSequenceLogic.class).to(MessageDeliverSequenceLogicImpl.class);
		// Each interface may be bound only once in a module; binding it again makes Guice fail
		// when the injector is created.
		binder().bind(LicenseCacheLogic.class).to(LicenseCacheLogicImpl.class);
	}
}
