/*
 * An activation-code screen: the user types a six-character code into one EditText, and the code
 * is shown one character per slot in six TextViews. When the code reaches six characters it is
 * compared with the registration code held in PreferencesNorralix. On a match, the saved
 * activation token becomes the session token and the flow branches on the event type. Type 0 posts
 * an attendee lookup whose JSON reply chooses the next screen and saved state. Types 1 and 2 open
 * an events screen directly. The screen also offers a six-character clipboard value after it has
 * loaded, and can ask the server to resend the activation mail.
 */
package com.norralix.primavera2018.container;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenMapActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.dao.MeetmapDAOImplem;
import com.norralix.primavera2018.loginEventsbox.EventsActivity;
import com.norralix.primavera2018.loginEventsbox.EventsBoxActivity;
import com.norralix.primavera2018.model.Meetmap;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.norralix.primavera2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCodeActivity extends AppCompatActivity {

    /**
     * Modal dialog shown only while the attendee lookup for event type 0 runs; every exit of that
     * request dismisses it.
     */
    private ProgressDialog PD;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    private Meetmap meetmap;
    /**
     * Modal dialog shown while the resend-mail request is in flight.
     */
    private ProgressDialog PD2;
    /**
     * Address taken from the launching intent's "mail" extra; it is sent only by the resend-mail
     * request.
     */
    private String email;
    /**
     * One slot per code character; a slot shows "-" until its character is typed.
     */
    private TextView n1,n2,n3,n4,n5,n6;
    private EditText code_edit;
    /**
     * Set to true one second after onCreate; the clipboard check in onResume runs only once this
     * is true. On first launch the 500 ms check fires before the one-second flag is set, so it is
     * skipped; later resumes do run it.
     */
    private boolean loaded = false;

    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 200);

        // The clipboard is read half a second after resuming, and only once the screen has marked
        // itself loaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(loaded){
                    checkClipboard();
                }

            }
        }, 500);
    }

    /**
     * Obtained in onCreate, which runs before onResume, so it is set before checkClipboard can be
     * posted.
     */
    ClipboardManager clipboard;

    /**
     * Reads only the first clip item, and only its text. An untrimmed text of exactly six
     * characters, such as "123456", brings up a Yes/No dialog; "12345" or "1234567" are ignored.
     * Yes passes the value to updateCode, which fills the slots and starts activation without
     * writing into the EditText.
     */
    public void checkClipboard(){
        if(clipboard.hasPrimaryClip()){

            if(clipboard.getPrimaryClip() != null ){

                String text = "";
                ClipData.Item item;
                ClipData clipData = clipboard.getPrimaryClip();

                int count = clipData.getItemCount();
                if (count > 0) {
                    item =  clipData.getItemAt(0);
                    // non-text clips (e.g. URIs or intents) have no text
                    CharSequence itemText = item.getText();
                    // A null text leaves the empty default, which then fails the length test
                    // below.
                    if (itemText != null) {
                        text = itemText.toString();
                    }

                }


                if(text.length() == 6){

                    // `text` is reassigned above, so the anonymous listener needs this separate
                    // copy to capture.
                    String finalCode = text;

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ContainerCodeActivity.this);
                    builder1.setTitle(getResources().getString(R.string.code_clipboard_text))
                            .setMessage(getResources().getString(R.string.code_clipboard_desc))
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateCode(finalCode);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder1.show();


                }




            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_code);


        // Must be assigned before any delayed clipboard check can run.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Marks the screen as ready for the clipboard prompt after one second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loaded = true;

            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loaded = true;

            }
        }, 1000);

        setTitle(getResources().getString(R.string.login_register_code_confirm));

        // Only event type 0 loads the local meetmap record for the current event id. The
        // attendee-lookup path, which is also reached only for type 0, reads these fields.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
            daoFactory = new DAOFactory();
            eventDatabase = EventDatabase.getInstance(this);
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));
        }


        PD = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending; the code
        // dismisses it explicitly.
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));


        PD2 = new ProgressDialog(this);
        PD2.setCancelable(false);
        PD2.setTitle(getResources().getString(R.string.app_name));
        PD2.setMessage("Sending mail");

        email = getIntent().getStringExtra("mail");



        code_edit = findViewById(R.id.activity_container_code_edittext);

        n1 = findViewById(R.id.container_code_n1);
        n2 = findViewById(R.id.container_code_n2);
        n3 = findViewById(R.id.container_code_n3);
        n4 = findViewById(R.id.container_code_n4);
        n5 = findViewById(R.id.container_code_n5);
        n6 = findViewById(R.id.container_code_n6);


        //EDITTEXT
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The field is trimmed before use, so " 12345" counts as five characters and does
                // not trigger activation.
                String code = code_edit.getText().toString().trim();
                updateCode(code);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Puts the first N characters of the code into the first N slots and a dash into the rest. For
     * example, "12" gives slots 1–2 = '1','2' and slots 3–6 = "-". Lengths above six match no case
     * and leave the slots unchanged. Only a length of exactly six calls activateAccount.
     */
    private void updateCode(String code) {

        ArrayList<String> codes = new ArrayList<>();
        Log.d("codeeeee", "updateCode: "+code);
        switch (code.length()){
            case 0:
                n1.setText("-");
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 1:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 2:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 3:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 4:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText("-");
                n6.setText("-");
                break;
            case 5:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText(String.valueOf(code.charAt(4)));
                n6.setText("-");
                break;
            case 6:
                n1.setText(String.valueOf(code.charAt(0)));
                n2.setText(String.valueOf(code.charAt(1)));
                n3.setText(String.valueOf(code.charAt(2)));
                n4.setText(String.valueOf(code.charAt(3)));
                n5.setText(String.valueOf(code.charAt(4)));
                n6.setText(String.valueOf(code.charAt(5)));
                // Runs each time the field becomes six characters long, including after a deletion
                // and retype.
                activateAccount(code);
                break;
            default:
                break;
        }
    }


    /**
     * The View argument is ignored; a tap anywhere that calls this only brings up the keyboard for
     * the hidden field.
     */
    public void focusEditText(View v){

        openKeyboard();
    }

    public void openKeyboard(){
        // Focusability in touch mode is enabled before requestFocus so the request succeeds;
        // showSoftInput then targets the focused field.
        code_edit.setFocusableInTouchMode(true);
        code_edit.requestFocus();

        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(code_edit, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Hides the keyboard first, then compares the stored registration code with the entry using
     * exact, case-sensitive equals. A mismatch shows a non-cancelable retry dialog. An event type
     * other than 0, 1 or 2 sets the token and navigates nowhere.
     */
    public void activateAccount(String code){


        //hideSoftKeyBoard
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(code_edit.getWindowToken(), 0);

        // Must be non-null here, or the equals call below throws.
        String codeRegister = PreferencesNorralix.getCodeRegister(ContainerCodeActivity.this);

        if(codeRegister.equals(code)){
            // The token is stored before the lookup because isJoined reads it from preferences
            // when it builds its parameters.
            PreferencesNorralix.setToken(getApplicationContext(),PreferencesNorralix.getTokenActivate(getApplicationContext()));
            if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                // Shown before the request and dismissed in parseJsonIsJoined or in the error
                // paths of isJoined.
                PD.show();
                isJoined();
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(intent);
            }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){
                Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                startActivity(intent);
            }
        }else{

            AlertDialog.Builder builder1 = new AlertDialog.Builder(ContainerCodeActivity.this);
            builder1.setCancelable(false);
            builder1.setTitle(getResources().getString(R.string.login_register_code_wrong))
                    .setMessage(getResources().getString(R.string.login_register_code_try))
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets the slots to dashes; clearing the field below fires the
                            // TextWatcher, which runs updateCode("") again.
                            updateCode("");
                            openKeyboard();
                            code_edit.setText("");
                        }
                    }).show();

        }



    }









    /**
     * Posts an attendee lookup for the current event and user, authenticated by the token just
     * stored. Volley delivers the reply on the main thread, where parseJsonIsJoined picks the next
     * screen. A JSON parse failure or a network error dismisses the progress dialog and shows the
     * no-internet dialog (type 2).
     */
    private void isJoined() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                            errorInternet(2);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        errorInternet(2);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","attendee_get_my");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token",PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user",PreferencesNorralix.getId(getApplicationContext()));
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * A total of 0 means the server has no attendee record, and the event's join mode decides what
     * happens next. Otherwise `result.status` and `result.register_validated` are mapped to an
     * attendee status that chooses the saved state and the next screen.
     */
    public void parseJsonIsJoined(String response2) throws JSONException {
        JSONObject response = new JSONObject(response2);
        int total = response.getInt("total");
        String error = response.optString("error_name");
        if(total == 0){
            //Check joinmode
            if(meetmapDAOImplem.selectMeetmapById(eventDatabase,PreferencesNorralix.getIdEvent(getApplicationContext())).getJoin_mode() == 0){
                Intent initIntent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                startActivity(initIntent);

                overridePendingTransition(R.anim.fade_in,  R.anim.fade_out);
                finish();
            }else{
                PreferencesNorralix.setToken(ContainerCodeActivity.this, "");
                PreferencesNorralix.setQR(ContainerCodeActivity.this,"");
                PreferencesNorralix.setId(0,ContainerCodeActivity.this);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(ContainerCodeActivity.this);
                builder1.setCancelable(false);
                builder1.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).show();
            }

        }else{
            // Both keys are read with getInt whatever the status, so a missing register_validated
            // throws even when status is 0 and ends in the no-internet dialog.
            JSONObject result = response.getJSONObject("result");

            int attendee_status;
            int status = result.getInt("status");
            int register_validated = result.getInt("register_validated");

            // Mapping: status 0 → 0; status 1 → 2, 3 or 4 for register_validated 0, 1 or 2 (other
            // values → 0); status 2 → 2; status 3 → 1; any other status → 0. For example, status=1
            // with register_validated=1 gives 3, which saves state 4 and opens the join screen.
            if(status == 0){
                attendee_status = 0;
            }else if(status == 1){
                if(register_validated == 0){
                    attendee_status = 2; //pendiente
                }else if(register_validated == 1){
                    attendee_status = 3; //aprobado
                }else if(register_validated == 2){
                    attendee_status = 4; //rechazado
                }else{
                    attendee_status = 0;
                }
            }else if(status == 2){
                attendee_status = 2;
            }else if(status == 3){
                attendee_status = 1;
            }else{
                attendee_status = 0;
            }

            if(attendee_status == 0){
                // Uses the meetmap loaded in onCreate. Join mode 0 saves state 3 and opens the
                // join screen with the token. Join mode 1 clears the credentials and offers the
                // mail screen. Other modes only dismiss the progress dialog.
                if(meetmap.getJoin_mode() == 0){
                    PreferencesNorralix.setState(3, ContainerCodeActivity.this);
                    Intent initIntent = new Intent(ContainerCodeActivity.this, JoinDynamicActivity.class);
                    initIntent.putExtra("token", PreferencesNorralix.getToken(ContainerCodeActivity.this));
                    startActivity(initIntent);
                }else if(meetmap.getJoin_mode() == 1){

                    PreferencesNorralix.setToken(ContainerCodeActivity.this, "");
                    PreferencesNorralix.setQR(ContainerCodeActivity.this,"");
                    PreferencesNorralix.setId(0,ContainerCodeActivity.this);

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ContainerCodeActivity.this);
                    builder1.setCancelable(false);
                    builder1.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent initIntent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                                    startActivity(initIntent);
                                }
                            }).show();
                }
            }else if(attendee_status == 1){
                //aprobado pasamos a splash loader
                PreferencesNorralix.setState(1, ContainerCodeActivity.this);
                // Saves state 1, opens the splash loader and finishes, so Back does not return to
                // code entry.
                Intent initIntent = new Intent(ContainerCodeActivity.this, SplashScreenMapActivity.class);
                startActivity(initIntent);

                finish();
            }else if(attendee_status == 2){
                //pendiente de aprobar
                PreferencesNorralix.setState(2, ContainerCodeActivity.this);
                // Saves state 2; this screen is not finished and stays on the back stack.
                Intent initIntent = new Intent(ContainerCodeActivity.this, PendingActivity.class);
                startActivity(initIntent);


            }else if(attendee_status == 3){
                // Saves state 4 and passes the current token on to the join screen.
                PreferencesNorralix.setState(4, ContainerCodeActivity.this);
                Intent initIntent = new Intent(ContainerCodeActivity.this, JoinDynamicActivity.class);
                initIntent.putExtra("token", PreferencesNorralix.getToken(ContainerCodeActivity.this));
                startActivity(initIntent);
            }else if(attendee_status == 4){
                //rechazado
                AlertDialog.Builder builder1 = new AlertDialog.Builder(ContainerCodeActivity.this);
                // The rejection dialog saves no state and leaves the token in place; accepting
                // only finishes this screen.
                builder1.setCancelable(false);
                builder1.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).show();
            }
        }

        // Reached after any branch above, but skipped when a JSON read throws; in that case the
        // catch in isJoined dismisses the dialog instead.
        PD.dismiss();
    }


    /**
     * Builds a non-cancelable dialog with a single OK button. Type 1 uses the expired-session
     * texts, and every other value uses the no-internet texts. OK opens the mail screen without
     * finishing this one.
     */
    public void errorInternet(int type){
        //1: expirado
        //otro: sin internet

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button is set on the dialog, so it is the only case that needs
                // handling.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        Intent initIntent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                        startActivity(initIntent);


                        break;
                }
            }
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", dialogClickListener).setCancelable(false);
        if(type == 1){
            builder.setTitle(getString(R.string.ml_expired_title)).setMessage(getString(R.string.ml_expired_desc));
        }else{
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.no_internet));
        }

        builder.show();
    }





    /**
     * Shows the sending dialog and then fires the request; the request's callbacks are responsible
     * for dismissing it.
     */
    public void sendMailAgain(View view){
        PD2.show();
        sendMailConfirm();
    }

    /**
     * Posts a resend request with the mail address and the device language. A network error shows
     * a no-internet toast and dismisses the dialog. A reply that cannot be parsed only dismisses
     * the dialog, with no message.
     */
    public void sendMailConfirm(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("registreiwi2", "onResponse: "+response );

                        try {
                            parseJSONsendMailConfirm(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD2.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD2.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action","send_activate_mail");
                params.put("api_key","YOUR_API_KEY");
                params.put("mail",email);
                // getLanguage gives the bare language code, for example "es" or "en", without the
                // country part.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("eb","1");
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Both keys are required: getString throws if error_name is absent, even when error is 0, and
     * the caller's catch then dismisses the dialog without a toast. An error of 0 shows the
     * resend-done message; any other value shows the server's error_name.
     */
    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject response2 = new JSONObject(response);
        int error = response2.getInt("error");
        String error_name = response2.getString("error_name");
        if(error == 0){

            Toast.makeText(ContainerCodeActivity.this, getResources().getString(R.string.login_register_code_resend_done), Toast.LENGTH_SHORT).show();

            PD2.dismiss();
        }else{
            Toast.makeText(ContainerCodeActivity.this, error_name, Toast.LENGTH_SHORT).show();
            PD2.dismiss();
        }
    }
}
