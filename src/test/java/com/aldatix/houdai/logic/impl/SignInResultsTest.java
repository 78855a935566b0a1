/*
 * Tests the new-account sequence, the login check and the existing-user sequence against the local
 * server. It also feeds them two answers that server does not give, from a throwaway HttpServer on
 * the loopback interface. Logics come from a NoNetworkActivity's RoboGuice injector. For the
 * made-up answers, a private logic field of a sequence is replaced by reflection with a
 * LoginCheckLogicImpl or CreateMyPageLogicImpl aimed at that server. Mail addresses carry
 * System.nanoTime(), so each run creates an account the server has not seen.
 */
package com.aldatix.houdai.logic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.aldatix.houdai.TestSupport;
import com.aldatix.houdai.activity.NoNetworkActivity;
import com.aldatix.houdai.logic.CreateMyPageLogic;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic;
import com.aldatix.houdai.logic.ExistUserAuthSequenceLogic.ExistUserAuthSequenceResultCode;
import com.aldatix.houdai.logic.LoginCheckLogic;
import com.aldatix.houdai.logic.RegistNewUserSequenceLogic;
import com.aldatix.houdai.logic.RegistNewUserSequenceLogic.RegistNewUserSequenceResultCode;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import roboguice.RoboGuice;

/**
 * The sign-in answers (login check XML, account creation XML, user registration JSON) and what the
 * existing-user and new-account sequences make of them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInResultsTest {

    private Activity screen;
    private Injector injector;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.giveAndroidId();
        screen = Robolectric.buildActivity(NoNetworkActivity.class).create().get();
        injector = RoboGuice.getInjector(screen);
    }

    @Test
    public void newAccountIsCheckedThenCreatedAndRegisteredOnce() {
        RegistNewUserSequenceLogic logic = injector.getInstance(RegistNewUserSequenceLogic.class);
        // The nanoTime suffix makes the address new, so the first creation succeeds and only the
        // repeat hits E019.
        String mail = "new-" + System.nanoTime() + "@example.com";

        // The arguments are mail, mail confirmation and password; an empty password is
        // ERROR_PARAMETER.
        assertEquals(RegistNewUserSequenceResultCode.ERROR_PARAMETER,
                logic.doRegistNewUserSequence(mail, mail, "").getResultCode());
        // A confirmation that differs from the mail gives ERROR_MAIL.
        assertEquals(RegistNewUserSequenceResultCode.ERROR_MAIL,
                logic.doRegistNewUserSequence(mail, "x" + mail, "pass1234").getResultCode());
        // A string with no @ matches its confirmation but is rejected as E012.
        assertEquals(RegistNewUserSequenceResultCode.ERROR_E012,
                logic.doRegistNewUserSequence("not-a-mail", "not-a-mail", "pass1234").getResultCode());
        RegistNewUserSequenceLogic.RegistNewUserSequenceResult created =
                logic.doRegistNewUserSequence(mail, mail, "pass1234");
        // Matching mails and a password create and register the account with no registration
        // error.
        assertEquals(RegistNewUserSequenceResultCode.OK, created.getResultCode());
        assertFalse(created.isRegistUserError());
        // Sending the same mail again returns E019, so an account is created only once.
        assertEquals(RegistNewUserSequenceResultCode.ERROR_E019,
                logic.doRegistNewUserSequence(mail, mail, "pass1234").getResultCode());

        // the login check reads the account that was created and registered
        LoginCheckLogic.LoginChkResultModel login =
                injector.getInstance(LoginCheckLogic.class).doLoginCheck(mail, "pass1234", true);
        // Result 0 is success, and the returned user id equals the snid that registration stored
        // in preferences.
        assertEquals(0, login.getResult());
        assertEquals(TestSupport.prefs().getString("snid", null), login.getUserId());
        assertEquals(mail, login.getEMail());
        assertFalse(login.getCertKey().isEmpty());

        // The two passwords, pass1234 and pass4321, differ, so the create logic answers result 1
        // with E015.
        CreateMyPageLogic.CreateMyPageResultModel mismatch = injector.getInstance(CreateMyPageLogic.class)
                .doCreateMyPage("other" + mail, "other" + mail, "pass1234", "pass4321", false);
        assertEquals(1, mismatch.getResult());
        assertEquals("E015", mismatch.getErrorCode());
    }

    /** Answers the stand-in never gives: a locked account and a taken mail. */
    @Test
    public void lockedAndTakenAccountsGetTheirResults() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer(server, "/login", "<response><result>1</result><error_code>E004</error_code></response>");
        answer(server, "/create", "<response><result>1</result><error_code>E020</error_code></response>");
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ExistUserAuthSequenceLogic exist = injector.getInstance(ExistUserAuthSequenceLogic.class);
            set(exist, "loginCheckLogic", new LoginCheckLogicImpl(screen, base + "/login", base + "/login"));
            // The canned E004 answer becomes LOGIN_CHECK_E004 in the existing-user sequence.
            assertEquals(ExistUserAuthSequenceResultCode.LOGIN_CHECK_E004,
                    exist.doExistUserAuth("locked@example.com", "pass1234").getResultCode());

            RegistNewUserSequenceLogic regist = injector.getInstance(RegistNewUserSequenceLogic.class);
            set(regist, "createMyPageLogic", new CreateMyPageLogicImpl(screen, base + "/create"));
            // The canned E020 create answer becomes ERROR_E020 in the new-account sequence.
            assertEquals(RegistNewUserSequenceResultCode.ERROR_E020,
                    regist.doRegistNewUserSequence("taken@example.com", "taken@example.com", "pass1234").getResultCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static void answer(HttpServer server, String path, String body) {
        // Every request to the path gets the same fixed body.
        server.createContext(path, ex -> send(ex, body));
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        // Reads the whole request body before replying.
        ex.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        // Status 200 with the length in UTF-8 bytes rather than characters, so the client reads a
        // body of exactly that size.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Hands the sequence a logic that talks to the local answers instead of the stand-in. */
    private static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the field must be
        // declared there; setAccessible lets a private field be set.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
