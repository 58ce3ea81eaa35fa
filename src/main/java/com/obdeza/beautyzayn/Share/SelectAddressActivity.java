/*
 * Lets the user pick an address on the Places autocomplete screen and sends the result to
 * whichever screen asked for it. onCreate reads the "idSource" extra and at once calls
 * redirectChooseAddress. When the device is connected, that method initializes Places if needed
 * and opens the full-screen autocomplete. onActivityResult matches idSource against
 * Toolbox.SourceSelectAddress values and writes the address and coordinates into static fields of
 * the caller, and for filter and user sources also into FiltersAd and AppPref. The activity
 * finishes after a successful pick or a thrown exception, and goes back on cancel.
 */
package com.obdeza.beautyzayn.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obdeza.beautyzayn.Account.UserFragment;
import com.obdeza.beautyzayn.Ad.AdFilterActivity;
import com.obdeza.beautyzayn.Login.SignUpActivity;
import com.obdeza.beautyzayn.Login.SocialUserActivity;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Salon.SalonFicheActivity;
import com.obdeza.beautyzayn.Salon.SalonNewActivity;
import com.obdeza.beautyzayn.Tools.FiltersAd;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SelectAddressActivity extends AppCompatActivity {
    FirebaseCrashlytics Crashlytics = FirebaseCrashlytics.getInstance();
    Context mContext=this;
    Activity mActivity=this;
    /**
     * Request code that onActivityResult checks to recognise the autocomplete result.
     */
    int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Stays 0 when the intent has no extras or no "idSource" key; the value decides which caller
     * receives the picked address.
     */
    int idSource=0;
    TextView lb_selected_address=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Get Parameter
        Bundle extras;
        extras = getIntent().getExtras();
        // getExtras() returns null when nothing was passed, and the exception that follows is
        // swallowed, so idSource keeps its default.
        try {
            idSource=extras.getInt("idSource");
        }catch (Exception e){}

        lb_selected_address=findViewById(R.id.lb_selected_address);

        // The picker opens straight away, so this activity serves only to launch it and route its
        // result.
        redirectChooseAddress();
    }

    private void redirectChooseAddress() {
        // With no connection, an error snackbar is anchored to lb_selected_address and no picker
        // starts, so the activity stays open until the user goes back.
        if(!Toolbox.isConnected(mContext)){
            Toolbox.SnackbarError(mContext,lb_selected_address,getString(R.string.error_connection_internet));
        }else {

            // The guard skips initialization when Places is already set up in this process, for
            // example on a second visit to this screen.
            if (!Places.isInitialized()) {
                Places.initialize(mContext, getString(R.string.google_maps_api_key), Locale.US);
            }


// Set the fields to specify which types of place data to return.
            List<Place.Field> fields = Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG);

// Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                    .setCountry("tn")
                    .build(mContext);
            // Only ADDRESS and LAT_LNG are requested, so the returned Place carries just the two
            // values read in onActivityResult.
            startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {

        // Results with any other request code pass through with no action.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            try {
                if (resultCode == RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    LatLng latLng = place.getLatLng();
                    String addressName = place.getAddress();
                    // For the SEARCH source nothing is written anywhere; the activity just
                    // finishes.
                    if (idSource !=Toolbox.SourceSelectAddress.SEARCH.getValue()) {

                        if (idSource == Toolbox.SourceSelectAddress.SALON_NEW.getValue()) {

                            // Concatenating with "" turns the double coordinates into strings, so
                            // a latitude of 36.8 is stored as "36.8".
                            SalonNewActivity.txt_salon_new_address.setText("" + addressName);

                            SalonNewActivity.addressSalonLatitude = "" + latLng.latitude;

                            SalonNewActivity.addressSalonLongitude = "" + latLng.longitude;
                        } else if (idSource == Toolbox.SourceSelectAddress.SALON_EDIT.getValue()) {

                            SalonFicheActivity.txt_salon_fiche_address.setText("" + addressName);

                            SalonFicheActivity.addressSalonLatitude = "" + latLng.latitude;

                            SalonFicheActivity.addressSalonLongitude = "" + latLng.longitude;
                        } else if (idSource == Toolbox.SourceSelectAddress.SALON_FILTER.getValue()) {

                            // A filter selection also updates the shared FiltersAd state,
                            // including its address text, and stores the location through AppPref.
                            AdFilterActivity.txt_salon_filter_address.setText("" + addressName);
                            FiltersAd.currentLongitude = "" + latLng.longitude;
                            FiltersAd.currentLatitude = "" + latLng.latitude;
                            FiltersAd.currentAddress = addressName;

                            AppPref.setPrefLocationLongitude(mContext, latLng.longitude);
                            AppPref.setPrefLocationLatitude(mContext, latLng.latitude);
                            AppPref.setPrefLocationAddress(mContext, addressName);
                        }else if (idSource == Toolbox.SourceSelectAddress.USER_NEW.getValue()) {

                            // Sign-up, user edit and social-user update all set the caller's
                            // address field, the FiltersAd coordinates (not
                            // FiltersAd.currentAddress) and the AppPref location.
                            SignUpActivity.txt_sign_up_address.setText("" + addressName);
                            FiltersAd.currentLongitude = "" + latLng.longitude;
                            FiltersAd.currentLatitude = "" + latLng.latitude;

                            AppPref.setPrefLocationLongitude(mContext, latLng.longitude);
                            AppPref.setPrefLocationLatitude(mContext, latLng.latitude);
                            AppPref.setPrefLocationAddress(mContext, addressName);
                        }else if (idSource == Toolbox.SourceSelectAddress.USER_EDIT.getValue()) {

                            UserFragment.txt_user_address.setText("" + addressName);
                            FiltersAd.currentLongitude = "" + latLng.longitude;
                            FiltersAd.currentLatitude = "" + latLng.latitude;

                            AppPref.setPrefLocationLongitude(mContext, latLng.longitude);
                            AppPref.setPrefLocationLatitude(mContext, latLng.latitude);
                            AppPref.setPrefLocationAddress(mContext, addressName);
                        }else if (idSource == Toolbox.SourceSelectAddress.SOCIAL_USER_UPDATE.getValue()) {

                            SocialUserActivity.txt_social_user_address.setText("" + addressName);
                            FiltersAd.currentLongitude = "" + latLng.longitude;
                            FiltersAd.currentLatitude = "" + latLng.latitude;

                            AppPref.setPrefLocationLongitude(mContext, latLng.longitude);
                            AppPref.setPrefLocationLatitude(mContext, latLng.latitude);
                            AppPref.setPrefLocationAddress(mContext, addressName);
                        }
                    }

                     // Reached for every RESULT_OK, including SEARCH and any idSource that matches
                     // no branch.
                     mActivity.finish();

                }else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    // On an autocomplete error the status message is logged and sent to
                    // Crashlytics as an exception, and the activity stays open.
                    Status status = Autocomplete.getStatusFromIntent(data);
                    Log.i(Toolbox.TAG, status.getStatusMessage());
                    Crashlytics.recordException(Toolbox.getExceptionFromMessage(status.getStatusMessage()));
                } else if (resultCode == RESULT_CANCELED) {
                    // The user canceled the operation.
                    onBackPressed();
                }
            }catch (Exception e){
                // Any exception while reading the place or writing to a caller's static fields,
                // such as a null coordinate or a null static view, is recorded and the activity
                // closes.
                e.printStackTrace();
                Crashlytics.recordException(e);
                mActivity.finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button and reports the event as handled.
        onBackPressed();
        return true;
    }
}
