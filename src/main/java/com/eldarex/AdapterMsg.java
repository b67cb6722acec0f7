/*
 * Renders one row per saved message and prints the stored millisecond timestamp as a date. Rows
 * from the "vsm" sender are aligned right and all others left, and rows whose flag is set in
 * ArchivesMsg.forDelete show a red delete icon. The list given here and that static flag list are
 * read by the same position, so they must match in length and order.
 */
package com.eldarex;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

class AdapterMsg extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Holds Archives message entries; the constructor takes a raw list, so the element type is not
     * checked.
     */
    ArrayList<Archives> amsg;

    public AdapterMsg(Context context, ArrayList amsg) {
        super(context, -1, amsg);
        this.context = context;
        this.amsg = amsg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row rather than reusing convertView, so no state carries over
        // from an earlier row.
        View rowView = inflater.inflate(R.layout.row_msg, parent, false);
        TextView date = (TextView) rowView.findViewById(R.id.msg1);
        TextView msg = (TextView) rowView.findViewById(R.id.msg2);
        ImageButton forDelete = (ImageButton) rowView.findViewById(R.id.msg3);
        // Right alignment with left padding for "vsm" rows, and left alignment with right padding
        // otherwise, gives the chat-like layout.
        if (amsg.get(position).sender.equals("vsm")) {
            date.setPadding(100, 0, 0, 0);
            date.setGravity(Gravity.RIGHT);
            msg.setPadding(100, 0, 0, 0);
            msg.setGravity(Gravity.RIGHT);
        } else {
            date.setPadding(0, 0, 100, 0);
            date.setGravity(Gravity.LEFT);
            msg.setPadding(0, 0, 100, 0);
            msg.setGravity(Gravity.LEFT);
        }
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss");
        // The date field holds epoch milliseconds as text and is parsed on every call; non-numeric
        // text throws NumberFormatException.
        date.setText(formatter.format(new Date(Long.parseLong(amsg.get(position).date))));
        msg.setText(amsg.get(position).text);
        // Only marked rows set an icon; unmarked rows keep the layout's default image because
        // every row is newly inflated.
        if (ArchivesMsg.forDelete.get(position))
            forDelete.setImageResource(R.drawable.ic_delete_red_36dp);

        return rowView;
    }
}
