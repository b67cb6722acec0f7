/*
 * Tests receiving: messages are composed and sent as Me, the phone is then signed up as Ana, and
 * the captured texts come back in as SMS rows in Phone or through the clipboard with a messenger
 * link. open starts a receiving activity with a view link, which leads to MainLogin, and logs in
 * to reach vsm. decrypted reads the switcher's current view; archived joins received texts in
 * archive order.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextSwitcher;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Receive by SMS or through a messenger, and reply. */
public class ReceiveTest extends Flows {

    /** The same phone is handed to Ana: her account replaces mine. */
    static MainLogin toAna(MainLogin m) throws Exception {
        // Changing the password with a new name and number replaces the account, so later messages
        // are read with Ana's key.
        menu(logIn(m), R.id.changepass);
        return signUp((MainLogin) next(), "Ana", ANA, PASS);
    }

    static vsm open(Class<? extends Activity> in, String link) throws Exception {
        Robolectric.buildActivity(in, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return logIn((MainLogin) next());
    }

    static String decrypted(vsm v) {
        return text(((TextSwitcher) v.findViewById(R.id.msgDEC_switcher)).getCurrentView());
    }

    static String archived(Context c) {
        StringBuilder s = new StringBuilder();
        for (Archives a : new VSMdb(c).getSavedMsg()) if (a.sender.isEmpty()) s.append(a.text).append(';');
        return s.toString();
    }

    @Test
    public void smsForMeIsDecryptedArchivedAndShownInTurn() throws Exception {
        phone.contact(1, "Ana", ANA);
        phone.contact(2, "Bob", BOB);
        phone.contact(3, "Me", ME);
        MainLogin m = setUp("Me", ME);
        // Popup row 0 sends by SMS; sms_body holds the full text the recipient receives.
        String first = send(compose(m, 0, "first"), 0).getStringExtra("sms_body");
        String second = send(compose(m, 0, "second"), 0).getStringExtra("sms_body");
        String bobs = send(compose(m, 1, "for Bob"), 0).getStringExtra("sms_body");
        m = toAna(m);
        // With no SMS newer than lastsms, reading the inbox only toasts s_nomsg.
        Robolectric.buildActivity(SmsInActivity.class).setup();
        assertEquals(m.getString(R.string.s_nomsg), toast());
        long last = MainLogin.prefs.getLong("lastsms", 0);
        // These times come after lastsms, so they count as new; the third is the text composed for
        // Bob.
        phone.sms(ME, last + 1000, first);
        phone.sms(ME, last + 2000, second);
        phone.sms(ME, last + 3000, bobs);

        vsm v = open(SmsInActivity.class, "http://eldarex.com/sms");
        // Bob's message cannot be read as Ana and gets the s_not4u toast. Ana's two are shown
        // oldest first.
        assertEquals(v.getString(R.string.s_not4u), toast());
        assertEquals("Me", text(v, R.id.msg_fromname_tv));
        assertEquals(ME, text(v, R.id.msg_fromadr_tv));
        assertEquals("first", decrypted(v));
        // One unread message is still waiting. lastsms moves to each shown message's time: the old
        // value plus 1000, then plus 2000.
        assertEquals(v.getString(R.string.v_unr, 1), text(v, R.id.tv_nxt));
        assertEquals(last + 1000, MainLogin.prefs.getLong("lastsms", 0));
        menu(v, R.id.next);
        assertEquals("second", decrypted(v));
        assertEquals(View.GONE, v.findViewById(R.id.tv_nxt).getVisibility());
        assertEquals(last + 2000, MainLogin.prefs.getLong("lastsms", 0));
        assertEquals("second;first;", archived(v));
        // A second read finds nothing newer than lastsms, so nothing is archived twice and the
        // archive stays "second;first;".
        Robolectric.buildActivity(SmsInActivity.class).setup();
        assertEquals(m.getString(R.string.s_nomsg), toast());
        assertEquals("second;first;", archived(v));
    }

    /** Me sends "hello" to Ana through a messenger; Ana copies it and opens its link, and it stays copied. */
    vsm helloThroughMessenger() throws Exception {
        phone.contact(1, "Ana", ANA);
        phone.contact(2, "Me", ME);
        installWhatsApp();
        MainLogin m = setUp("Me", ME);
        String msg = send(compose(m, 0, "hello"), 1).getStringExtra(Intent.EXTRA_TEXT);
        m = toAna(m);
        ClipboardManager clip = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        // OtherInActivity reads the message from the clipboard, so the text is placed there before
        // the link is opened.
        clip.setPrimaryClip(ClipData.newPlainText("", msg));
        vsm v = open(OtherInActivity.class, "http://eldarex.com/msg");
        clip.setPrimaryClip(ClipData.newPlainText("", msg));
        return v;
    }

    @Test
    public void messengerMessageIsDecryptedOnceAndGarbageRefused() throws Exception {
        vsm v = helloThroughMessenger();
        assertEquals("hello", decrypted(v));
        assertEquals("Me", text(v, R.id.msg_fromname_tv));
        assertEquals("hello;", archived(v));

        // Opening the same message again gives o_read, leaves vsm.crypt false and archives nothing
        // new.
        open(OtherInActivity.class, "http://eldarex.com/msg");
        assertEquals(v.getString(R.string.o_read), toast());
        assertFalse(vsm.crypt);
        assertEquals("hello;", archived(v));

        ((ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "hi"));
        // A clipboard text that is not a message gives error_tryagain.
        open(OtherInActivity.class, "http://eldarex.com/msg");
        assertEquals(v.getString(R.string.error_tryagain), toast());
    }

    @Test
    public void replyComposesToTheSender() throws Exception {
        vsm v = helloThroughMessenger();
        // Reply addresses the shown message's sender and makes vsmsw1 visible.
        menu(v, R.id.reply);
        assertEquals("Me", text(v, R.id.msg_to_tv));
        assertEquals(ME, text(v, R.id.spin_tv));
        assertEquals(View.VISIBLE, v.findViewById(R.id.vsmsw1).getVisibility());

        menu(v, R.id.archive);
        Archives arc = (Archives) next();
        // Both Me and Ana have archive rows, from the received and the sent hello, so the row is
        // chosen by name rather than by position.
        shadowOf(arc.getListView()).performItemClick(arc.people.get(0).name.equals("Me") ? 0 : 1);
        ArchivesMsg a = (ArchivesMsg) next();
        // reply2 starts vsm addressed to the correspondent of this conversation.
        menu(a, R.id.reply2);
        v = (vsm) next();
        assertEquals("Me", text(v, R.id.msg_to_tv));
        assertEquals(ME, text(v, R.id.spin_tv));
    }
}
