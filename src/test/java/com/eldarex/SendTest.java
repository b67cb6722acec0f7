/*
 * Tests the send popup of a locked message. Row 0 sends by SMS through the final-message dialog,
 * and row 1 goes through a messenger when one is installed. Each send is archived as mine, then
 * handed to Send.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import java.util.ArrayList;

/** Send by SMS or through a messenger. */
public class SendTest extends Flows {

    @Test
    public void sendArchivesAndHandsOnBySmsOrMessenger() throws Exception {
        phone.contact(1, "Ana", ANA);
        installWhatsApp();
        MainLogin m = setUp("Me", ME);

        vsm v = compose(m, 0, "by sms");
        String code = text(v, R.id.msg_textOut_ENC);
        Intent sms = send(v, 0);
        // The SMS body is v_clicksms, the code, the <...> separator, and then Ana's number key
        // encrypted under the constant key shown.
        String body = v.getString(R.string.v_clicksms) + code + "<...>" + v.CryptMachineENC(vsm.NumKey(ANA), "VerySecretMessages");
        assertEquals(body, text(dialog().findViewById(R.id.fm_final_text)));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.fm_textsms).getVisibility());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + ANA, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));

        v = compose(m, 0, "by messenger");
        code = text(v, R.id.msg_textOut_ENC);
        Intent other = send(v, 1);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals("com.whatsapp", other.getPackage());
        String txt = other.getStringExtra(Intent.EXTRA_TEXT);
        // A messenger text frames the code differently: v_click and <-+-> at the start, <=:=>
        // before the code and <...> at the end.
        assertTrue(txt.startsWith(v.getString(R.string.v_click) + "<-+->"));
        assertTrue(txt.endsWith("<=:=>" + code + "<...>"));
        // The archive lists newest first, so the messenger send precedes the SMS one, and both
        // carry the sender vsm.
        ArrayList<Archives> sent = new VSMdb(v).getSavedMsg();
        assertEquals("vsm by messenger", sent.get(0).sender + " " + sent.get(0).text);
        assertEquals("vsm by sms", sent.get(1).sender + " " + sent.get(1).text);
    }

    @Test
    public void finalMessageCanBeTurnedOffAndOnlySmsIsOfferedAlone() throws Exception {
        phone.contact(1, "Ana", ANA);
        MainLogin m = setUp("Me", ME);
        // Without a messenger installed, the popup offers only the SMS row.
        assertEquals(1, popup(compose(m, 0, "once"), 0).getCount());
        AlertDialog fm = dialog();
        ((CheckBox) fm.findViewById(R.id.fm_cbox)).setChecked(true);
        positive();
        assertFalse(MainLogin.prefs.getBoolean("fmCheck", true));

        Intent sms = send(compose(m, 0, "twice"), 0);
        // The latest dialog is still the first one, so the second SMS went out without asking.
        // Both messages are archived.
        assertSame(fm, dialog());
        assertEquals("smsto:" + ANA, sms.getDataString());
        assertEquals(2, new VSMdb(m).getSavedMsg().size());
    }
}
