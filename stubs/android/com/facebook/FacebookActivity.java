// Stand-in for Facebook's sign-in page, which cannot be reached from here: the account holder
// types the profile that Facebook would share (e-mail, names, town), and it goes back to the app.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PROFILE = "profile";
    public EditText email, firstName, lastName, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        email = field(form, "E-mail");
        firstName = field(form, "First name");
        lastName = field(form, "Last name");
        location = field(form, "Town");
        Button ok = new Button(this);
        ok.setText("Continue");
        ok.setOnClickListener(v -> signIn());
        form.addView(ok);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        form.addView(field);
        return field;
    }

    private void signIn() {
        try {
            String mail = email.getText().toString().trim();
            // The id is computed from the typed e-mail's hash code, whereas Facebook's Graph API
            // gives its own user id that does not come from the e-mail.
            JSONObject profile = new JSONObject()
                    .put("id", Integer.toString(Math.abs(mail.hashCode())))
                    .put("email", mail)
                    .put("first_name", firstName.getText().toString().trim())
                    .put("last_name", lastName.getText().toString().trim())
                    .put("name", firstName.getText() + " " + lastName.getText())
                    .put("location", location.getText().toString().trim());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PROFILE, profile.toString()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
