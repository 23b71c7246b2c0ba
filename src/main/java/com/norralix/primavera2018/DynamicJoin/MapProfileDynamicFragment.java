/*
 * Shows the attendee's editable profile as a list of Join rows loaded from the local database,
 * lets the user fill them in, then checks them and posts them to the server. The rows live in
 * joinArrayList, which is handed to JoinAdapter. Each picker records the id of the row it serves
 * (id_date, id_photo_selected or id_file) before it opens. The dialog callback or onActivityResult
 * then writes the result into the row with that id and refreshes the adapter. Saving runs
 * saveChanges, then updateUser sends the request through Volley, and on success
 * parseJsonUpdateUser applies the language, stores the returned photo and writes the rows back to
 * SQLite on a background thread.
 */
package com.norralix.primavera2018.DynamicJoin;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the adapter's click listener target and the receiver of every activity and
 * permission result it starts.
 */
public class MapProfileDynamicFragment extends Fragment {

    private RecyclerView                recyclerView;
    private LinearLayoutManager         linearLayoutManager;
    private JoinAdapter                 joinAdapter;
    /**
     * The same list instance is given to JoinAdapter, so edits made here appear once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Join>             joinArrayList;
    /**
     * Modal progress shown for the whole save round trip and dismissed in each response path.
     */
    private ProgressDialog              PD;
    private EventDatabase               eventDatabase;
    private JoinDAOImplem               joinDAOImplem;
    private DAOFactory                  daoFactory;
    private Attendee                    attendee;
    private AttendeeDAOImplem           attendeeDAOImplem;
    private MeetmapDAOImplem            meetmapDAOImplem;
    /**
     * Id of the row whose photo is being chosen; set before the camera, gallery or rotate flow and
     * matched against row ids when the image comes back.
     */
    private int                         id_photo_selected;
    /**
     * Working image for the photo row: the last gallery pick or the last rotation result. It is
     * reset to null on each photo click so the next rotation starts from the adapter's image.
     */
    private Bitmap                      bitmap;
    /**
     * Absolute path of the temp file the camera writes into; set by createImageFile and read back
     * on the CAMERA result.
     */
    private String                      mCurrentPhotoPath;

    /**
     * Request codes for startActivityForResult; each must differ so onActivityResult can tell
     * which picker answered.
     */
    private final int                   CAMERA              = 3333;
    private final int                   GALLERY             = 4444;
    private final int                   COUNTRY             = 5555;
    private final int                   OPTION              = 6666;
    private final int                   MULTI_CHOICE        = 7777;
    private final int                   FILE_PDF            = 1234;
    private final int                   FILE_IMAGE          = 5678;
    /**
     * Id of the row a date is being picked for; kept in a field because the date listener runs
     * after openDatePicker returns.
     */
    private int                         id_date             = 0;
    /**
     * Id of the row a PDF or image file is being picked for; matched on the FILE_PDF and
     * FILE_IMAGE results.
     */
    private int                         id_file             = 0;

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a
     * configuration change or process restore.
     */
    public MapProfileDynamicFragment () {}

    /**
     * Opens a date picker preset to today and writes the chosen date into the row whose id is
     * stored in id_date.
     */
    public void openDatePicker (Join join) {
        id_date = join.getId();

        Calendar cal = Calendar.getInstance();
        int year     = cal.get(Calendar.YEAR);
        int month    = cal.get(Calendar.MONTH);
        int day      = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog (

                getActivity(),

                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. For example monthOfYear
                        // 0 and dayOfMonth 7 give "-01-07" after the year. Locale.US keeps the
                        // padded digits ASCII.
                        String date = "" + year + "-" + String.format(Locale.US, "%02d" , monthOfYear+1) + "-" + String.format(Locale.US, "%02d" ,dayOfMonth);
                        // Every row carrying that id gets the date, not only the first match.
                        for(Join join : joinArrayList){
                            if (join.getId() == id_date){
                                join.setValue(date);
                            }
                        }
                        joinAdapter.notifyDataSetChanged();
                    }
                }, year, month, day);

        datePickerDialog.show();
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);

        // Without this the options-menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clearing first drops items added by the activity or other fragments, so only the
        // edit-profile menu remains.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_save_edit_profile){

            // Saves the list held in JoinAdapter's static field rather than this fragment's
            // joinArrayList.
            saveChanges(JoinAdapter.joinArrayList);
        }
        // Always defers to super and returns its result, even after saving.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_map_profile_dynamic, container, false);

        joinArrayList     = new ArrayList<>();
        eventDatabase     = EventDatabase.getInstance(getActivity());
        daoFactory        = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        // The stored attendee id is parsed as a decimal int; a non-numeric value throws
        // NumberFormatException here.
        attendee          = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        joinDAOImplem     = daoFactory.createJoinDAOImplem();
        meetmapDAOImplem  = daoFactory.createMeetmapDAO();
        Meetmap meetmap   = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        recyclerView      = view.findViewById (R.id.recycler_view_dynamic_profile);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // The listener routes each row action (photo, rotate, file, date, country, option) back to
        // the fragment, which owns the pickers and the result handling.
        joinAdapter = new JoinAdapter(0, meetmap, getActivity(), joinArrayList, 2, 0, new JoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Join join, ImageView v) {
                // Clearing bitmap here means a later rotate starts from the image the adapter
                // supplies, not from a previous row's image.
                id_photo_selected = join.getId();
                bitmap = null;
                // Opens the camera/gallery choice at once if the camera permission is granted;
                // otherwise it first asks for the permission.
                checkPermisionCamera();
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onButtonClick (ArrayList<Join> joins) {
                saveChanges(joins);
            }

            @Override
            public void onItemRotate(CircleImageView c, Bitmap gBitmap, int tipoImagen, Join join) {
                // For image type 1, each call rotates the working bitmap a further 90 degrees and
                // stores the rotated JPEG as the row's value, so the rotation is saved. The
                // adapter's gBitmap is used only when no bitmap is held yet.
                if (tipoImagen == 1){
                    id_photo_selected = join.getId();
                    if (bitmap == null){
                        bitmap = gBitmap;
                    }
                    Matrix m = new Matrix();
                    m.postRotate(90);
                    if (bitmap != null){
                        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        // Rotating with the matrix swaps the dimensions; for example an 800x600
                        // image becomes 600x800.
                        bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                        c.setImageBitmap(bitmap);
                    }
                    for(Join joinT : joinArrayList){
                        if (joinT.getId() == id_photo_selected){
                            joinT.setBitmap(bitmap);
                            joinT.setValue(bitMapToString(bitmap));
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                }else{
                    // For other image types only the on-screen image turns; no row value changes.
                    if (bitmap != null) {
                        Matrix m = new Matrix();
                        m.postRotate(90);
                        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                        c.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void uploadFile (Join join) {
                // Remembers the row so the FILE_PDF result can attach the picked document to it;
                // the chooser only offers PDF content.
                id_file = join.getId();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_GET_CONTENT);
                i.setType("application/pdf");
                startActivityForResult(Intent.createChooser(i, "Select File"), FILE_PDF);
            }

            @Override
            public void onDatePicker(Join join) {
                openDatePicker(join);
            }

            @Override
            public void onCheckboxListener(boolean b) {

            }

            @Override
            public void onCountrySelected(Join join) {
                Intent i = new Intent (getActivity(), CountrySelectorActivity.class);
                // The row travels as a Serializable extra, and the COUNTRY result returns it with
                // the chosen name under "country".
                i.putExtra("join", join);
                startActivityForResult(i, COUNTRY);
            }

            @Override
            public void onOptionSelected(Join join) {
                Intent i = new Intent (getActivity(), OptionSelectorActivity.class);
                i.putExtra("join", join);
                startActivityForResult(i, OPTION);
            }

            @Override
            public void onMultiChoiceSelected(Join join) {
                // Multi-choice rows use the same selector and request code, so their result is
                // handled by the OPTION branch of onActivityResult.
                Intent i = new Intent (getActivity(), OptionSelectorActivity.class);
                i.putExtra("join", join);
                startActivityForResult(i, OPTION);
            }

            @Override
            public void onLinkedinClick() {

            }
        });

        recyclerView.setAdapter(joinAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Not cancelable, so the user cannot dismiss it while the update request is pending.
        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating...");
        PD.setCancelable(false);

        // Rows come from the local database; their values and options are logged below.
        joinArrayList.addAll(joinDAOImplem.selectAtEditProfile(eventDatabase));
        for (Join join : joinArrayList){
            Log.e("howisd", "onCreateView: " + join.getValue());
            for (JoinOption joinOption : join.getJoinOptions()){
                Log.e("howisd2", "onCreateView: " + joinOption.getId());
                Log.e("howisd3", "onCreateView: " + joinOption.getValue());
            }
        }
        Join join = new Join();
        join.setType(20);
        join.setValue("");
        joinAdapter.notifyDataSetChanged();

        // Fills name, last name, position, company, image and description from the stored
        // attendee, but only where the row value is still empty, so saved values are kept.
        for(Join mJoin : joinArrayList){

            if (mJoin.getRef().equals("name")){
                if (mJoin.getValue().equals("")){
                    mJoin.setValue(attendee.getName(getActivity()));
                }
            }
            if (mJoin.getRef().equals("last_name")){
                if (mJoin.getValue().equals("")){
                    mJoin.setValue(attendee.getLastName(getActivity()));
                }
            }
            if (mJoin.getRef().equals("position")){
                if (mJoin.getValue().equals("")){
                    mJoin.setValue(attendee.getPosition(getActivity()));
                }
            }
            if (mJoin.getRef().equals("company")){
                if (mJoin.getValue().equals("")){
                    mJoin.setValue(attendee.getCompany(getActivity()));
                }
            }
            if (mJoin.getRef().equals("img")){
                if (mJoin.getValue().equals("")){
                    mJoin.setValue(attendee.getImg(getActivity()));
                }
            }
            if (mJoin.getRef().equals("description")){
                if (mJoin.getValue().equals("")){
                    mJoin.setValue(attendee.getDescription(getActivity()));
                }
            }
        }
        // A single refresh after prefilling makes the list show the attendee's data.
        joinAdapter.notifyDataSetChanged();

        return view;
    }

    /**
     * First checks every required row and stops at the first empty one with an alert, before any
     * request is sent. It then builds a JSON array of {id, value} objects and posts it.
     */
    public void saveChanges (ArrayList<Join> joins){
        JSONArray fields = new JSONArray();

        try {
            for (Join join : joins) {
                // A required field is rejected when it is empty. For type 3 the value "0" also
                // counts as unanswered. A file field (type 10) is empty only with no stored value
                // and no file picked.
                if (join.getRequired() == 1) {
                    if (join.getType() == 3) {
                        if (join.getValue().equals("0")) {
                            alertCompleteAllFields(join.getType());
                            return;
                        }
                    }
                    if (join.getValue().equals("") && join.getType() != 10) {
                        alertCompleteAllFields(join.getType());
                        return;
                    }
                    if (join.getType() == 10) {
                        if (join.getPdf_file_base_64().equals("") && join.getValue().equals("")) {
                            alertCompleteAllFields(join.getType());
                            return;
                        }
                    }
                }
                // A photo row (type 4) is sent only when a bitmap was picked or rotated in this
                // session; otherwise it is left out and the stored photo stays as it was.
                if (join.getType() == 4){
                    if (join.getBitmap() == null){
                        continue;
                    }
                }else{
                    // For a file row (type 10) with neither a stored value nor a new file, an
                    // empty value is sent. With a newly picked file its Base64 is sent. With only
                    // a stored value nothing is sent.
                    if (join.getType() == 10){
                        if (join.getPdf_file_base_64().equals("") && join.getValue().equals("")){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", join.getId());
                            jsonObject.put("value", "");
                            fields.put(jsonObject);
                            continue;
                        }else{
                            if(!join.getPdf_file_base_64().equals("")){
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", join.getId());
                                jsonObject.put("value", join.getPdf_file_base_64());
                                fields.put(jsonObject);
                            }
                            continue;
                        }
                    }
                    // Other rows with an empty value are left out of the request.
                    if(join.getValue().equals("")){
                        continue;
                    }
                }
                // The networking row also updates the local flag: value "2" stores 2, and any
                // other value stores 1.
                if (join.getRef().equals("networking")){
                    if (join.getValue().equals("2")){
                        PreferencesNorralix.setNetworkingActivated(getContext(),2);
                    }else{
                        PreferencesNorralix.setNetworkingActivated(getContext(),1);
                    }
                }
                // For example a row with id 12 and value "Lima" adds {"id":12,"value":"Lima"}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", join.getId());
                jsonObject.put("value", join.getValue());
                fields.put(jsonObject);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, but the request below is still sent with the objects
            // built so far.
            e.printStackTrace();
        }

        // Reached only when validation passed; the early returns above skip both the progress
        // dialog and the request.
        PD.show();
        updateUser(fields, joins);
    }

    /**
     * Shows the picture source dialog directly when the camera permission is held. Otherwise it
     * requests the permission with code 999, which onRequestPermissionsResult answers.
     */
    private void checkPermisionCamera() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, 999);
        }else{
            showPictureDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 999: {
                // An empty result array or a denial does nothing, so the photo flow simply ends.
                if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    showPictureDialog();
                } else {
                    return;
                }
            }
        }
    }

    private void showPictureDialog () {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        String[] pictureDialogItems = {
                getResources().getString(R.string.sheet_camera),
                getResources().getString(R.string.sheet_cameraRoll)};
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the item order above: 0 opens the camera and 1 opens
                        // the gallery.
                        switch (which) {
                            case 0:
                                takePhotoFromCamera();
                                break;
                            case 1:
                                choosePhotoFromGallary();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        // Picks from the shared image collection; the result arrives under GALLERY.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared in the manifest. The camera
                // app writes the full-size picture to this URI instead of returning it in the
                // intent.
                Uri photoURI = FileProvider.getUriForFile(getContext(), "com.norralix.primavera2018.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File.createTempFile adds a unique part between this prefix and ".jpg", so repeated shots
        // do not overwrite each other.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app's own external pictures directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Saved because the CAMERA result has to read the picture back from this path.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY) {
                if (data != null) {
                    Uri contentURI = data.getData();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contentURI);
                        // Gallery images are limited to 800 on the longer side, while camera
                        // images are limited to 1200 further down.
                        bitmap = scaleDown(bitmap, (float) 800.0, true);

                        for(Join join : joinArrayList){
                            if (join.getId() == id_photo_selected){
                                join.setBitmap(bitmap);
                                join.setValue(bitMapToString(bitmap));
                            }
                        }
                        joinAdapter.notifyDataSetChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (requestCode == CAMERA){
                // The picture is read from the file given as EXTRA_OUTPUT, not from the result
                // intent.
                File f = new File(mCurrentPhotoPath);
                Bitmap mBitmap = null;
                try {
                    mBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.fromFile(f));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mBitmap != null) {
                    mBitmap = scaleDown(mBitmap, (float)1200.0, true);

                    for(Join join : joinArrayList){
                        if (join.getId() == id_photo_selected){
                            join.setBitmap(mBitmap);
                            join.setValue(bitMapToString(mBitmap));
                        }
                    }
                    joinAdapter.notifyDataSetChanged();
                }
            }else if (requestCode == FILE_PDF){

                Uri uri = data.getData();
                String fileName = "";
                String filePath = uri.toString();
                File file = new File(filePath);
                final String fileAbsolutePath = file.getAbsolutePath();
                if (filePath.startsWith("content://")){

                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                }else if (filePath.startsWith("file://")){
                    fileName = file.getName();
                }

                byte[] fileBytes = null;
                try {
                    // The bytes are always read through the content resolver whatever the scheme.
                    // Base64.DEFAULT wraps the output in lines of 76 characters.
                    InputStream iStream = getActivity().getContentResolver().openInputStream(uri);
                    fileBytes = readBytes(iStream);

                    final String base64 = android.util.Base64.encodeToString(fileBytes, Base64.DEFAULT);

                    for(Join join : joinArrayList){
                        if (join.getId() == id_file){
                            join.setPdf_file_base_64(base64);
                            join.setPdf_file_name(fileName);
                        }
                    }
                    joinAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (requestCode == FILE_IMAGE){
                // An image picked for a file row is scaled and stored as JPEG Base64 in the same
                // fields a PDF uses, with its display name.
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        Bitmap b = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                        b = scaleDown(b, (float)800.0, true);

                        String filePath = uri.toString();
                        File file = new File(filePath);
                        Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                        returnCursor.moveToFirst();
                        String name = (returnCursor.getString(nameIndex));

                        for(Join join : joinArrayList){
                            if (join.getId() == id_file){
                                join.setPdf_file_base_64(bitMapToString(b));
                                join.setPdf_file_name(name);
                            }
                        }
                        joinAdapter.notifyDataSetChanged();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }else if (requestCode == COUNTRY){
                // Matches rows by the id of the returned Join and sets the value to the country
                // string from the result.
                Join join = (Join) data.getSerializableExtra("join");
                String name = data.getStringExtra("country");

                for (Join mJoin : joinArrayList){
                    if (join.getId() == mJoin.getId()){
                        mJoin.setValue(name);
                    }
                }
                joinAdapter.notifyDataSetChanged();

            }else if (requestCode == OPTION){
                // Both the value and the option list of the matching row are replaced by those of
                // the Join returned by the selector.
                Join join = (Join) data.getSerializableExtra("join");

                for (Join mJoin : joinArrayList){
                    if (join.getId() == mJoin.getId()){
                        mJoin.setValue(join.getValue());
                        // The old option list is cleared before the returned list takes its place.
                        mJoin.getJoinOptions().clear();
                        mJoin.setJoinOptions(join.getJoinOptions());
                    }
                }
                joinAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1 and returns all the bytes; it does
     * not close the stream.
     */
    public static byte[] readBytes (InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int len = 0;

        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Scales so the longer side equals maxImageSize while keeping the aspect ratio, and enlarges
     * smaller images too. For example with 800, a 4000x3000 image gets ratio min(0.2, 0.2667) =
     * 0.2 and becomes 800x600, and a 400x300 image gets ratio 2 and also becomes 800x600.
     */
    public static Bitmap scaleDown (Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width   = Math.round(ratio * realImage.getWidth());
        int height  = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    /**
     * Encodes as JPEG at quality 100 and returns Base64 with line wrapping; this string is what
     * photo rows store as their value.
     */
    public String bitMapToString (Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte [] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Posts the fields as form parameters. A success response goes to parseJsonUpdateUser, and any
     * Volley error shows the no-connection message and closes the progress dialog.
     */
    private void updateUser (final JSONArray fields, final ArrayList<Join> joins){
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonUpdateUser(response, joins);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }
        )

        {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds these parameters when the request is sent, so the event id and
                // token are read at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("action", "field_update");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                // String.valueOf on the JSONArray gives its compact JSON text.
                params.put("fields", String.valueOf(fields));
                // The language is the device default, not the app language set through
                // PreferencesNorralix.
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * An "error" of 0 means success; any other value only closes the dialog. Missing "error",
     * "error_name" or, on success, "photo" throws JSONException, which the caller handles by
     * closing the dialog.
     */
    public void parseJsonUpdateUser (String response, ArrayList<Join> joinArrayList) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        if (error == 0){
            Log.d("pdfffffffffffffff", "onResponse: " + jsonObject.put("pre",""));
            for (Join join : joinArrayList){
                // A "lang" row switches both the app locale and the stored app language to the
                // saved value.
                if (join.getRef().equals("lang")){
                    PreferencesApp.setLocale(getActivity(), join.getValue());
                    PreferencesNorralix.setAppLang(getActivity(),join.getValue());
                }
            }
            String photo = jsonObject.getString("photo");
            if (!photo.equals("")){
                // A non-empty photo from the server replaces the photo stored in the local
                // database.
                joinDAOImplem.updatePhoto(eventDatabase, photo);
            }
            // The local rows are written on a background thread while the UI confirms the save.
            new updateUserTask().execute(joinArrayList);
            PD.dismiss();
            Snackbar.make(getActivity().findViewById(R.id.dynamic_profile_layout), R.string.edit_profile_saved, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_SHORT).show();
        }else{
            PD.dismiss();
        }
    }

    /**
     * Writes the saved rows into the local database off the main thread; it gives no result.
     */
    public class updateUserTask extends AsyncTask<ArrayList<Join>, String, String> {

        @Override
        protected String doInBackground(ArrayList<Join> ... joins) {

            updateUserFields(joins[0]);

            return null;
        }
    }

    /**
     * Updates each row except photo rows (type 4), whose local value is changed only through
     * updatePhoto.
     */
    public void updateUserFields (ArrayList<Join> joins){
        if (joinDAOImplem != null && eventDatabase != null){
            for (Join join : joins) {
                if (join.getType() != 4) {
                    joinDAOImplem.updateField(eventDatabase, join);
                }
            }
        }
    }

    /**
     * Photo rows get the photo-specific message; every other type, including files, gets the
     * general message.
     */
    public void alertCompleteAllFields(int type){
        String message;
        if (type == 4){
            message = getResources().getString(R.string.required_photo);
        }else{
            message = getResources().getString(R.string.complete_fields);
        }

        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setNegativeButton("OK", null)
                .show();
    }

}
