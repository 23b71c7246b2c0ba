/*
 * Reads the current event's Meetmap from the local database on the UI thread while it builds the
 * view. Its contact text is parsed as HTML into one TextView with tappable links. No network is
 * used; the text is whatever was stored last.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;

/**
 * Shows the event's contact text (Meetmap contact_text, HTML) with its links clickable.
 */
public class MapContactFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets onPrepareOptionsMenu run, which empties the menu for this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_contact, container, false);
        String contact = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getActivity()),
                PreferencesNorralix.getIdEvent(getActivity())).getContact_text();

        TextView contactText = view.findViewById(R.id.contact_text);
        // A null contact text becomes an empty view instead of reaching Html.fromHtml.
        contactText.setText(Html.fromHtml(contact == null ? "" : contact));
        // Without LinkMovementMethod the links from the HTML render but do not respond to taps.
        contactText.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
