/*
 * Lets the user enter a six-character login code received by mail and exchanges it with the server
 * for a token and user id, which are saved in preferences. Each edit of the hidden input is
 * mirrored into six single-character boxes, and reaching six characters sends the code; a
 * six-character clipboard text can also be offered on resume. After a token is stored, event type
 * 0 starts a second request for the attendee record and routes by its status and the event's join
 * mode, while types 1 and 2 open an events screen. A separate button resends the code mail, with
 * its own progress dialog.
 */
package com.norralix.primavera2018.container;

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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.DynamicJoin.JoinDynamicActivity;
import com.norralix.primavera2018.PendingActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry an address under the "mail" extra; that address is sent
 * both with the code check and with the resend request.
 */
public class ContainerCodeLoginActivity extends AppCompatActivity {

    private String email;
    private EditText code_edit;
    /**
     * Each box shows one character of the code, or "-" while that position is still empty, as
     * drawn by updateCode.
     */
    private TextView n1, n2, n3, n4, n5, n6;
    /**
     * Set only in onCreate when the event type is 0 and null otherwise; isJoined, whose parser
     * reads them, is only reached for event type 0, so that parser never meets them unset.
     */
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    private Meetmap meetmap;
    /**
     * PD covers the code check and the attendee request that may follow it, while PD2 covers only
     * the resend-mail request, so each flow shows and dismisses its own dialog.
     */
    private ProgressDialog PD, PD2;
    ClipboardManager clipboard;
    /**
     * Turns true one second after onCreate; the first resume after creation checks the clipboard
     * at 500 ms, when this is still false, so only later resumes, such as returning from a mail
     * app, can prompt.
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

        // Runs 500 ms after each resume; the delay keeps the check off the resume call itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loaded)
                    checkClipboard();
            }
        }, 500);
    }

    /**
     * Prompts only when the clipboard's first item has text of exactly six characters; accepting
     * passes that text to updateCode, which fills the boxes and sends it, but code_edit itself is
     * left unchanged.
     */
    public void checkClipboard() {
        if (clipboard.hasPrimaryClip()) {
            if (clipboard.getPrimaryClip() != null) {
                // Starts empty so that a clip with no items, or a first item without text, fails
                // the length test below and shows no prompt.
                String text = "";
                ClipData cd = clipboard.getPrimaryClip();
                if (cd.getItemCount() > 0) {
                    // Non-text clips (e.g. URIs or intents) have no text
                    CharSequence clipText = cd.getItemAt(0).getText();
                    if (clipText != null) {
                        text = clipText.toString();
                    }
                }
                // Only the length is tested and the text is not trimmed, so "AB12CD" prompts and
                // so does " 12345" with a leading space.
                if (text.length() == 6) {
                    // text is reassigned above, so the listener needs this final copy to capture
                    // it.
                    final String finalCode = text;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getResources().getString(R.string.code_clipboard_text))
                            .setMessage(getResources().getString(R.string.code_clipboard_desc))
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    updateCode(finalCode);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_code_login);
        setTitle(getResources().getString(R.string.login_register_code_confirm));

        // checkClipboard uses this manager, and it is set here before any onResume delay can fire.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        }, 1000);


        // For event type 0 the stored event is loaded from the local database by the id in
        // preferences; its join mode later decides where parseJsonIsJoined sends the user.
        if (PreferencesNorralix.getEventType(getApplicationContext()) == 0) {
            daoFactory = new DAOFactory();
            eventDatabase = EventDatabase.getInstance(this);
            meetmapDAOImplem = daoFactory.createMeetmapDAO();
            meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));
        }

        // Not cancelable, so the user cannot dismiss it while a request is in flight; each
        // response or error path dismisses it instead.
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));

        PD2 = new ProgressDialog(this);
        PD2.setCancelable(false);
        PD2.setTitle(getResources().getString(R.string.app_name));
        PD2.setMessage("Sending mail");

        // getStringExtra yields null when the extra is missing; the value is used only as the
        // "mail" request parameter.
        email = getIntent().getStringExtra("mail");

        code_edit = findViewById(R.id.activity_container_code_edittext);
        n1 = findViewById(R.id.container_code_n1);
        n2 = findViewById(R.id.container_code_n2);
        n3 = findViewById(R.id.container_code_n3);
        n4 = findViewById(R.id.container_code_n4);
        n5 = findViewById(R.id.container_code_n5);
        n6 = findViewById(R.id.container_code_n6);

        // Every change re-reads the whole field, trimmed, so typing, deleting and pasting all
        // redraw the boxes; any edit that leaves exactly six characters sends the code again.
        code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = code_edit.getText().toString().trim();
                updateCode(code);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills the first s.length() boxes with the characters of s and dashes the rest; for example
     * "4A7" shows 4, A, 7, -, -, -. Exactly six characters also send the code through getToken.
     */
    private void updateCode(String s) {
        List<CharSequence> characters = new ArrayList<>();

        Log.d("codeeeee", "updateCode: " + s.length());

        // Each case sets all six boxes, so shrinking the code, for example from 5 to 2 characters,
        // clears the boxes it no longer covers.
        switch (s.length()) {
            case 0:
                n1.setText("-");
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 1:
                n1.setText(String.valueOf(s.charAt(0)));
                n2.setText("-");
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 2:
                n1.setText(String.valueOf(s.charAt(0)));
                n2.setText(String.valueOf(s.charAt(1)));
                n3.setText("-");
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 3:
                n1.setText(String.valueOf(s.charAt(0)));
                n2.setText(String.valueOf(s.charAt(1)));
                n3.setText(String.valueOf(s.charAt(2)));
                n4.setText("-");
                n5.setText("-");
                n6.setText("-");
                break;
            case 4:
                n1.setText(String.valueOf(s.charAt(0)));
                n2.setText(String.valueOf(s.charAt(1)));
                n3.setText(String.valueOf(s.charAt(2)));
                n4.setText(String.valueOf(s.charAt(3)));
                n5.setText("-");
                n6.setText("-");
                break;
            case 5:
                n1.setText(String.valueOf(s.charAt(0)));
                n2.setText(String.valueOf(s.charAt(1)));
                n3.setText(String.valueOf(s.charAt(2)));
                n4.setText(String.valueOf(s.charAt(3)));
                n5.setText(String.valueOf(s.charAt(4)));
                n6.setText("-");
                break;
            case 6:
                n1.setText(String.valueOf(s.charAt(0)));
                n2.setText(String.valueOf(s.charAt(1)));
                n3.setText(String.valueOf(s.charAt(2)));
                n4.setText(String.valueOf(s.charAt(3)));
                n5.setText(String.valueOf(s.charAt(4)));
                n6.setText(String.valueOf(s.charAt(5)));
                getToken(s);
                break;
            // Seven or more characters leave the boxes as last drawn and send nothing.
            default:
                break;
        }
    }

    /**
     * Takes a View so it can act as a click handler; the view passed in is ignored.
     */
    public void focusEditText(View view) {
        openKeyboard();
    }

    /**
     * Making the field focusable in touch mode first lets requestFocus succeed after a tap, and
     * the keyboard is then requested for that field.
     */
    public void openKeyboard() {
        code_edit.setFocusableInTouchMode(true);
        code_edit.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(code_edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks for the current user's attendee record using the event id, token and user id from
     * preferences, the last two having just been stored by parseJsonGetToken. PD is still showing
     * from getToken and is dismissed by the parser or the error listener.
     */
    private void isJoined() {
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        errorInternet(2);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_my");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", PreferencesNorralix.getId(getApplicationContext()));
                params.put("os", "android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * Routes the user by the attendee record. With total 0 the join mode picks between the dynamic
     * join screen and a not-joined dialog; otherwise the record's status is mapped to a local
     * state that picks the screen and the state saved in preferences. Any missing key makes the
     * JSON calls throw, which the caller catches.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(response);
        int total = jsonRootObject.getInt("total");
        String error_name = jsonRootObject.getString("error_name");

        if (total == 0) {
            // Join mode 0 opens the dynamic join screen and closes this one; any other mode clears
            // the stored token, QR and id and shows a dialog whose button closes this screen.
            if (meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext())).getJoin_mode() == 0) {
                Intent intent = new Intent(getApplicationContext(), JoinDynamicActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                PreferencesNorralix.setToken(this, "");
                PreferencesNorralix.setQR(this, "");
                PreferencesNorralix.setId(0, this);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.not_joined))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            // Mapping: status 0 gives 0; status 1 with register_validated 0, 1 or 2 gives 2, 3 or
            // 4; status 2 gives 2; status 3 gives 1. Other values leave 0, so status 1 with
            // register_validated 5 is handled as state 0.
            int state = 0;
            JSONObject result = jsonRootObject.getJSONObject("result");
            int status = result.getInt("status");
            int register_validated = result.getInt("register_validated");

            if (status == 0)
                state = 0;
            else if (status == 1) {
                if (register_validated == 0)
                    state = 2;
                else if (register_validated == 1)
                    state = 3;
                else if (register_validated == 2)
                    state = 4;
            } else if (status == 2)
                state = 2;
            else if (status == 3)
                state = 1;

            // The saved state numbers differ from the local ones: local 0 saves 3, 1 saves 1, 2
            // saves 2, 3 saves 4, and 4 saves nothing.
            if (state == 0) {
                // Join mode 0 keeps the credentials and opens the dynamic join screen with the
                // token; mode 1 clears them and the dialog leads back to the mail screen; any
                // other mode only reaches the dismissal at the end.
                if (meetmap.getJoin_mode() == 0) {
                    PreferencesNorralix.setState(3, this);

                    Intent intent = new Intent(this, JoinDynamicActivity.class);
                    intent.putExtra("token", PreferencesNorralix.getToken(this));
                    startActivity(intent);
                } else if (meetmap.getJoin_mode() == 1) {
                    PreferencesNorralix.setToken(this, "");
                    PreferencesNorralix.setQR(this, "");
                    PreferencesNorralix.setId(0, this);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getResources().getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.not_joined))
                            .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            } else if (state == 1) {
                // Only this branch and the dialogs that call finish close this screen; states 2
                // and 3 open their screen and leave this one on the back stack.
                PreferencesNorralix.setState(1, this);

                Intent intent = new Intent(this, SplashScreenMapActivity.class);
                startActivity(intent);
                finish();
            } else if (state == 2) {
                PreferencesNorralix.setState(2, this);

                Intent intent = new Intent(this, PendingActivity.class);
                startActivity(intent);
            } else if (state == 3) {
                PreferencesNorralix.setState(4, this);

                Intent intent = new Intent(this, JoinDynamicActivity.class);
                intent.putExtra("token", PreferencesNorralix.getToken(this));
                startActivity(intent);
            } else if (state == 4) {
                // A rejected record keeps the stored token and id, and the dialog's button closes
                // this screen.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.rejected))
                        .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }

        // Reached by every branch that does not throw, closing the dialog shown in getToken.
        PD.dismiss();
    }

    /**
     * Sends the six characters typed or pasted, with the code uid from preferences and the mail
     * extra.
     */
    private void getToken(final String code) {
        // PD stays up through parseJsonGetToken and, for event type 0, on through isJoined, which
        // ends it.
        PD.show();
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonGetToken(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                            errorInternet(2);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        errorInternet(2);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_get_token_by_ml");
                params.put("code", code);
                params.put("code_uid", PreferencesNorralix.getCodeLoginCUID(getApplicationContext()));
                params.put("os", "android");
                params.put("device", "android");
                params.put("mail", email);

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * Stores the returned token and id when error is 0, then continues by event type; nonzero
     * error codes only show a dialog.
     */
    public void parseJsonGetToken(String response) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(response);
        int error = jsonRootObject.getInt("error");
        String error_name = jsonRootObject.getString("error_name");

        if (error == 0) {
            String token = jsonRootObject.getString("token");
            int id = jsonRootObject.getInt("id");

            PreferencesNorralix.setToken(this, token);
            PreferencesNorralix.setId(id, this);

            // For type 0 the dialog is left up because isJoined carries on the work; any other
            // type dismisses it here, and a type other than 1 or 2 then opens no screen.
            if (PreferencesNorralix.getEventType(getApplicationContext()) != 0)
                PD.dismiss();

            if (PreferencesNorralix.getEventType(getApplicationContext()) == 0)
                isJoined();
            else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1) {
                // Types 1 and 2 open their screen without finishing this one.
                Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
                startActivity(intent);
            } else if (PreferencesNorralix.getEventType(getApplicationContext()) == 2) {
                Intent intent = new Intent(getApplicationContext(), EventsBoxActivity.class);
                startActivity(intent);
            }
        } else if (error == 1 || error == 2 || error == 3) {
            PD.dismiss();
            errorInternet(1);
        } else {
            PD.dismiss();
            errorInternet(2);
        }
    }

    /**
     * Type 1 shows the expired-code title and text; any other value shows the app name with the
     * no-connection text. Either way the dialog is not cancelable and its single OK button opens
     * the mail screen without closing this one.
     */
    public void errorInternet(int type) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //This is the positive button
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    Intent intent = new Intent(getApplicationContext(), ContainerMailActivity.class);
                    startActivity(intent);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", dialogClickListener).setCancelable(false);
        if (type == 1)
            builder.setTitle(getString(R.string.ml_expired_title)).setMessage(getString(R.string.ml_expired_desc));
        else
            builder.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.no_internet));
        builder.show();
    }

    /**
     * Takes a View so it can act as a click handler; PD2 is shown before the request and closed by
     * whichever response path runs.
     */
    public void sendMailAgain(View view) {
        PD2.show();
        sendMailConfirm();
    }

    /**
     * Asks the server to send the code mail again to the same address, with the device language,
     * for example "es", as "lang". Event type 0 adds the single event id, type 1 adds the
     * multievent id, and type 2 adds neither.
     */
    public void sendMailConfirm() {
        final StringRequest postRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, "https://api.example/api/index.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("registreiwi2", "onResponse: " + response);
                        try {
                            parseJSONsendMailConfirm(response);
                        } catch (JSONException e) {
                            // A malformed response only closes PD2; no toast is shown.
                            e.printStackTrace();
                            PD2.dismiss();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server failure shows a short no-connection toast rather
                        // than a dialog, so the user stays on this screen.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD2.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "user_send_magic_link");
                params.put("mail", email);
                params.put("device", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                params.put("eb", "1");
                if (PreferencesNorralix.getEventType(getApplicationContext()) == 0)
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                else if (PreferencesNorralix.getEventType(getApplicationContext()) == 1)
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));

                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Error 0 confirms the resend with a toast; any other value shows the server's error_name text
     * as given. Both paths close PD2.
     */
    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject jsonRootObject = new JSONObject(response);
        int error = jsonRootObject.getInt("error");
        String error_name = jsonRootObject.getString("error_name");

        if (error == 0) {
            Toast.makeText(this, getResources().getString(R.string.login_register_code_resend_done), Toast.LENGTH_SHORT).show();
            PD2.dismiss();
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            PD2.dismiss();
        }
    }
}
