package com.norralix.primavera2018;

/**
 * Page of DetailAttendeeActivity for an attendee who is an exhibitor: the attendee profile, which
 * draws exhibitors with their boxed initial, with the meeting button when permissions allow.
 */
public class ProfileAttendeeExhibitorFragment extends ProfileAttendeeNewFragment {

    public static ProfileAttendeeExhibitorFragment newInstance(int idAttendee) {
        ProfileAttendeeExhibitorFragment fragment = new ProfileAttendeeExhibitorFragment();
        fragment.setArguments(ProfileAttendeeNewFragment.newInstance(idAttendee, 1).getArguments());
        return fragment;
    }
}
