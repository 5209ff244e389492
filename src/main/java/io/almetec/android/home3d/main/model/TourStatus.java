package io.almetec.android.home3d.main.model;

import java.io.Serializable;

/**
 * A tour that was sent for processing, kept under "tmp_tours" until it is done.
 */
public class TourStatus implements Serializable {

    String projectId;

    public String getProjectId() {
        return projectId;
    }
}
