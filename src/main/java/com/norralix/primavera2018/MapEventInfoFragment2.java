/*
 * Reads the current event's Meetmap from the local database on the UI thread and fills the header
 * with its logo, title and HTML description. Its fields then become InfoCell rows through addCell,
 * which drops any row without a value, and the rows go to EventInfoAdapter. A row tap returns to
 * openCell, which acts on the row type: an address opens a geo search, a map point opens its
 * coordinates, the web row opens its url, and the wifi row copies the password. The meetmap field
 * is kept so that openCell can find a point's coordinates again.
 */
package com.norralix.primavera2018;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.primavera2018.adapter.EventInfoAdapter;
import com.norralix.primavera2018.api.ParseLocalTime;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.InfoCell;
import com.norralix.primavera2018.model.MapPoint;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The event information from the stored Meetmap: logo, title and description, then one row each
 * for the dates, the place, the map points, the web and the wifi. Rows that lead somewhere (a map,
 * the web, the wifi password to the clipboard) are marked selected.
 */
public class MapEventInfoFragment2 extends Fragment {

    /**
     * Kept for openCell, which needs map point coordinates that the rows do not carry.
     */
    private Meetmap meetmap;
    /**
     * The rows in display order; cleared before rebuilding so that a second onCreateView on the
     * same fragment does not add them twice.
     */
    private final ArrayList<InfoCell> infoCells = new ArrayList<>();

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
        View view = inflater.inflate(R.layout.fragment_map_event_info, container, false);

        meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getActivity()),
                PreferencesNorralix.getIdEvent(getActivity()));

        ImageView logo = view.findViewById(R.id.event_info_logo);
        // Only a non-empty logo url is loaded; otherwise the ImageView keeps what the layout gives
        // it.
        if (!meetmap.getLogo().equals("")) {
            Picasso.get().load(meetmap.getLogo()).into(logo);
        }
        ((TextView) view.findViewById(R.id.event_info_title)).setText(meetmap.getTitle());
        ((TextView) view.findViewById(R.id.event_info_desc)).setText(Html.fromHtml(meetmap.getDescription()));

        infoCells.clear();
        // formatDate turns a null date into "" and keeps the raw text when ParseLocalTime returns
        // null.
        String start = formatDate(meetmap.getDateStart());
        String end = formatDate(meetmap.getDataEnd());
        // One date when start and end format the same or end is empty, otherwise "A - B". If start
        // is also empty, addCell drops the row; selected 0 leaves the date row unmarked.
        addCell("date", getString(R.string.event_info_date), start.equals(end) || end.equals("") ? start : start + " - " + end, 0);
        // Location wins over city. When both are empty the row takes the generic location label,
        // and it appears only when there is an address.
        String place = meetmap.getLocation().equals("") ? meetmap.getCity() : meetmap.getLocation();
        addCell("address", place.equals("") ? getString(R.string.event_info_location) : place, meetmap.getAddress(), 1);
        // Points are listed only when getMap_points is non-null; each row holds the point's url as
        // its value, so addCell drops points that have no url.
        for (MapPoint mapPoint : meetmap.getMap_points() == null ? new ArrayList<MapPoint>() : meetmap.mapPointArrayList()) {
            addCell("map", mapPoint.getTitle(), mapPoint.getUrl(), 1);
        }
        addCell("web", getString(R.string.event_info_web), meetmap.getWeb(), 1);
        // The wifi name follows the label when there is one; the row appears only when a password
        // exists, and that password is its value.
        addCell("wifi", meetmap.getWifi_name() == null ? getString(R.string.event_info_wifi)
                : getString(R.string.event_info_wifi) + " " + meetmap.getWifi_name(), meetmap.getWifi_pass(), 1);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_event_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(new EventInfoAdapter(infoCells, getActivity(), new EventInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InfoCell infoCell) {
                openCell(infoCell);
            }
        }));
        return view;
    }

    /** Adds a row only when it has a value to show. */
    private void addCell(String type, String title, String value, int selected) {
        // Null or empty values are skipped, so the adapter never receives a blank row.
        if (value == null || value.equals("")) {
            return;
        }
        InfoCell infoCell = new InfoCell();
        infoCell.setType(type);
        infoCell.setTitle(title);
        infoCell.setValue(value);
        infoCell.setSelected(selected);
        infoCells.add(infoCell);
    }

    private String formatDate(String date) {
        if (date == null) {
            return "";
        }
        String formatted = ParseLocalTime.getNewsDate(date);
        return formatted == null ? date : formatted;
    }

    private void openCell(InfoCell infoCell) {
        // The "date" type has no case here, so tapping the date row does nothing.
        switch (infoCell.getType()) {
            case "address":
                // geo:0,0?q= asks a maps app to search the address text; encoding keeps spaces and
                // commas intact.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(infoCell.getValue()))));
                break;
            case "map":
                // The row holds only the title and url, so the point is found again by title; with
                // two points of the same title, the first one wins.
                for (MapPoint mapPoint : meetmap.mapPointArrayList()) {
                    if (mapPoint.getTitle().equals(infoCell.getTitle())) {
                        // The lat,lng centres the map and the q part drops a pin there, labelled
                        // with the encoded title.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mapPoint.getLat() + "," + mapPoint.getLng()
                                + "?q=" + mapPoint.getLat() + "," + mapPoint.getLng() + "(" + Uri.encode(mapPoint.getTitle()) + ")")));
                        break;
                    }
                }
                // This break leaves the switch; the inner one only ends the loop.
                break;
            case "web":
                PreferencesApp.openUrl(infoCell.getValue(), getActivity());
                break;
            case "wifi":
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The row's value is the wifi password, copied under the label "wifi".
                clipboard.setPrimaryClip(ClipData.newPlainText("wifi", infoCell.getValue()));
                Toast.makeText(getActivity(), R.string.event_info_wifi_copied, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
