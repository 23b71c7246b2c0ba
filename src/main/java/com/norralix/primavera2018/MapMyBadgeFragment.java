package com.norralix.primavera2018;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

/**
 * The user's event badge: the event's logo and title over the user's own stored data (photo or
 * initial, name, position, company).
 */
public class MapMyBadgeFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_my_badge, container, false);
        Context context = getActivity();
        EventDatabase eventDatabase = EventDatabase.getInstance(context);
        DAOFactory daoFactory = new DAOFactory();
        Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(context));
        Attendee me = daoFactory.createAttendeeDAO().selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(context)));

        view.findViewById(R.id.badge_header).setBackgroundColor(PreferencesNorralix.getColor(context));
        if (!meetmap.getLogo().equals("")) {
            Picasso.get().load(meetmap.getLogo()).into((ImageView) view.findViewById(R.id.badge_event_logo));
        }
        ((TextView) view.findViewById(R.id.badge_event_title)).setText(meetmap.getTitle());

        ImageView photo = view.findViewById(R.id.badge_photo);
        TextView noPhoto = view.findViewById(R.id.badge_no_photo);
        if (!me.getImg(context).equals("")) {
            Picasso.get().load(me.getImg(context)).transform(new RoundedBitmap.BitmapTransform()).into(photo);
            noPhoto.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.GONE);
            noPhoto.setText(me.getName(context).equals("") ? "-" : me.getName(context).substring(0, 1));
            GradientDrawable shape = (GradientDrawable) noPhoto.getBackground().mutate();
            shape.setColor(PreferencesNorralix.getColor(context));
        }
        ((TextView) view.findViewById(R.id.badge_name)).setText(me.getName(context) + " " + me.getLastName(context));
        ((TextView) view.findViewById(R.id.badge_position)).setText(me.getPosition(context));
        ((TextView) view.findViewById(R.id.badge_company)).setText(me.getCompany(context));
        return view;
    }
}
