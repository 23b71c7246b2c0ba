package com.norralix.primavera2018;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.api.PreferencesNorralix;

/**
 * The user's own profile for events without a dynamic join: the attendee profile page of the
 * logged-in user, which hides the actions meant for other attendees.
 */
public class MapProfileFragment extends Fragment {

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
        View view = inflater.inflate(R.layout.fragment_map_profile, container, false);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.profile_container, ProfileAttendeeNewFragment.newInstance(
                            Integer.parseInt(PreferencesNorralix.getId(getActivity())), 0))
                    .commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The profile page's back arrow finishes its activity, which here would be the hub.
        View back = getView().findViewById(R.id.ic_back_profile);
        if (back != null) {
            back.setVisibility(View.GONE);
        }
    }
}
