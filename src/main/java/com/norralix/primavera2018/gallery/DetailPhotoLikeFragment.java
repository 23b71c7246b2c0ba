/*
 * Shows one gallery photo with its author and a like toggle. The Photo arrives serialized in the
 * arguments. onCreateView first copies the like count and the user's own like flag from
 * GalleryActivity's shared static photo list, so the page shows likes changed on other screens.
 * Tapping the heart posts an add or remove action to the server through Volley. When the reply has
 * an error value of 0, clickLikePhoto flips the flag and adjusts the count. It then writes both
 * back into the GalleryActivity list and, when DetailPhotoActivity has a non-zero gallery id, into
 * the matching cached gallery, which is saved to the local database.
 */
package com.norralix.primavera2018.gallery;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.norralix.primavera2018.DetailAttendeeActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPhotoLikeFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private ImageView imageAttendee, imagePhoto, likes;
    private TextView nameAttendee, descPhoto, number_likes, noImage;
    private ScrollView layoutDetail;
    private ConstraintLayout layoutAttendee;
    private Photo photo;

    private Attendee attendee;
    private ArrayList<Attendee> attendees;
    private AttendeeDAOImplem attendeeDAOImplem;
    private GalleryDAOImplem galleryDAOImplem;

    public DetailPhotoLikeFragment() {
        // Required empty public constructor
    }

    /**
     * The photo is stored under the key photo, the only argument onCreate reads.
     */
    public static DetailPhotoLikeFragment newInstance(Photo photo) {
        DetailPhotoLikeFragment fragment = new DetailPhotoLikeFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (Photo) getArguments().getSerializable("photo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_photo_like, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        galleryDAOImplem = daoFactory.createGalleryDAOImplem();

        attendees = new ArrayList<>();

        imageAttendee = view.findViewById(R.id.detailPhotoImageAttendee);
        noImage = view.findViewById(R.id.detailPhotoNoImageAttendee);
        imagePhoto = view.findViewById(R.id.detailPhotoImage);
        nameAttendee = view.findViewById(R.id.detailPhotoName);
        descPhoto = view.findViewById(R.id.detailPhotoDesc);
        layoutDetail = view.findViewById(R.id.layoutDetailPhoto);
        likes = view.findViewById(R.id.detailphotoLike);
        number_likes = view.findViewById(R.id.detailphotoLikeText);
        layoutAttendee = view.findViewById(R.id.detailLayout);

        // Every entry with a matching id is applied, since the loop has no break. The shared
        // list's values override the likes and flag that came in the arguments.
        for (Photo photo_2 : GalleryActivity.photoArrayList) {
            if (photo_2.getId() == photo.getId()) {
                photo.setLikes(photo_2.getLikes());
                photo.setMy_like(photo_2.getMy_like());
            }
        }

        // The author is looked up by the photo's user id. Its methods are called below without a
        // null check, so the DAO must return an object.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photo.getUser());
        descPhoto.setText(photo.getDesc());
        if (!photo.getImage().equals("")) Picasso.get().load(photo.getImage()).into(imagePhoto);

        // With an image URL, the picture is loaded and the letter placeholder hidden. Without one,
        // the placeholder takes its place. INVISIBLE keeps the image view's space in the layout.
        if (!attendee.getImg(getActivity()).equals("")) {
            Picasso.get().load(attendee.getImg(getActivity())).into(imageAttendee);

            noImage.setVisibility(View.GONE);
            imageAttendee.setVisibility(View.VISIBLE);

        } else {
            imageAttendee.setVisibility(View.INVISIBLE);
            noImage.setVisibility(View.VISIBLE);

            // An attendee id of 0 or an empty name both give a dash. Otherwise the first character
            // of the name is shown; for example, a name starting with M shows M.
            if(attendee.getId() != 0) {
                if (!attendee.getName(getContext()).equals("")) {
                    String first_letter = String.valueOf(attendee.getName(getContext()).charAt(0));
                    noImage.setText(first_letter);
                } else noImage.setText("-");
            } else noImage.setText("-");

            // The placeholder is drawn at 70% opacity.
            noImage.setAlpha((float) 0.7);

            // The placeholder's background is cast to GradientDrawable, so the layout must give it
            // a shape drawable. It is recolored with the event color from preferences.
            GradientDrawable bgShape = (GradientDrawable) noImage.getBackground();
            bgShape.setColor(PreferencesNorralix.getColor(getContext()));
            noImage.setBackground(bgShape);
        }

        // A my_like of 1 means the current user liked the photo; any other value shows the empty
        // heart.
        if (photo.getMy_like() == 1)
            likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_board));
        else likes.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));

        likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the current flag: 0 sends an add, and any other value
                // sends a remove. The flag itself is not changed here; it only changes after a
                // successful reply.
                if (photo.getMy_like() == 0)
                    likePhoto("gallery_add_like", photo);
                else likePhoto("gallery_remove_like", photo);
            }
        });

        number_likes.setText(photo.getLikes() + " " + getString(R.string.likes));

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent s = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // Only the pager position is passed to the zoom screen.
                s.putExtra("index", DetailPhotoActivity.viewPagerDetail.getCurrentItem());
                startActivity(s);
            }
        });

        // A non-empty first name decides both whether the author block is clickable and whether
        // the full name or the deleted-user text is shown.
        if (!attendee.getName(getContext()).equals("")) {
            layoutAttendee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    /**
     * Posts a form request to the events API. Volley calls getParams when it sends the request, so
     * the token, event id and language are read at send time. The success listener hands the raw
     * body to the parser. If the body is not valid JSON, the exception is printed and the page is
     * left as it was.
     */
    private void likePhoto(final String action, final Photo photo) {
        StringRequest likeRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONlikePhoto(response, action, photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("photo", String.valueOf(photo.getId()));
                params.put("token", PreferencesNorralix.getToken(getContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getContext())));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getContext()).addToRequestQueue(likeRequest);
    }

    /**
     * The reply must be a JSON object with an integer error and a string error_name; getString
     * throws if error_name is missing. Only an error of 0 changes anything. The direction comes
     * from the photo's flag when the reply arrives: 0 becomes liked with +1, and any other value
     * becomes unliked with -1.
     */
    private void parseJSONlikePhoto(String response, String action, Photo photo) throws JSONException {
        final JSONObject jsonObj = new JSONObject(response);

        final int error = jsonObj.getInt("error");
        String error_name = jsonObj.getString("error_name");

        if(error == 0) {
            if (photo.getMy_like() == 0) {
                clickLikePhoto(photo, 1, 1);
            } else {
                clickLikePhoto(photo, 0, -1);
            }
        }
    }

    /**
     * value_like is the new flag and value_count is the change to the count. Starting from 3
     * likes, +1 gives 4 and -1 gives 2. With 0 likes and -1, the else branch sets 0, so a removal
     * never takes the count below zero.
     */
    public void clickLikePhoto(Photo photo, int value_like, int value_count) {
        photo.setMy_like(value_like);

        if (photo.getLikes() != 0 || value_count != -1) {
            int count_likes = photo.getLikes() + value_count;

            number_likes.setText(count_likes + " " + number_likes.getResources().getString(R.string.likes));
            photo.setLikes(count_likes);
        } else {
            number_likes.setText("0 " + number_likes.getResources().getString(R.string.likes));
            photo.setLikes(0);
        }

        // Keeps GalleryActivity's shared list in step with this page. onCreateView of each pager
        // page reads its like state from this same list.
        for (Photo photo_2 : GalleryActivity.photoArrayList) {
            if (photo_2.getId() == photo.getId()) {
                photo_2.setLikes(photo.getLikes());
                photo_2.setMy_like(photo.getMy_like());
            }
        }

        Gson gson = new Gson();

        // An idGallery of 0 leaves the cached galleries untouched. Otherwise the photo is updated
        // inside the matching gallery's photo list. That list is serialized back to JSON with Gson
        // into the gallery's photos field, and the gallery is written to the database through the
        // DAO's insert.
        if (DetailPhotoActivity.idGallery != 0) {
            for (Gallery gallery : MapGalleryFragment.galleryArrayList) {
                if (gallery.getId() == DetailPhotoActivity.idGallery) {
                    ArrayList<Photo> photoArrayList = gallery.getPhotosArraylist();
                    for (Photo photo_2 : photoArrayList) {
                        if (photo_2.getId() == photo.getId()) {
                            photo_2.setLikes(photo.getLikes());
                            photo_2.setMy_like(photo.getMy_like());
                        }
                    }

                    gallery.setPhotos(gson.toJson(photoArrayList));
                    galleryDAOImplem.insert(gallery, eventDatabase);
                }
            }
        }

        // The heart icon follows the new flag, not the flag the tap started from.
        if (value_like == 1)
            likes.setImageDrawable(likes.getResources().getDrawable(R.drawable.ic_like_board));
        else likes.setImageDrawable(likes.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
    }
}
