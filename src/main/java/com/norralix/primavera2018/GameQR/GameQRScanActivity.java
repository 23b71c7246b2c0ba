/*
 * Reads QR codes through the camera and reports each new code to the server with the action
 * qr_object_scan, then marks the matching local game_qr row as scanned and shows a result dialog.
 * The camera starts once the preview surface exists and camera permission is granted. The detector
 * hands the first code in a frame to the UI thread. curr_qr holds the code being handled, so
 * repeat detections of that code are ignored until a dialog button, a parse failure or a network
 * error clears it. After a success, Ok checks whether every stored code is scanned and, if so,
 * shows a completion dialog. An intent extra "type" of 1 makes the activity finish with RESULT_OK
 * once a success is acknowledged.
 */
package com.norralix.primavera2018.GameQR;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesApp;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameQRScanActivity extends AppCompatActivity {

    private GameQRDAOImplem gameQRDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private SurfaceView cameraView;
    private TextView text_scan;
    /**
     * Empty means ready for a code; non-empty holds the code whose request or dialog is still
     * pending.
     */
    private String curr_qr = "";
    /**
     * Read from the intent; 1 makes the activity return to its caller after a success.
     */
    private int type = 0;
    private CameraSource cameraSource;

    @Override
    protected void onDestroy() {
        // The camera source is built in onCreate and released here along with the activity.
        if (cameraSource != null) {
            cameraSource.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_qrscan);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        type = getIntent().getIntExtra("type",0);
        eventDatabase = EventDatabase.getInstance(GameQRScanActivity.this);
        daoFactory = new DAOFactory();
        gameQRDAOImplem = daoFactory.createGameQRDAOImplem();

        setTitle("");
        cameraView = findViewById(R.id.camera_view_scanner);
        text_scan = findViewById(R.id.detail_scan_text);
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        cameraSource = new CameraSource.Builder(this, barcodeDetector).setAutoFocusEnabled(true).build();

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without camera permission the preview does not start; nothing here asks for
                    // it, so it has to be granted before this screen opens.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    cameraSource.start(cameraView.getHolder());
                } catch (IOException err) {
                    Log.e("CAMERA SOURCE", err.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopped when the surface goes away; surfaceCreated starts it again if the
                // surface comes back.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // post moves the handling onto the UI thread, where curr_qr and the dialogs
                    // are used; only the first barcode in the frame is read.
                    text_scan.post(new Runnable() {
                        public void run() {
                            String qr = barcodes.valueAt(0).displayValue;
                            // Empty values are skipped, and a code equal to curr_qr is skipped, so
                            // holding one code in view sends a single request.
                            if (!qr.equals("")) {
                                if(!curr_qr.equals(qr)) {
                                    curr_qr = qr;
                                    scanMetamorfosis(qr);
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    private void scanMetamorfosis(final String qr){
        // Volley sends the map from getParams as POST form fields and calls both listeners on the
        // main thread.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONscanObject(response, qr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed clears curr_qr so the same code can be
                    // tried again.
                    curr_qr = "";
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                // On a network failure a toast is shown and curr_qr is cleared, so scanning
                // resumes.
                curr_qr = "";
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "qr_object_scan");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("object", qr);
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * "error" must be present, or getInt throws a JSONException, which the response listener
     * catches.
     */
    private void parseJSONscanObject(String response, String code) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        // Code 0 is success, 2 is an invalid code and 3 is an already scanned code; only these
        // three lead to a dialog.
        if(error == 0){
            GameQR gameQR = gameQRDAOImplem.selectGameQR(eventDatabase, code);
            // An id of 0 means the code is not stored locally, so nothing is saved, but the dialog
            // is still shown with that object's title.
            if(gameQR.getId() != 0){
                gameQR.setScanned(1);
                gameQRDAOImplem.insert(gameQR, eventDatabase);
            }
            String title = gameQR.getTitle();
            String description = getString(R.string.all_qr_scanned_desc);
            if(!gameQR.getUrl().equals("")){
                // A non-empty url opens GameQROpenUrl with type 1 while the result dialog is shown
                // as well.
                Intent qrInfoIntent = new Intent(getApplicationContext(), GameQROpenUrl.class);
                qrInfoIntent.putExtra("url", gameQR.getUrl());
                qrInfoIntent.putExtra("type", 1);
                startActivity(qrInfoIntent);
                alertDialog(title, description, error, "");
            }else{
                alertDialog(title, description, error, "");
            }
        } else if(error == 2){
            String title = "";
            String description = getString(R.string.qr_invalid);
            alertDialog(title, description, error, "");
        } else if(error == 3){
            String title = "";
            String description = getString(R.string.qr_already_scanned);
            alertDialog(title, description, error, "");
        }
    }

    /**
     * error is the server error code and decides what Ok does. A non-empty url shows the open-link
     * button.
     */
    public void alertDialog(String title, String msg, int error, String url) {

        // The dialog cannot be dismissed by back or an outside tap, so it is left only through its
        // buttons.
        AlertDialog.Builder dialog = new AlertDialog.Builder(GameQRScanActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_export_leads, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        ImageView icon = dialogView.findViewById(R.id.export_leads_icon);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_game_qr));
        TextView titleText = dialogView.findViewById(R.id.export_leads_title_text);
        titleText.setText(title);
        TextView msgText = (TextView) dialogView.findViewById(R.id.export_leads_text);
        msgText.setText(msg);

        final AlertDialog alertDialog = dialog.create();
        ImageButton close = dialogView.findViewById(R.id.export_leads_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The close button is hidden, leaving Ok and the open-link button as the only ways out.
        close.setVisibility(View.GONE);

        Button btnNo = (Button) dialogView.findViewById(R.id.export_leads_button_no);
        btnNo.setText("Ok");
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A success checks completion: with 5 rows and 5 scanned the congratulations
                // dialog follows and clears curr_qr itself; with 5 and 4 the gate clears here and,
                // for type 1, the activity returns RESULT_OK. An empty table also gives 0 == 0 and
                // shows the congratulations dialog.
                if(error==0){
                    if(gameQRDAOImplem.select(eventDatabase).size() == gameQRDAOImplem.selectCompleted(eventDatabase).size()){
                        alertMetamorfosisCompleted();
                    }else{
                        curr_qr = "";
                        if(type == 1){
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_OK,returnIntent);
                            finish();
                        }
                    }
                }else{
                    // Error codes only clear the gate, so the user can scan again.
                    curr_qr = "";
                }
                alertDialog.dismiss();
            }

        });

        Button btnYes = (Button) dialogView.findViewById(R.id.export_leads_button_yes);
        btnYes.setText("" + getString(R.string.open_link));
        if(!url.equals("")){
            btnYes.setVisibility(View.VISIBLE);
        }else{
            btnYes.setVisibility(View.GONE);
        }
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isValidUrl checks the URL's scheme prefix; curr_qr is cleared whether the link
                // opens or the toast shows.
                if (URLUtil.isValidUrl(url)) {
                    PreferencesApp.openUrl(url,getApplicationContext());
                } else {
                    Toast.makeText(GameQRScanActivity.this, "Invalid url", Toast.LENGTH_SHORT).show();
                }
                curr_qr = "";
                alertDialog.dismiss();

            }

        });

        // Both buttons are tinted with the event colour; btnNo then gets a new outlined
        // background, so its tint no longer shows.
        btnYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        btnNo.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        GradientDrawable shape = new GradientDrawable();
        // A 2 px stroke with a 5 px corner radius in the event colour gives Ok an outlined look,
        // with text in the same colour.
        shape.setStroke(2,PreferencesNorralix.getColor(getApplicationContext()));

        shape.setCornerRadius(5);
        btnNo.setBackground(shape);
        btnNo.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));
        alertDialog.show();
    }

    /**
     * Shown when every stored code is scanned; its close button and its Ok button both clear
     * curr_qr, dismiss, and return RESULT_OK when type is 1.
     */
    public void alertMetamorfosisCompleted(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(GameQRScanActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_congratulations, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        final AlertDialog alertDialog = dialog.create();
        ImageButton close = dialogView.findViewById(R.id.congratulations_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curr_qr = "";
                alertDialog.dismiss();
                if(type == 1){
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }
            }
        });
        Button btnYes = (Button) dialogView.findViewById(R.id.congratulations_button_ok);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                curr_qr = "";
                alertDialog.dismiss();
                if(type == 1){
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }
            }

        });

        btnYes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);

        alertDialog.show();
    }

}
