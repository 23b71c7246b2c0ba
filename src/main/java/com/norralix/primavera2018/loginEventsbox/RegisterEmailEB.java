/*
 * Registers an account for the address passed in the "mail" extra, after the user enters a
 * password twice and ticks the consent checkbox. A button click first checks that both passwords
 * match after trimming and that the box is checked, and shows a toast otherwise. A reply with
 * error 0 stores the returned validation code, activation token and user id in preferences, then
 * opens ContainerCodeActivity with the address and type 2 and closes this screen. Any other reply
 * only shows a toast, so the user can try again.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.container.ContainerCodeActivity;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterEmailEB extends AppCompatActivity {

    private Button button;
    private EditText password1,password2;
    private TextView mail,change_text,privacy_policy;
    private LinearLayout change_mail;
    private String email = "";
    private CheckBox checkBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email_eb);


        change_text = findViewById(R.id.register_email_eb_change_title);
        // OR-ing the flag adds the underline while keeping the paint flags already set.
        change_text.setPaintFlags(change_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        checkBox = findViewById(R.id.register_email_eb_checkbox);

        button = findViewById(R.id.register_email_eb_register);
        password1 = findViewById(R.id.register_email_eb_pass1);
        password2 = findViewById(R.id.register_email_eb_pass2);
        mail = findViewById(R.id.register_email_eb_mail);
        privacy_policy = findViewById(R.id.register_email_eb_policy);

        change_mail = findViewById(R.id.register_email_eb_change);
        change_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // The address is kept in the email field and shown in the mail view; the request later
        // reads it back from the view.
        email = getIntent().getStringExtra("mail");
        mail.setText(email);

    }



    /**
     * Click-handler overload taking a View; it only runs the checks, and the no-argument register
     * sends the request.
     */
    public void register(View v){
        checkPassword();
    }

    private void checkPassword(){
        // Compares trimmed text, so "abc " and "abc" count as equal, and two empty fields also
        // pass this check.
        if(password1.getText().toString().trim().equals(password2.getText().toString().trim())) {
            if(checkBox.isChecked()) {
                register();
            }else{
                Toast.makeText(RegisterEmailEB.this, "" + getResources().getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(RegisterEmailEB.this, ""+getResources().getString(R.string.ml_pw_match), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * getParams reads the views when Volley builds the body. "user" is therefore the trimmed text
     * of the mail view, "password" the trimmed first field, and "s" and "eb" are always "1".
     */
    public void register(){

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONregister(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON or lacks a field gets the same
                            // no-internet toast as a network failure.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action", "register");
                params.put("api_key", "YOUR_API_KEY");
                params.put("user",mail.getText().toString().trim());
                params.put("password",password1.getText().toString().trim());
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("s", String.valueOf(1));
                params.put("os","android");
                params.put("eb","1");
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * "error" and "error_name" are read for every reply. On success the token, id and
     * validate_code must also be present, or getString/getInt throw and the caller shows the
     * no-internet toast.
     */
    private void parseJSONregister(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        switch (error) {
            case 0:
                String token = jsonObject.getString("token");
                int idUser = jsonObject.getInt("id");
                String code = jsonObject.getString("validate_code");

                // All three values are written before the next screen starts. Calling finish
                // afterwards removes this screen from the back stack.
                PreferencesNorralix.setCodeRegister(this,code);
                PreferencesNorralix.setTokenActivate(this,token);
                PreferencesNorralix.setId(idUser,this);
                Intent i = new Intent(RegisterEmailEB.this, ContainerCodeActivity.class);
                // Unlike the request parameter, this passes the mail view's text untrimmed.
                i.putExtra("mail",mail.getText().toString());
                i.putExtra("type",2);
                startActivity(i);
                finish();
                break;
            default:
                Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
                break;
        }

    }






}
