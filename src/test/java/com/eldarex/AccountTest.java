/*
 * Drives the account screens through the Flows helpers. First start shows the agreement, and
 * accepting it opens About. About's buttons, the sign-up checks, the password change and the typed
 * login follow.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** First start, about, account setup and password change, login. */
public class AccountTest extends Flows {

    @Test
    public void firstStartShowsAgreementUntilAccepted() throws Exception {
        Robolectric.buildActivity(MainLogin.class).setup();
        UserAgreement u = (UserAgreement) next();
        click(u, R.string.accept);
        // Accepting sets vCode to 1, a nonzero lastsms and fmCheck on; after that a new MainLogin
        // starts nothing.
        assertEquals(1, MainLogin.prefs.getInt("vCode", 0));
        assertTrue(MainLogin.prefs.getLong("lastsms", 0) > 0);
        assertTrue(MainLogin.prefs.getBoolean("fmCheck", false));
        assertTrue(next() instanceof About);
        Robolectric.buildActivity(MainLogin.class).setup();
        assertNull(started());

        // The same UserAgreement instance is reused to test declining, which finishes it.
        click(u, R.string.decline);
        assertTrue(u.isFinishing());
    }

    @Test
    public void aboutShowsVersionGoesBackAndMails() throws Exception {
        About a = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("1.0", text(a, R.id.version));
        click(a, R.string.back);
        assertEquals(MainLogin.class.getName(), started().getComponent().getClassName());
        click(a, R.string.mailToMe);
        // The started intent carries the mail intent inside EXTRA_INTENT, so it is unwrapped
        // before its action and scheme are checked.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void setUpNeedsPasswordTwiceAndPhoneNumber() throws Exception {
        MainLogin m = Robolectric.buildActivity(MainLogin.class).setup().get();
        assertEquals(View.VISIBLE, m.findViewById(R.id.add_pass_et).getVisibility());
        // Each row is phone, password and copy: a three-digit password, a copy that differs, and a
        // phone that is not a number. Every one must be refused with the m_done toast.
        String[][] wrong = {{ME, "123", "123"}, {ME, PASS, "4321"}, {"call me", PASS, PASS}};
        for (String[] w : wrong) {
            type(m, R.id.add_phone_et, w[0]);
            type(m, R.id.add_pass_et, w[1]);
            type(m, R.id.add_passcopy_et, w[2]);
            click(m, R.string.m_save);
            assertEquals(m.getString(R.string.m_done), toast());
        }
        MainLogin l = setUp("Me", ME);
        assertEquals(View.VISIBLE, l.findViewById(R.id.login_et).getVisibility());
        assertEquals(ME, MainLogin.prefs.getString("num", ""));

        // Changing the password opens MainLogin again with the stored phone filled in, and signing
        // up there replaces the stored pass.
        menu(logIn(l), R.id.changepass);
        MainLogin c = (MainLogin) next();
        assertEquals(ME, text(c, R.id.add_phone_et));
        signUp(c, "Me", ME, "9876");
        assertEquals("9876", MainLogin.prefs.getString("pass", ""));
    }

    @Test
    public void storedPasswordOpensVsm() throws Exception {
        MainLogin l = setUp("Me", ME);
        // Typing only the first three digits of PASS starts nothing, while logIn types all of PASS
        // and vsm opens, so the password is checked as it is typed.
        type(l, R.id.login_et, "123");
        assertNull(started());
        assertTrue(logIn(l) instanceof vsm);

        // Once the password is right, the login button only brings up the soft keyboard and leaves
        // MainLogin open.
        click(l, R.string.m_login);
        assertTrue(shadowOf((InputMethodManager) l.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertFalse(l.isFinishing());
    }
}
