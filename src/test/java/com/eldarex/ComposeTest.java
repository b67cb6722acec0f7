/*
 * Tests composing in vsm: the contact list read from Phone, the choice among a contact's numbers,
 * locking with the combined number keys, the cipher itself, and the options menu. Picking a
 * contact recreates vsm through Flows.choose, so each step continues on the returned instance.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

/** Pick a recipient, encrypt, the main menu. */
public class ComposeTest extends Flows {

    @Test
    public void contactsAreSortedSearchedAndPickedInInternationalForm() throws Exception {
        // Ana has a spaced local number and an international one, Bob two different numbers. Names
        // come back sorted, once per contact.
        phone.contact(1, "Zed", "+38764000000");
        phone.contact(2, "Ana", "062 333 444");
        phone.contact(2, "Ana", ANA);
        phone.contact(3, "Bob", BOB);
        phone.contact(3, "Bob", "+38765777888");
        vsm v = logIn(setUp("Me", ME));
        click(v, R.string.v_contacts);
        ListView l = v.findViewById(R.id.clist);
        assertEquals("[Ana, Bob, Zed]", v.cNames.toString());
        type(v, R.id.clet, "b");
        assertEquals(1, l.getAdapter().getCount());
        // After the filter leaves only Bob, row 0 is Bob, and his two distinct numbers fill the
        // spinner and make it visible.
        v = choose(v, 0);
        assertEquals(2, ((Spinner) v.findViewById(R.id.spin)).getAdapter().getCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.spin).getVisibility());

        // Ana's two entries become the same number once the local form is made international, so
        // she gets one number and no spinner.
        v = pick(v, 0);
        assertEquals("Ana", text(v, R.id.msg_to_tv));
        assertEquals(ANA, text(v, R.id.spin_tv));
        assertEquals(View.GONE, v.findViewById(R.id.spin).getVisibility());
    }

    @Test
    public void lockEncryptsWithOwnAndRecipientKeys() throws Exception {
        // Two numbers that compose refuses, each with its own toast. After sorting by name they
        // sit in rows 1 and 2.
        phone.contact(1, "Ana", ANA);
        phone.contact(2, "Pause", ",1234567");
        phone.contact(3, "Short", "12345");
        MainLogin m = setUp("Me", ME);
        vsm v = pick(logIn(m), 0);
        type(v, R.id.msg_textIn_et, "Hello Ana");
        // Before locking only lock is offered; send appears once the text is encrypted.
        assertTrue(menu(v).findItem(R.id.lock).isVisible());
        assertFalse(menu(v).findItem(R.id.send).isVisible());
        menu(v, R.id.lock);
        assertTrue(menu(v).findItem(R.id.send).isVisible());
        // The key is the sender's number key followed by the recipient's, so decrypting with that
        // concatenation recovers the text.
        assertEquals("Hello Ana", v.CryptMachineDEC(text(v, R.id.msg_textOut_ENC), vsm.NumKey(ME) + vsm.NumKey(ANA)));

        compose(m, 1, "x");
        assertEquals(v.getString(R.string.v_wrong), toast());
        compose(m, 2, "x");
        assertEquals(v.getString(R.string.v_add), toast());
    }

    @Test
    public void cipherRoundTripsEveryKindOfCharacter() {
        vsm v = new vsm();
        // Mixed scripts, symbols and the <...> separator must all survive a round trip.
        String text = "Ćao, мир 世界 ✓ 0123 ~<...>";
        String code = v.CryptMachineENC(text, "061111222062333444");
        assertEquals(text, v.CryptMachineDEC(code, "061111222062333444"));
        // Swapping the two halves of the key gives a different text, so the order of the keys
        // matters.
        assertFalse(text.equals(v.CryptMachineDEC(code, "062333444061111222")));
    }

    @Test
    public void mainMenuClearsTogglesAndOpensAboutAndHelp() throws Exception {
        phone.contact(1, "Ana", ANA);
        vsm v = compose(setUp("Me", ME), 0, "first");
        // Clear empties the recipient and hides the encrypted panel. The text typed afterwards is
        // then locked to a freshly picked Ana.
        menu(v, R.id.clear);
        assertEquals("", text(v, R.id.msg_to_tv));
        assertEquals(View.GONE, v.findViewById(R.id.ll_enc).getVisibility());
        type(v, R.id.msg_textIn_et, "second");
        v = pick(v, 0);
        menu(v, R.id.lock);
        assertEquals("second", v.CryptMachineDEC(text(v, R.id.msg_textOut_ENC), vsm.NumKey(ME) + vsm.NumKey(ANA)));

        // fmCheck starts on after the agreement. One click unchecks it, and a second stores true
        // again.
        menu(v, R.id.fmCheck);
        assertFalse(menu(v).findItem(R.id.fmCheck).isChecked());
        menu(v, R.id.fmCheck);
        assertTrue(MainLogin.prefs.getBoolean("fmCheck", false));

        menu(v, R.id.about);
        assertTrue(next() instanceof About);
        menu(v, R.id.help);
        Help h = (Help) next();
        click(h, R.string.back);
        assertEquals(MainLogin.class.getName(), started().getComponent().getClassName());
    }
}
