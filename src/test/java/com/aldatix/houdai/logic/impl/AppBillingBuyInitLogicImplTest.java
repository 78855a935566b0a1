package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.fragment.BillingSettingFragmentTest;
import com.aldatix.houdai.logic.AppBillingBuyInitLogic;
import com.aldatix.houdai.logic.AppBillingBuyInitLogic.InitBillingDlgResult;
import com.aldatix.houdai.logic.AppBillingBuyInitLogic.InitBillingDlgResultModel;
import com.aldatix.houdai.logic.AppBillingBuyItemLogic;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic;
import com.aldatix.houdai.logic.GetCardInfoApiLogic;
import com.aldatix.houdai.module.MainModuleCommon;
import com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic;
import com.aldatix.snhodai.logic.lib.model.billing.BillingResponseModel.ResponseCodeEnum;
import com.aldatix.snhodai.logic.lib.util.PurchaseCacheUtil;
import com.aldatix.stubserver.StandInServer;
import com.google.inject.AbstractModule;
import com.google.inject.util.Modules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** The checks before the buy dialog: sign-in, product, points against price, card state, ownership. */
@RunWith(RobolectricTestRunner.class)
public class AppBillingBuyInitLogicImplTest {

    private static final String PKG = "com.example.standin.memo";

    /**
     * The snid stored by the last sign-in, or empty if there is none; null is passed directly for
     * the case with no user.
     */
    private String snid;
    /**
     * Passed to both initBillingData and the purchase. A test may change it, and JUnit's new
     * instance for each test starts it again at MS-INIT.
     */
    private String masterSerial = "MS-INIT";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The paid flag is static on the server class, so leaving it on would change later tests.
        StandInServer.setPaid(false);
    }

    @Test
    public void signInAndProductChecks() {
        // With no snid the user is sent to registration before any password or product check.
        assertEquals(InitBillingDlgResult.RESULT_USER_REGISTRY, init(null, "pw", "memo_theme_blue").result);
        signIn("init-checks@example.com");
        assertEquals(InitBillingDlgResult.RESULT_LOGIN, init(snid, "wrong", "memo_theme_blue").result);
        // An unknown product id is an unknown error with the item-unavailable response code.
        InitBillingDlgResultModel unknown = init(snid, "pass1234", "no_such_item");
        assertEquals(InitBillingDlgResult.RESULT_UNKNOWN_ERROR, unknown.result);
        assertEquals(ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, unknown.responseCode);
    }

    /** With a card and too few points the card is offered; an item the server has sold is owned and cached. */
    @Test
    public void cardPaymentAndAlreadyOwned() {
        signIn("init-owned@example.com");
        // Gives this test's purchase a master serial of its own.
        masterSerial = "MS-INIT-OWNED";
        // Registers a card ending in 5555, expiring month 5 of year 95, so init can offer it.
        RoboGuice.getInjector(TestSupport.app()).getInstance(AppBillingCardRegistLogic.class)
                .cardRegistProcess(snid, "pass1234", "4111111111115555", "5", "95");
        InitBillingDlgResultModel card = init(snid, "pass1234", "memo_theme_blue");
        assertEquals(InitBillingDlgResult.RESULT_OK, card.result);
        // isPayPoint false and the last four digits 5555 show that the card, not points, would pay
        // the 120000000-micro price.
        assertFalse(card.isPayPoint);
        assertEquals("5555", card.userInfo.cardNum);
        assertEquals(120000000L, card.itemInfo.priceAmountMicros);

        StandInServer.setPaid(true);
        RoboGuice.getInjector(TestSupport.app()).getInstance(AppBillingBuyItemLogic.class).buyItemProcess(PKG,
                "memo_theme_blue", masterSerial, "init-owned@example.com", "pass1234", "", 120000000L, "card");
        // Emptying the local purchase cache makes the owned result come from the server's record
        // of the sale; init then caches the item again.
        PurchaseCacheUtil.deleteAllDataWithoutTransaction();
        InitBillingDlgResultModel owned = init(snid, "pass1234", "memo_theme_blue");
        assertEquals(InitBillingDlgResult.RESULT_ERROR, owned.result);
        assertEquals(ResponseCodeEnum.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, owned.responseCode);
        assertTrue(PurchaseCacheUtil.isItemOwned(PKG, "memo_theme_blue"));
    }

    /**
     * Card states and balances the billing stand-in never gives (it answers balance 0 and only
     * E014 for a missing card): the balance and card-info calls are replaced for these cases.
     */
    @Test
    public void pointsCoverThePriceOrTheCardStateDecides() {
        signIn("init-points@example.com");
        // 120 points equal the price of 120000000 micros divided by one million, so points pay
        // even with an E015 card. At 119 points the price is one short, and the card state gives
        // CARD_EXPIRED.
        assertTrue(withCardAndBalance("E015", 120).isPayPoint);
        assertEquals(InitBillingDlgResult.RESULT_CARD_EXPIRED, withCardAndBalance("E015", 119).result);
        // E016 gives an unusable card, and E004 gives the general error response code.
        assertEquals(InitBillingDlgResult.RESULT_CARD_UNUSABLE, withCardAndBalance("E016", 0).result);
        assertEquals(ResponseCodeEnum.BILLING_RESPONSE_RESULT_ERROR, withCardAndBalance("E004", 0).responseCode);
    }

    private InitBillingDlgResultModel withCardAndBalance(final String cardError, final long balance) {
        final Application app = (Application) TestSupport.app();
        // Layers three modules: RoboGuice's default module, overridden by the app module for this
        // environment, which the two test bindings override in turn. The replaced injector serves
        // the init call below.
        RoboGuice.overrideApplicationInjector(app, Modules.override(RoboGuice.newDefaultRoboModule(app))
                .with(Modules.override(MainModuleCommon.createModuleByEnv(app)).with(new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(GetCardInfoApiLogic.class).toInstance((id, pw, ui) -> {
                            GetCardInfoApiLogic.GetCardInfoResultModel m = new GetCardInfoApiLogic.GetCardInfoResultModel();
                            // Card info answers result 1 with the given error code.
                            m.setResult(1);
                            m.setErrorCode(cardError);
                            return m;
                        });
                        bind(GetBalanceApiLogic.class).toInstance(serial -> {
                            GetBalanceApiLogic.GetBalanceResultModel m = new GetBalanceApiLogic.GetBalanceResultModel();
                            // Balance answers OK with the given point count.
                            m.setResult_code("OK");
                            m.setBalance(balance);
                            return m;
                        });
                    }
                })));
        return init(snid, "pass1234", "memo_theme_blue");
    }

    private void signIn(String mail) {
        BillingSettingFragmentTest.signIn(mail, "pass1234");
        // Empty when the sign-in stored no snid.
        snid = TestSupport.prefs().getString("snid", "");
    }

    private InitBillingDlgResultModel init(String snid, String password, String productId) {
        return RoboGuice.getInjector(TestSupport.app()).getInstance(AppBillingBuyInitLogic.class)
                .initBillingData(snid, password, masterSerial, PKG, productId);
    }
}
