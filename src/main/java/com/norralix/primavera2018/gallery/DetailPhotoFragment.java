/*
 * Shows one gallery photo as a pager page, with its author. newInstance stores the description,
 * image URL and attendee id as arguments, onCreate reads them back, and onCreateView loads the
 * attendee from the local database and fills the views. Tapping the photo opens the zoom screen at
 * the pager's current position. Tapping the author block opens that attendee's detail screen, but
 * only when the attendee has a non-empty name; otherwise the name line shows the deleted-user
 * text.
 */
package com.norralix.primavera2018.gallery;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailPhotoFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ImageView imageAttendee, imagePhoto, rounded_bg;
    private TextView nameAttendee, descPhoto;
    private ScrollView layoutDetail;
    private ConstraintLayout layoutAttendee;
    private String photoDesc, photoImage;
    private int photoAttendee;

    private Attendee attendee;
    private ArrayList<Attendee> attendees;
    private AttendeeDAOImplem attendeeDAOImplem;

    public DetailPhotoFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments Bundle under the keys desc, image and idAttendee, which are
     * the same keys onCreate reads back.
     */
    public static DetailPhotoFragment newInstance(String desc, String image, int idAttendee) {
        DetailPhotoFragment fragment = new DetailPhotoFragment();
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putString("image", image);
        args.putInt("idAttendee", idAttendee);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() only carries these keys when the fragment was built through newInstance.
        // The image string must be non-null, because onCreateView calls equals on it.
        photoDesc = getArguments().getString("desc");
        photoImage = getArguments().getString("image");
        photoAttendee = getArguments().getInt("idAttendee");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_photo, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        attendees = new ArrayList<>();

        imageAttendee = (ImageView) view.findViewById(R.id.detailPhotoImageAttendee);
        imagePhoto = (ImageView) view.findViewById(R.id.detailPhotoImage);
        nameAttendee = (TextView) view.findViewById(R.id.detailPhotoName);
        descPhoto = (TextView) view.findViewById(R.id.detailPhotoDesc);
        layoutDetail = (ScrollView) view.findViewById(R.id.layoutDetailPhoto);
        layoutAttendee = (ConstraintLayout) view.findViewById(R.id.infoAttendeePhoto);
        rounded_bg = (ImageView) view.findViewById(R.id.photo_bg_white);

        // A white shape with a 100-pixel corner radius is set as the background of the rounded
        // backing image.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius((float) 100);
        shape.setColor(getResources().getColor(R.color.white));
        rounded_bg.setBackground(shape);

        // Looks up the author by the id from the arguments. The lines below call methods on the
        // result directly, so the DAO has to return an object for any id passed here.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photoAttendee);
        Log.e("attnull", "onCreateView: " + photoAttendee);
        descPhoto.setText(photoDesc);
        // An empty URL skips the Picasso load, so the image view keeps whatever the layout gives
        // it.
        if (!photoImage.equals("")) Picasso.get().load(photoImage).into(imagePhoto);

        // An empty attendee image URL falls back to the flat avatar icon.
        if (!attendee.getImg(getActivity()).equals("")) Picasso.get().load(attendee.getImg(getActivity())).into(imageAttendee);
        else imageAttendee.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent s = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // The pager position is read from DetailPhotoActivity's static pager when the tap
                // happens, not when the page was built.
                s.putExtra("index", DetailPhotoActivity.viewPagerDetail.getCurrentItem());
                s.putExtra("url_photo", attendee.getImg(getContext()));
                startActivity(s);
            }
        });

        // A non-empty first name is taken as the sign that the attendee still exists; only then is
        // the author block made clickable.
        if (!attendee.getName(getContext()).equals("")) {
            layoutAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first means repeated taps always send a one-element list. The
                    // detail screen is opened at index 0 of that list with a single flag of 1.
                    attendees.clear();
                    attendees.add(attendee);

                    Intent s = new Intent(getActivity(), DetailAttendeeActivity.class);
                    s.putExtra("listaAttendees", attendees);
                    s.putExtra("indexAttendee", 0);
                    s.putExtra("single", 1);
                    startActivity(s);
                }
            });
            nameAttendee.setText(attendee.getName(getActivity()) + " " + attendee.getLastName(getContext()));
        } else {
            nameAttendee.setText(getResources().getString(R.string.user_deleted));
        }

        return view;
    }
}
