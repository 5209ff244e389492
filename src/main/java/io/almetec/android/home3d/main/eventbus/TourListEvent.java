/*
 * Event whose typed model is a TourList, plus GlobalEvent's common fields.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.home3d.main.model.TourList;

public class TourListEvent extends GlobalEvent<TourList> {

}
