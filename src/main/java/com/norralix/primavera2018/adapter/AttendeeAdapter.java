/*
 * Binds each Attendee of the list to a ListView row inflated from the layout passed in, reusing
 * convertView when the ListView offers one. The name is shown trimmed and the company only when
 * non-empty. A non-empty image URL is loaded by Picasso through the RoundedBitmap transform;
 * otherwise the name's first letter is drawn on an oval in the event colour.
 */
package com.norralix.primavera2018.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * ListView adapter for attendees in the given row layout (which holds the ids of
 * item_listview_attendee): name, company (gone when empty) and the round photo, or the name's first
 * letter on the event colour. The list is kept by reference.
 */
public class AttendeeAdapter extends ArrayAdapter<Attendee> {

    private int layout;
    private Activity activity;

    public AttendeeAdapter(Context context, ArrayList<Attendee> attendees, int layout, Activity activity) {
        super(context, layout, attendees);
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep every visibility and text from their last attendee, which is why each
        // branch below sets all of them again.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Attendee attendee = getItem(position);
        ImageView image = view.findViewById(R.id.itemImageContactAdapter);
        TextView noImage = view.findViewById(R.id.itemNoImageExplore);
        TextView company = view.findViewById(R.id.itemCompanyContact);

        ((TextView) view.findViewById(R.id.itemNameContactAttendee)).setText(
                attendee.getName(activity).trim() + " " + attendee.getLastName(activity).trim());
        company.setText(attendee.getCompany(activity));
        // An empty company hides the line so the name takes its place.
        company.setVisibility(attendee.getCompany(activity).equals("") ? View.GONE : View.VISIBLE);

        if (!attendee.getImg(activity).equals("")) {
            // Picasso loads asynchronously into the view, replacing any pending load for a
            // recycled row.
            Picasso.get().load(attendee.getImg(activity)).transform(new RoundedBitmap.BitmapTransform()).into(image);
            image.setVisibility(View.VISIBLE);
            noImage.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE, so the image keeps its layout space while the letter
            // shows.
            image.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);
            // The first character of the untrimmed name, e.g. "Ana" gives "A"; an empty name gives
            // "-".
            noImage.setText(attendee.getName(activity).equals("") ? "-" : attendee.getName(activity).substring(0, 1));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(PreferencesNorralix.getColor(activity));
            noImage.setBackground(circle);
        }
        return view;
    }
}
