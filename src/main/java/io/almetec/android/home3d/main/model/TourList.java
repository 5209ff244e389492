package io.almetec.android.home3d.main.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's tours.
 */
public class TourList implements Serializable {

    List<Tour> tours;

    public List<Tour> getTours() {
        return tours;
    }
}
