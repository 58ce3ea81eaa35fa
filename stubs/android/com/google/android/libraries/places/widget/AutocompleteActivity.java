// Stand-in for Google's Places search screen, which cannot reach Google from here: the user types
// the address and its coordinates, and they go back as the chosen place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
    static final String EXTRA_ADDRESS = "address", EXTRA_LATITUDE = "latitude", EXTRA_LONGITUDE = "longitude", EXTRA_ERROR = "error";
    public EditText address, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        address = field(form, "Address", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = field(form, "Latitude", number);
        longitude = field(form, "Longitude", number);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> choose());
        form.addView(ok);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    /**
     * Unlike Google's search screen, nothing is looked up here: the typed numbers become the
     * place's coordinates as they stand.
     */
    private void choose() {
        try {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ADDRESS, address.getText().toString().trim())
                    .putExtra(EXTRA_LATITUDE, Double.parseDouble(latitude.getText().toString()))
                    .putExtra(EXTRA_LONGITUDE, Double.parseDouble(longitude.getText().toString())));
        } catch (NumberFormatException e) {
            setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, "Coordinates must be numbers"));
        }
        finish();
    }
}
