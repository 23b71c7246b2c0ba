package com.norralix.primavera2018;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The bubbles view of the attendees (the hub's alternative to the MapExploreFragment list): the
 * event's ball logo in the middle and one round photo per attendee on rings around it, in a pan and
 * zoom field. A bubble hands its attendee to the host, the middle one the event's web.
 */
public class MeetmapFragment extends Fragment {

    /** The attendees on the map, in bubble order; DetailAttendeeActivity pages through it ("map"). */
    public static ArrayList<Attendee> allAttendees = new ArrayList<>();

    private OnBubbleClickedListener listener;

    public interface OnBubbleClickedListener {
        void onBubbleClicked(int index, ArrayList<Attendee> attendees);

        void onMidBubbleClicked(String link);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
        if (context instanceof OnBubbleClickedListener) {
            listener = (OnBubbleClickedListener) context;
        }
    }

    /** The host's menu: the list toggle replaces the bubbles toggle; no filter on the map. */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.change_to_bubbles).setVisible(false);
        MenuItem filter = menu.findItem(R.id.map_filtrar);
        if (filter != null)
            filter.setVisible(false);
        menu.findItem(R.id.change_to_list).setVisible(PreferencesNorralix.getHomeActivated(getActivity()) != 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meetmap, container, false);
        FrameLayout field = view.findViewById(R.id.meetmap_bubbles);

        EventDatabase eventDatabase = EventDatabase.getInstance(getActivity());
        DAOFactory daoFactory = new DAOFactory();
        allAttendees = daoFactory.createAttendeeDAO().onlyAttendees(eventDatabase, getActivity());
        final Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        // Bubbles of 64 dp; ring k (k >= 1) holds 6k bubbles at k steps from the middle.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        int step = size + size / 4;
        int rings = 0;
        for (int placed = 0; placed < allAttendees.size(); placed += 6 * rings) {
            rings++;
        }
        int center = rings * step;
        field.setMinimumWidth(2 * center + size);
        field.setMinimumHeight(2 * center + size);

        CircleImageView mid = addBubble(field, center, center, size, meetmap.getLogo_ball());
        mid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMidBubbleClicked(meetmap.getWeb());
            }
        });

        int index = 0;
        for (int ring = 1; index < allAttendees.size(); ring++) {
            int slots = 6 * ring;
            for (int slot = 0; slot < slots && index < allAttendees.size(); slot++, index++) {
                double angle = 2 * Math.PI * slot / slots;
                int x = center + (int) Math.round(ring * step * Math.cos(angle));
                int y = center + (int) Math.round(ring * step * Math.sin(angle));
                CircleImageView bubble = addBubble(field, x, y, size, allAttendees.get(index).getImg(getActivity()));
                final int position = index;
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onBubbleClicked(position, allAttendees);
                    }
                });
            }
        }
        return view;
    }

    /** A round photo with its top-left corner at (x, y); the flat avatar when there is no photo. */
    private CircleImageView addBubble(FrameLayout field, int x, int y, int size, String url) {
        CircleImageView bubble = new CircleImageView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = x;
        params.topMargin = y;
        field.addView(bubble, params);
        if (url == null || url.equals("")) {
            bubble.setImageResource(R.mipmap.ic_flat_avatar);
        } else {
            Picasso.get().load(url).placeholder(R.mipmap.ic_flat_avatar).into(bubble);
        }
        return bubble;
    }
}
