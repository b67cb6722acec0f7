/*
 * Lists the saved messages of the sender chosen in Archives. Tapping a row marks it, and the menu
 * can select or clear all, delete marked messages after a confirmation dialog, or reply by
 * starting vsm with this sender filled in. Rows come from the static Archives.msgs list filtered
 * by the sender id extra. Marks live in the static forDelete list, which AdapterMsg reads by
 * position, so amsg and forDelete are built together in onCreate and must stay the same length.
 * The del flag decides whether the menu shows delete or reply, and invalidateOptionsMenu rebuilds
 * the menu after it changes.
 */
package com.eldarex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class ArchivesMsg extends ListActivity {
    VSMdb vdb = new VSMdb(this);
    ArrayList<Archives> amsg = new ArrayList<>();
    /**
     * Public and static so AdapterMsg can read each row's mark; onCreate clears it and adds one
     * false per listed message.
     */
    public static ArrayList<Boolean> forDelete = new ArrayList<>();
    ArrayList<String> msgDate = new ArrayList<>();
    ArrayList<String> msgText = new ArrayList<>();
    private AdapterMsg adapter;
    /**
     * del means at least one row is marked; sel means the last select-all press marked every row.
     */
    boolean del = false, sel = false;
    String mName, mNum;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionmenu2, menu);
        // Delete and reply are never visible together: with marks the menu shows delete, without
        // them it shows reply.
        menu.findItem(R.id.delete).setVisible(del);
        menu.findItem(R.id.reply2).setVisible(!del);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                vsm.backToLogin = false;
                startActivity(new Intent(this, Archives.class));
                finish();
                break;
            case R.id.reply2:
                // Resets the shared vsm fields and sets the contact list to only this sender's
                // number and name before opening vsm.
                vsm.crypt = false;
                vsm.text = "";
                vsm.contact.clear();
                vsm.contact.add(mNum);
                vsm.name = mName;
                startActivity(new Intent(this, vsm.class));
                finish();
                break;
            case R.id.delete:
                // fd counts marked rows for the dialog text; for example, marks [true, false,
                // true] give 2.
                int fd = 0;
                for (boolean b : forDelete) {
                    if (b) fd++;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null));
                View fv = getLayoutInflater().inflate(R.layout.msg_del, null);
                alert.setView(fv);
                ((TextView) fv.findViewById(R.id.del)).setText(String.format(getResources().getString(R.string.a_alert_title), fd));
                alert.setPositiveButton(getResources().getString(R.string.am2_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Integer> delMsgIds = new ArrayList<>();
                        for (int i = 0; i < forDelete.size(); i++) {
                            // Index i of forDelete matches index i of amsg, so this collects the
                            // database ids of the marked messages.
                            if (forDelete.get(i)) delMsgIds.add(amsg.get(i).id);
                        }
                        vdb.delMsg(delMsgIds);
                        vsm.backToLogin = true;
                        // Opens Archives again so its list is rebuilt from the database after the
                        // deletion.
                        startActivity(new Intent(getApplicationContext(), Archives.class));

                    }
                });
                alert.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                break;
            case R.id.selectall:
                // The first press marks every row and the next clears them all; sel records which
                // comes next, and del follows so the menu switches.
                if (!sel) {
                    Collections.fill(forDelete, true);
                    del = true;
                } else {
                    Collections.fill(forDelete, false);
                    del = false;
                }
                adapter.notifyDataSetChanged();
                sel = !sel;
                invalidateOptionsMenu();
                break;
            default:
                // Unhandled items return true here without reaching the superclass call below.
                return response;
        }

        response = super.onOptionsItemSelected(item);
        return response;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets vsm.backToLogin and finishes whenever the screen is left, so the next visit
        // rebuilds it from the intent extras.
        vsm.backToLogin = true;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every mark each time the screen comes to the front.
        Collections.fill(forDelete, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archives);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mName = getIntent().getExtras().getString("name");
        mNum = getIntent().getExtras().getString("num");
        getActionBar().setTitle(mName);
        getActionBar().setSubtitle(mNum);
        // The sender id arrives as text and is parsed for each message in the loop below; a
        // non-numeric value throws.
        String mID = getIntent().getExtras().getString("id");
        msgDate.clear();
        msgText.clear();
        // forDelete is static, so it must be emptied before one false is added per matching
        // message; otherwise old marks would shift the indexes.
        forDelete.clear();

        for (int i = 0; i < Archives.msgs.size(); i++) {
            if (Archives.msgs.get(i).sender_id == Integer.parseInt(mID)) {
                amsg.add(Archives.msgs.get(i));
                forDelete.add(false);
            }
        }

        adapter = new AdapterMsg(this, amsg);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        // Toggles this row's mark, then recomputes del from all marks so the menu matches the
        // selection.
        forDelete.set(position, !forDelete.get(position));
        del = false;
        for (boolean b : forDelete) {
            if (b) {
                del = true;
                break;
            }
        }
        invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }
}
