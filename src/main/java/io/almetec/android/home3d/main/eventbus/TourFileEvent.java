/*
 * Event whose typed model is a TourFile, plus GlobalEvent's common fields.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.home3d.main.model.TourFile;

public class TourFileEvent extends GlobalEvent<TourFile> {

}
