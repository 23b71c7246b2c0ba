/*
 * Builds the user's badge screen from local data in onCreateView, then fills in the QR code when
 * the network reply arrives. The event record and the user's own attendee record come from the
 * local database, looked up by the event id and user id kept in preferences. The header takes the
 * event colour. getCode posts ticket_get_event through the shared Volley queue. When results has
 * at least one entry, showCode turns the first entry's code into a QR bitmap and prints the code
 * text under it.
 */
package com.norralix.primavera2018;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.primavera2018.CustomView.RoundedBitmap;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's event badge: the event's logo and title over the user's own stored data (photo or
 * initial, name, position, company), then the event's QR text over the QR code of the user's
 * first ticket (ticket_get_event), the code that lead scanning and access control read.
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
        // Precondition: the stored user id is a decimal integer, because Integer.parseInt throws
        // NumberFormatException for anything else.
        Attendee me = daoFactory.createAttendeeDAO().selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(context)));

        view.findViewById(R.id.badge_header).setBackgroundColor(PreferencesNorralix.getColor(context));
        // When the logo URL is empty, Picasso is not called and the logo view keeps what the
        // layout gives it.
        if (!meetmap.getLogo().equals("")) {
            Picasso.get().load(meetmap.getLogo()).into((ImageView) view.findViewById(R.id.badge_event_logo));
        }
        ((TextView) view.findViewById(R.id.badge_event_title)).setText(meetmap.getTitle());

        ImageView photo = view.findViewById(R.id.badge_photo);
        TextView noPhoto = view.findViewById(R.id.badge_no_photo);
        // With a photo URL, the rounded photo shows and the initial is hidden. Without one, the
        // initial circle shows instead: the name "Ana" gives "A", and an empty name gives "-".
        if (!me.getImg(context).equals("")) {
            Picasso.get().load(me.getImg(context)).transform(new RoundedBitmap.BitmapTransform()).into(photo);
            noPhoto.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.GONE);
            noPhoto.setText(me.getName(context).equals("") ? "-" : me.getName(context).substring(0, 1));
            // mutate() gives this view its own copy of the drawable state, so tinting it with the
            // event colour leaves other views that use the same background resource unchanged.
            GradientDrawable shape = (GradientDrawable) noPhoto.getBackground().mutate();
            shape.setColor(PreferencesNorralix.getColor(context));
        }
        ((TextView) view.findViewById(R.id.badge_name)).setText(me.getName(context) + " " + me.getLastName(context));
        ((TextView) view.findViewById(R.id.badge_position)).setText(me.getPosition(context));
        ((TextView) view.findViewById(R.id.badge_company)).setText(me.getCompany(context));
        ((TextView) view.findViewById(R.id.badge_qr_text)).setText(PreferencesNorralix.getQRText(context));
        // The QR is fetched last. Until the reply arrives, the QR image and code text stay as the
        // layout defines them.
        getCode(view);
        return view;
    }

    /**
     * Posts action, event, token and os as form fields. The view is captured so the reply can
     * reach the QR widgets and a context. Only results[0].code is used. An empty results array
     * leaves the QR as laid out, and JSON or encoding errors are only printed.
     */
    private void getCode(final View view) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray results = new JSONObject(response).getJSONArray("results");
                            if (results.length() > 0) {
                                showCode(view, results.getJSONObject(0).getString("code"));
                            }
                        } catch (JSONException | WriterException e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "ticket_get_event");
                // getParams runs when Volley builds the request body, so the event id and token
                // are read at send time through the view's context.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(view.getContext())));
                params.put("token", PreferencesNorralix.getToken(view.getContext()));
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(view.getContext()).addToRequestQueue(request);
    }

    private void showCode(View view, String code) throws WriterException {
        // The requested size is 300 by 300, so the matrix returned is that size and the bitmap
        // below comes out 300 pixels square.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // The pixel array is row-major. With a width of 300, the module at x=5, y=2 lands
                // at index 2*300+5 = 605. A set module becomes black and an unset one white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The bitmap is built from the colour array with the matrix's own width and height, so its
        // size matches the encoded code.
        Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        ((ImageView) view.findViewById(R.id.badge_qr)).setImageBitmap(bitmap);
        ((TextView) view.findViewById(R.id.badge_qr_code)).setText(code);
    }
}
