/*
 * Shows one interactive map image inside a ZoomLayout and overlays its points: single points
 * become round tappable markers, and points with is_coords set are drawn as translucent polygons
 * by the inner MyView, which also hit-tests taps on them. The map comes either from the arguments
 * set by newInstance, or from the database by map id when a point id is given, in which case that
 * point's marker is highlighted. onCreateView sets up the DAOs and the user's field values before
 * createMaps runs, and createMaps waits for Picasso to deliver the image before adding overlays
 * and fitting the zoom. Taps on markers or polygons go through openPoint, which checks the point's
 * filters against those values and shows a dialog with its details and agenda entries.
 */
package com.norralix.primavera2018.iMaps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.MapExploreFragment;
import com.norralix.primavera2018.MapNorralixActivity;
import com.norralix.primavera2018.MeetmapFragment;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.agenda.Agenda;
import com.norralix.primavera2018.agenda.AgendaDAOImplem;
import com.norralix.primavera2018.agendaStream.AgendaDetailStreamActivity;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.home.MapHomeFragment;
import com.norralix.primavera2018.singleton.DynamicFieldsSingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.otaliastudios.zoom.ZoomLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class MapInteractiveMapFragment extends Fragment {
    /**
     * Receives the polygon overlay and the markers, each placed by margins from its top-left
     * corner.
     */
    RelativeLayout constraintLayout;
    // Picasso holds its targets weakly: this keeps the map's one until its image has loaded.
    Target mapTarget;
    ImageView imageMap;
    ZoomLayout zoomLayout;
    private AgendaDAOImplem agendaDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    /**
     * The user's dynamic field values, refilled in onCreateView and matched against a point's
     * comma-separated filters in openPoint.
     */
    private ArrayList<String> values = new ArrayList<>();
    private InteractiveMapsDAOImplem interactiveMapsDAOImplem;
    private ArrayList<Agenda> pointAgendaArrayList;
    /**
     * The map on screen; createMaps and MyView.onDraw both read it, so it must be set before
     * onCreateView calls createMaps.
     */
    InteractiveMap auxInteractiveMap;
    /**
     * Non-zero when a specific point was requested: the map is then read from the database and
     * that point's marker is highlighted.
     */
    int idPoint = 0;
    private int idMap = 0;

    public MapInteractiveMapFragment() {

    }

    /**
     * id_point must be non-zero, otherwise id_map is ignored and onCreate looks for the map in the
     * arguments. Both ids are kept in the arguments, so a fragment that the system recreates with
     * the empty constructor gets them back in onCreate.
     */
    public MapInteractiveMapFragment(int id_map, int id_point) {
        Bundle bundle = new Bundle();
        bundle.putInt("id_map", id_map);
        bundle.putInt("id_point", id_point);
        setArguments(bundle);
    }

    public static MapInteractiveMapFragment newInstance(InteractiveMap interactiveMap) {
        MapInteractiveMapFragment mapInteractiveMapFragment = new MapInteractiveMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("iMap", interactiveMap);
        mapInteractiveMapFragment.setArguments(bundle);
        return mapInteractiveMapFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance puts the map in the arguments; the two-id constructor puts the ids there.
        idMap = getArguments().getInt("id_map");
        idPoint = getArguments().getInt("id_point");
        if (idPoint == 0)
            auxInteractiveMap = (InteractiveMap) getArguments().getSerializable("iMap");
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        return netInfo != null && netInfo.isConnected();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_interactive_map, container, false);
        // Cleared first so a view recreated for the same fragment instance does not collect
        // duplicate values.
        values.clear();

        for (Join join : DynamicFieldsSingleton.mInstance) {
            values.add(join.getValue());
        }

        constraintLayout = v.findViewById(R.id.layout_interactive_map);
        imageMap = v.findViewById(R.id.image_interactive_map);
        zoomLayout = v.findViewById(R.id.zoomLayout);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        this.agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        this.interactiveMapsDAOImplem = daoFactory.createInteractiveMapsDAOImplem();

        // The iMapLoaded flag is set to 1 the first time this screen opens while online; until
        // then, opening it offline shows a non-cancelable dialog whose only button navigates away.
        // createMaps below still runs in both cases.
        if (PreferencesNorralix.getiMapLoaded(getContext()) == 0) {
            if (isOnline()) {
                PreferencesNorralix.setiMapLoaded(1, getContext());
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.no_internet_popup_title))
                        .setMessage(getString(R.string.no_internet_popup_text))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment someFragment;
                                // Goes to the home fragment when it is enabled. Otherwise it goes
                                // to MapExploreFragment or MeetmapFragment, depending on
                                // MapNorralixActivity.listMeetmap.
                                if (PreferencesNorralix.getHomeActivated(getContext()) == 1)
                                    someFragment = new MapHomeFragment();
                                else
                                    someFragment = MapNorralixActivity.listMeetmap ? new MapExploreFragment() : new MeetmapFragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.replace(R.id.content_map, someFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        })
                        .show();
            }
        }

        // With a point id the map is read from the database by idMap, replacing anything from the
        // arguments; without one, the map from newInstance is used as is.
        if (idPoint != 0) {
            auxInteractiveMap = interactiveMapsDAOImplem.selectMap(eventDatabase, idMap);
            createMaps();
        } else createMaps();

        return v;
    }

    private void createMaps() {
        // An empty image URL means nothing is loaded, so neither markers nor polygons appear.
        if (!auxInteractiveMap.getImage().equals("")) {
            Picasso.get().load(auxInteractiveMap.getImage()).into(mapTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The image can arrive after the fragment has been detached, and getActivity
                    // and getResources below need it attached.
                    if (!isAdded()) return;
                    imageMap.setImageBitmap(bitmap);

                    MyView mdv = new MyView(getActivity());
                    // The overlay has the bitmap's size and sits at the layout's top-left, so
                    // polygon coordinates share the pixel space used for marker margins.
                    RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                    imageLp.leftMargin = 0;
                    imageLp.topMargin = 0;
                    mdv.setLayoutParams(imageLp);
                    constraintLayout.addView(mdv, imageLp);

                    for (final PointMap pointMap : auxInteractiveMap.getPointMapArrayList()) {
                        // Points with is_coords equal to 1 are polygons drawn by MyView, not
                        // markers.
                        if (pointMap.getIs_coords() == 1)
                            continue;

                        ImageView marker = new ImageView(getContext());
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(getResources().getColor(R.color.white));
                        gd.setCornerRadius(100);

                        // When a point was requested its marker is tinted green and every other
                        // marker dark; with no requested point each marker keeps the plain icon.
                        if (idPoint != 0) {
                            if (pointMap.getIdPoint() == idPoint) {
                                Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_map_color));
                                DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.colorGreenNetcentric));
                                marker.setImageDrawable(wrappedDrawable);
                            } else {
                                marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));

                                Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_map));
                                DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color.blackEventsBox));
                                marker.setImageDrawable(wrappedDrawable);
                            }
                        } else
                            marker.setImageDrawable(getResources().getDrawable(R.drawable.ic_map));

                        marker.setBackground(gd);
                        marker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openPoint(pointMap);
                            }
                        });

                        // The 30×30 marker is shifted by half its size to centre it on the point:
                        // a point at (200, 120) gets margins 185 and 105.
                        RelativeLayout.LayoutParams markerLp = new RelativeLayout.LayoutParams(30, 30);
                        markerLp.leftMargin = pointMap.getX() - 15;
                        markerLp.topMargin = pointMap.getY() - 15;
                        marker.setLayoutParams(markerLp);
                        constraintLayout.addView(marker, markerLp);
                    }

                    // Fit the map into the zoom layout once it has been laid out
                    new Handler().postDelayed(() -> {
                        float ratio_image = ((float) bitmap.getWidth() / (float) bitmap.getHeight());
                        float ratio_zoom = ((float) zoomLayout.getWidth() / (float) zoomLayout.getHeight());
                        Log.d("ratiooooo image", "onBitmapLoaded: " + ratio_image);
                        Log.d("ratiooooo zoom", "onBitmapLoaded: " + ratio_zoom);
                        // Aspect ratios decide which axis the map must fill. Example, with the
                        // layout matching a 2000×1000 bitmap (ratio 2) in a 1000×1500 zoom view
                        // (ratio 0.67): fitted to the view's width the map is 1000×1000/2000 = 500
                        // high, so zoom 1500/500 = 3 makes it fill the height, and the same value
                        // becomes the minimum so the user cannot zoom out below that fill.
                        if (ratio_image > ratio_zoom) {
                            float imageHeight = (float) zoomLayout.getWidth() * (float) constraintLayout.getHeight() / (float) constraintLayout.getWidth();
                            float ratio = (float) zoomLayout.getHeight() / imageHeight;
                            zoomLayout.zoomTo(ratio, false);
                            zoomLayout.setMinZoom(ratio, 0);
                        } else {
                            float imageWidth = (float) zoomLayout.getHeight() * (float) constraintLayout.getWidth() / (float) constraintLayout.getHeight();
                            float ratio = (float) zoomLayout.getWidth() / imageWidth;
                            zoomLayout.zoomTo(ratio, false);
                            zoomLayout.setMinZoom(ratio, 0);
                        }
                    }, 0);
                }

                // A failed load leaves the screen without image, markers or polygons.
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    public void openPoint(final PointMap pointMap) {
        // A point without filters is open to everyone; otherwise one of the user's field values must match
        boolean accessAllowed = pointMap.getFilters().equals("");

        if (!pointMap.getFilters().equals("")) {
            // Filters are split on commas without trimming, so "A, B" yields " B"; any one item
            // found in values grants access. Example: filters "A,B" with values containing "B" is
            // allowed.
            String[] fields = pointMap.getFilters().split(",");
            for (String item : fields) {
                if (values.contains(item)) {
                    accessAllowed = true;
                    break;
                }
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_interactive_maps, null);
        dialogBuilder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.interactive_maps_title);
        TextView text = dialogView.findViewById(R.id.interactive_maps_text);
        Button url = dialogView.findViewById(R.id.interactive_maps_button);
        ImageButton close = dialogView.findViewById(R.id.interactive_maps_close);
        ImageView image = dialogView.findViewById(R.id.interactive_maps_image);
        RecyclerView recyclerView = dialogView.findViewById(R.id.interactive_maps_recycler);

        pointAgendaArrayList = new ArrayList<>();
        pointAgendaArrayList.clear();

        // The point's agenda entries are fetched on every tap, whatever the access result; they
        // are only visible when access is allowed.
        pointAgendaArrayList = agendaDAOImplem.selectMapAgenda(eventDatabase, pointMap.getIdPoint());

        // Tapping an agenda entry opens AgendaDetailStreamActivity with the Agenda as a
        // serializable extra under "agenda".
        MapAgendaAdapter mAdapter = new MapAgendaAdapter(getContext(), pointAgendaArrayList, dialogView.getWidth(), new MapAgendaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Agenda item) {
                Intent mIntent = new Intent(getActivity(), AgendaDetailStreamActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("agenda", item);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        // On denial only the title stays, set to the access-denied string; the text is blanked and
        // the link, agenda list and image are hidden.
        if (!accessAllowed) {
            title.setText(getActivity().getResources().getString(R.string.access_denied));
            text.setText("");
            url.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        } else {
            title.setText(String.valueOf(pointMap.getName()));
            text.setText(String.valueOf(pointMap.getDesc()));
            // The link button and the image each show only when their string is non-empty; the
            // link opens through PreferencesApp.openUrl.
            if (!pointMap.getUrl().equals("")) {
                url.setVisibility(View.VISIBLE);
                url.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferencesApp.openUrl(pointMap.getUrl(), getContext());
                    }
                });
            } else
                url.setVisibility(View.GONE);
            if (!pointMap.getImagePoint().equals("")) {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(pointMap.getImagePoint()).into(image);
            } else
                image.setVisibility(View.GONE);
        }

        // The dialog is created after its views are configured, and the close button can be wired
        // only once this reference exists.
        final AlertDialog alertDialog = dialogBuilder.create();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    /**
     * Overlay that draws every polygon point of auxInteractiveMap and keeps one Region per polygon
     * for hit-testing taps.
     */
    public class MyView extends View {
        /**
         * Rebuilt on every draw, so taps match polygons only after the view has drawn at least
         * once.
         */
        ArrayList<PathPoint> paths = new ArrayList<>();

        public MyView(Context context) {
            super(context);
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int xTouch = (int) event.getX();
            int yTouch = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every region containing the touch opens its point, so overlapping polygons
                    // each open a dialog.
                    for (PathPoint pathPoint : paths) {
                        if (pathPoint.getRegion().contains(xTouch, yTouch)) {
                            openPoint(pathPoint.getPointMap());
                            Log.d("touchhhhhhhhh", "onTouchEvent: " + pathPoint.getPointMap().getIdPoint());
                        }
                    }
                    break;
            }
            return super.onTouchEvent(event);
        }

        class PathPoint {
            Path path;
            PointMap pointMap;
            Region region;

            public PathPoint(Path p, PointMap point, Region r) {
                path = p;
                pointMap = point;
                region = r;
            }

            public Path getPath() {
                return path;
            }

            public PointMap getPointMap() {
                return pointMap;
            }

            public Region getRegion() {
                return region;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Cleared so regions do not pile up across redraws.
            paths.clear();
            for (PointMap pointMap : auxInteractiveMap.getPointMapArrayList()) {
                if (pointMap.getIs_coords() == 1) {
                    String coords = pointMap.getCoords();
                    // Coordinates are "x,y" pairs separated by semicolons, e.g.
                    // "10,10;100,10;100,80" draws a triangle: moveTo the first pair, lineTo each
                    // later one, then close back to the start. A non-integer value makes parseInt
                    // throw.
                    String[] pairs = coords.split(";");
                    Paint polyPaint = new Paint();
                    polyPaint.setColor(PreferencesNorralix.getColor(getContext()));
                    polyPaint.setStyle(Paint.Style.FILL);
                    // Alpha 102 of 255 leaves the fill about 40% opaque so the map shows through;
                    // a 1-pixel white border is drawn over it.
                    polyPaint.setAlpha(102);

                    Paint borderPaint = new Paint();
                    borderPaint.setColor(Color.parseColor("#ffffff"));
                    borderPaint.setStrokeWidth(1);
                    borderPaint.setStyle(Paint.Style.STROKE);

                    Path path = new Path();
                    int pos = 0;
                    for (String coupleString : pairs) {
                        String[] xy = coupleString.split(",");
                        int x = Integer.parseInt(xy[0]);
                        int y = Integer.parseInt(xy[1]);

                        if (pos == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                        pos++;
                    }
                    path.close();

                    RectF rectF = new RectF();
                    path.computeBounds(rectF, true);

                    Region r = new Region();
                    // setPath needs a clip region; the path's own bounds are used, so the region
                    // covers the polygon's inside.
                    r.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

                    PathPoint pathPoint = new PathPoint(path, pointMap, r);

                    paths.add(pathPoint);

                    canvas.drawPath(path, polyPaint);
                    canvas.drawPath(path, borderPaint);
                }
            }
        }
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Needed for onPrepareOptionsMenu to be called for this fragment, which then clears the
        // menu so no options items show while it is displayed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }
}
