/*
 * Serves both as the list screen of contacts with saved messages and as the data holder for
 * messages and people, hence the two data constructors beside the default one Android needs.
 * onCreate loads people and saved messages from VSMdb and keeps one entry per message sender that
 * also appears among the people. A tap passes that sender to ArchivesMsg. The static msgs list is
 * shared with AdapterPeople and ArchivesMsg, which read it instead of querying again.
 */
package com.eldarex;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class Archives extends ListActivity {
    int id, sender_id;
    String sender, name, number, text, date;
    private VSMdb vdb = new VSMdb(this);
    /**
     * Static so ArchivesMsg and AdapterPeople reach the messages loaded by the last onCreate;
     * there it is replaced, not appended to.
     */
    static ArrayList<Archives> msgs = new ArrayList<>();
    ArrayList<Archives> ppl = new ArrayList<>();
    /**
     * people and count are parallel: entry i of count is the sender_id of entry i of people, which
     * onListItemClick relies on.
     */
    ArrayList<Archives> people = new ArrayList<>();
    ArrayList<Integer> count = new ArrayList<>();

    public Archives() {
    }

    /**
     * Message form: sender, text and date are filled, while name and number stay null.
     */
    public Archives(int id, String sender, int sender_id, String text, String date) {
        this.id = id;
        this.sender = sender;
        this.text = text;
        this.date = date;
        this.sender_id = sender_id;
    }

    /**
     * Person form: only sender_id, name and number are set.
     */
    public Archives(int sender_id, String name, String number) {
        this.sender_id = sender_id;
        this.name = name;
        this.number = number;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, MainLogin.class));
                finish();
                break;
            default:
                response = super.onOptionsItemSelected(item);
        }

            return response;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving the screen destroys it, so coming back rebuilds the
        // list in onCreate.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever the shared vsm.backToLogin flag is set on resume.
        if (vsm.backToLogin) finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.archives);
        vsm.backToLogin = true;
        vsm.clearAll();
        people.clear();
        count.clear();
        ppl = vdb.getPeople();

        msgs = vdb.getSavedMsg();
        int s;
            // A sender is handled once: count records ids already seen, and for a new id each
            // matching people entry is added to both lists. Senders without a people entry are
            // skipped. For example, messages from senders 5, 7, 5 with people 5 and 7 give count
            // [5, 7].
            for (Archives o : msgs) {
                s = o.sender_id;
                boolean b = true;
                for (int t : count) {
                    if (s == t) b = false;
                }
                if (b) {
                    for (Archives z : ppl) {
                        if (z.sender_id == s) {
                            count.add(s);
                            people.add(z);
                        }
                    }
                }
            }

        setListAdapter(new AdapterPeople(this, people));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        Intent i = new Intent(this, ArchivesMsg.class);
        i.putExtra("name", people.get(position).name);
        i.putExtra("num", people.get(position).number);
        // Sent as text; ArchivesMsg parses it back with Integer.parseInt.
        i.putExtra("id", String.valueOf(count.get(position)));
        startActivity(i);

    }
}
