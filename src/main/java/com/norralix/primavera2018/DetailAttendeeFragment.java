package com.norralix.primavera2018;

import android.os.Bundle;
import android.view.View;

/**
 * Page of DetailAttendeeActivity for an attendee who is a speaker or a sponsor: the attendee
 * profile, under the activity's action bar (which that case shows), so without its own back arrow.
 */
public class DetailAttendeeFragment extends ProfileAttendeeNewFragment {

    public static DetailAttendeeFragment newInstance(int idAttendee) {
        DetailAttendeeFragment fragment = new DetailAttendeeFragment();
        fragment.setArguments(ProfileAttendeeNewFragment.newInstance(idAttendee, 1).getArguments());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ic_back_profile).setVisibility(View.GONE);
    }
}
