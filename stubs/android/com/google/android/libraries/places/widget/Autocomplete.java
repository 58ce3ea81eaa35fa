// Stand-in for Google's Places SDK: builds the intent of the address search screen and reads
// the place that it gives back.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public class Autocomplete {

    public static class IntentBuilder {
        /**
         * The mode and fields here, and the country below, are ignored in this stub; in Google's
         * Places SDK they shape the search screen and the returned place.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setCountry(String country) {
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }

    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra(AutocompleteActivity.EXTRA_ADDRESS),
                new LatLng(data.getDoubleExtra(AutocompleteActivity.EXTRA_LATITUDE, 0), data.getDoubleExtra(AutocompleteActivity.EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(Status.RESULT_INTERNAL_ERROR.getStatusCode(), data.getStringExtra(AutocompleteActivity.EXTRA_ERROR));
    }
}
