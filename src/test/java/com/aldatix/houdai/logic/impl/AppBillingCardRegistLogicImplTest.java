package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;

import com.aldatix.houdai.R;
import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.fragment.BillingSettingFragmentTest;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic.RegistCardInfoDlgResult;
import com.aldatix.houdai.logic.AppBillingCardRegistLogic.RegistCardInfoDlgResultModel;
import com.aldatix.houdai.logic.GetCardInfoApiLogic;
import com.aldatix.houdai.logic.RegistCardInfoApiLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;

/** Card form checks, the mapping of the registration API's errors, and both card APIs' XML. */
@RunWith(RobolectricTestRunner.class)
public class AppBillingCardRegistLogicImplTest {

    /**
     * Taken fresh from the injector before each test.
     */
    private AppBillingCardRegistLogic logic;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        logic = RoboGuice.getInjector(TestSupport.app()).getInstance(AppBillingCardRegistLogic.class);
    }

    @Test
    public void fieldChecksNameTheFirstBadField() {
        String number = TestSupport.app().getString(R.string.card_info_number);
        String month = TestSupport.app().getString(R.string.card_info_month);
        String year = TestSupport.app().getString(R.string.card_info_year);
        // The number (15 digits) and the month (13) are both wrong and the number is named, so the
        // number is checked first.
        assertError(number, logic.cardRegistProcess("id", "pw", "411111111111123", "13", "10"));
        // Spaces in the number pass, so month 0 is the field named.
        assertError(month, logic.cardRegistProcess("id", "pw", "4111 1111 1111 1234", "0", "30"));
        assertError(month, logic.cardRegistProcess("id", "pw", "4111111111111234", "13", "30"));
        // Years 14 and 100 both fail the year check even with a valid month.
        assertError(year, logic.cardRegistProcess("id", "pw", "4111111111111234", "12", "14"));
        assertError(year, logic.cardRegistProcess("id", "pw", "4111111111111234", "1", "100"));
    }

    /** Sent as YYYY/MM; a past date is refused (E009), a wrong password is an unknown error. */
    @Test
    public void apiErrorsAndTheRegisteredCardAsTheCardInfoApiReadsIt() {
        BillingSettingFragmentTest.signIn("card-logic@example.com", "pass1234");
        String snid = TestSupport.prefs().getString("snid", "");
        // Month 1 of year 15 passes the field checks, but the server refuses it as past, shown
        // with the E009 message.
        RegistCardInfoDlgResultModel past = logic.cardRegistProcess(snid, "pass1234", "4111111111111234", "1", "15");
        assertEquals(RegistCardInfoDlgResult.RESULT_ERROR, past.result);
        assertEquals(TestSupport.app().getString(R.string.card_regist_error_E009), past.errorMessage);
        RegistCardInfoDlgResultModel wrong = logic.cardRegistProcess(snid, "bad", "4111111111111234", "1", "90");
        // A wrong password gets no message of its own; the raw code E003 is returned.
        assertEquals(RegistCardInfoDlgResult.RESULT_UNKNOWN_ERROR, wrong.result);
        assertEquals("E003", wrong.errorMessage);

        GetCardInfoApiLogic cardInfo = RoboGuice.getInjector(TestSupport.app()).getInstance(GetCardInfoApiLogic.class);
        GetCardInfoApiLogic.GetCardInfoResultModel none = cardInfo.doGetCardInfo(snid, "pass1234", false);
        // Before any card is registered, card info reports result 1 with code E014.
        assertEquals(1, none.getResult());
        assertEquals(GetCardInfoApiLogic.GetCardInfoResultCode.E014, none.getEnumResultCode());

        // Spaces around the number and the month are accepted.
        assertEquals(RegistCardInfoDlgResult.RESULT_OK,
                logic.cardRegistProcess(snid, "pass1234", " 4111 2222 3333 4444 ", " 7 ", "90").result);
        GetCardInfoApiLogic.GetCardInfoResultModel card = cardInfo.doGetCardInfo(snid, "pass1234", false);
        assertEquals(0, card.getResult());
        assertEquals(GetCardInfoApiLogic.GetCardInfoResultCode.E000, card.getEnumResultCode());
        assertEquals("4444", card.getCcNumber());
        // Expiry reads back as YYYYMM, so month 7 of year 90 becomes 209007, and only the last
        // four digits of the number come back.
        assertEquals("209007", card.getCcExpire());

        // The registration API, called directly with the number 4111-1111, answers result 1 with
        // E008.
        RegistCardInfoApiLogic.RegistCardInfoResultModel badNumber = RoboGuice.getInjector(TestSupport.app())
                .getInstance(RegistCardInfoApiLogic.class).doRegistCardInfo(snid, "pass1234", "4111-1111", "", "2090/07", false);
        assertEquals(1, badNumber.getResult());
        assertEquals(RegistCardInfoApiLogic.RegistCardInfoResultCode.E008, badNumber.getEnumResultCode());
    }

    private static void assertError(String field, RegistCardInfoDlgResultModel result) {
        assertEquals(RegistCardInfoDlgResult.RESULT_ERROR, result.result);
        // The expected message is billing_param_not_correct formatted with the field's resource
        // name.
        assertEquals(TestSupport.app().getString(R.string.billing_param_not_correct, field), result.errorMessage);
    }
}
