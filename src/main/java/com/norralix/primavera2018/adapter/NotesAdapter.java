/*
 * Builds rows for an AdapterView listing attendees with their notes, using the item layout id
 * passed to the constructor. Each row shows the full name, the trimmed note, and either the
 * attendee's picture or a coloured initial badge.
 */
package com.norralix.primavera2018.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Attendee> attendeeArrayList;
    private int item_layout;
    private LayoutInflater inflater;

    public NotesAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context mContext) {
        this.activity = activity;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;
        // The inflater comes from the activity, which is also the context passed to the attendee's
        // name and image getters.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return attendeeArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return attendeeArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an id names whichever attendee is currently at that
        // index.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A recycled row is reused as is; only a null view is inflated, and with no parent.
        if (view == null) {
            view = inflater.inflate(item_layout, null);

        }
        // Views are looked up again on every call, since no holder is stored on the row.
        ImageView image = (ImageView) view.findViewById(R.id.itemImageNote);
        TextView name = (TextView) view.findViewById(R.id.itemNameNote);
        TextView note = (TextView) view.findViewById(R.id.itemDescNote);
        final TextView noImage = (TextView) view.findViewById(R.id.itemNoImageNote);

        name.setText(attendeeArrayList.get(i).getName(activity) + " " + attendeeArrayList.get(i).getLastName(activity));
        note.setText(attendeeArrayList.get(i).getNote().trim());

        // With a picture URL, Picasso loads it through the RoundedBitmap transform. Otherwise the
        // badge shows the first letter of the name, or "-" for an empty name.
        if (!attendeeArrayList.get(i).getImg(activity).equals("")) {
            Picasso.get()
                    .load(attendeeArrayList.get(i).getImg(activity))
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(image);
            image.setVisibility(View.VISIBLE);
            noImage.setVisibility(View.GONE);

        } else {
            noImage.setVisibility(View.VISIBLE);
            image.setVisibility(View.INVISIBLE);
            if (!attendeeArrayList.get(i).getName(activity).equals("")) {
                String letter = String.valueOf(attendeeArrayList.get(i).getName(activity).charAt(0));
                noImage.setText(letter);
            } else {
                noImage.setText("-");
            }

            noImage.setAlpha(0.7f);
            // This cast throws unless the badge background in the item layout is a
            // GradientDrawable. It is recoloured with the colour read from PreferencesNorralix.
            GradientDrawable shape = (GradientDrawable) noImage.getBackground();
            shape.setColor(PreferencesNorralix.getColor(activity));
            noImage.setBackground(shape);
        }


        return view;
    }
}
