// Stand-in for Google Places (com.google.android.gms.location.places), which no registry serves:
// hears the place the user chose.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
