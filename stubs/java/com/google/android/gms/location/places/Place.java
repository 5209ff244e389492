// Stand-in for Google Places (com.google.android.gms.location.places), which no registry serves:
// a chosen place. Only its address is used.
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getAddress();
}
