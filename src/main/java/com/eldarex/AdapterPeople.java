/*
 * Renders one row per contact with saved messages, showing the name, the number and how many
 * entries in the static Archives.msgs list share its sender_id. The count is recomputed in every
 * getView call by scanning the whole message list, so Archives.msgs must be loaded before the list
 * is shown.
 */
package com.eldarex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterPeople extends ArrayAdapter<String> {
    private final Context context;
    ArrayList<Archives> people;

    public AdapterPeople(Context context, ArrayList people) {
        super(context, -1, people);
        this.context = context;
        this.people = people;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_people, parent, false);
        // For example, with three saved messages of which two carry this contact's sender_id, t
        // ends at 2.
        int t = 0;
            for (Archives a : Archives.msgs) {
                if (a.sender_id == people.get(position).sender_id)
                    t++;
            }

        ((TextView) rowView.findViewById(R.id.arc1)).setText(people.get(position).name);
        ((TextView) rowView.findViewById(R.id.arc2)).setText(people.get(position).number);
        ((TextView) rowView.findViewById(R.id.arc3)).setText(String.valueOf(t));

        return rowView;
    }
}
