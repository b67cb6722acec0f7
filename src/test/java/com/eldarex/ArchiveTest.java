/*
 * Checks the archive screens against messages saved straight into VSMdb. Archives lists one row
 * per correspondent, and tapping a row opens ArchivesMsg with that person's messages. Tapping
 * message rows marks them for the delete item, whose confirmation removes them. row builds an item
 * view from the adapter, as the ListView would.
 */
package com.eldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Correspondents, a conversation, marking and deleting. */
public class ArchiveTest extends Flows {

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    @Test
    public void archiveUnitesNumbersAndDeletesMarkedMessages() throws Exception {
        MainLogin m = setUp("Me", ME);
        VSMdb db = new VSMdb(m);
        db.saveMsg("vsm", "Ana", ANA, "to Ana", "1000");
        // This is Ana's number in local form with a leading 0, yet it is counted under her row: 2
        // messages.
        db.saveMsg("", "Ana", "062333444", "from Ana", "2000");
        db.saveMsg("", "Bob", BOB, "from Bob", "3000");
        menu(logIn(m), R.id.archive);
        Archives a = (Archives) next();
        ListView people = a.getListView();
        // Three messages make two correspondents. The newest comes first, so Bob at 3000 heads the
        // list above Ana at 2000.
        assertEquals(2, people.getCount());
        assertEquals("Bob", text(row(people, 0).findViewById(R.id.arc1)));
        View ana = row(people, 1);
        assertEquals("Ana " + ANA + " 2", text(ana.findViewById(R.id.arc1)) + " " + text(ana.findViewById(R.id.arc2))
                + " " + text(ana.findViewById(R.id.arc3)));

        shadowOf(people).performItemClick(1);
        ArchivesMsg c = (ArchivesMsg) next();
        ListView msgs = c.getListView();
        assertEquals("from Ana", text(row(msgs, 0).findViewById(R.id.msg2)));
        TextView mine = row(msgs, 1).findViewById(R.id.msg2);
        assertEquals("to Ana", text(mine));
        // Sent messages are right-aligned. Row 1 holds the older message at 1000, so a
        // conversation also lists newest first.
        assertEquals(Gravity.RIGHT, mine.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // A time of 1000 ms is one second, so the formatted clock reading ends in :01.
        assertTrue(text(row(msgs, 1).findViewById(R.id.msg1)).endsWith(":01"));

        // Tapping a row marks it, which sets the mark drawable and shows delete. Tapping it again
        // unmarks it and hides delete.
        shadowOf(msgs).performItemClick(1);
        assertNull(((ImageButton) row(msgs, 0).findViewById(R.id.msg3)).getDrawable());
        assertTrue(((ImageButton) row(msgs, 1).findViewById(R.id.msg3)).getDrawable() != null);
        assertTrue(menu(c).findItem(R.id.delete).isVisible());
        shadowOf(msgs).performItemClick(1);
        assertFalse(menu(c).findItem(R.id.delete).isVisible());
        menu(c, R.id.selectall);
        menu(c, R.id.delete);
        // Select all marks both of Ana's messages, so the title counts 2. After confirming, only
        // Bob's message remains and Archives restarts with one row.
        assertEquals(c.getString(R.string.a_alert_title, 2), text(dialog().findViewById(R.id.del)));
        positive();
        assertEquals(1, db.getSavedMsg().size());
        assertEquals(1, ((Archives) next()).getListView().getCount());

        // Home goes up one screen each time: from the conversation to Archives, then to MainLogin.
        menu(c, android.R.id.home);
        assertTrue(next() instanceof Archives);
        menu(a, android.R.id.home);
        assertTrue(next() instanceof MainLogin);
    }
}
