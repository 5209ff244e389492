/*
 * Event carrying an UploadCredential, with nested tour events. SingleTourEvent and TourUploadEvent
 * carry a Tour, and DeleteTourEvent's model is untyped.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.UploadCredential;

public class TourEvent extends GlobalEvent<UploadCredential> {

  public static class DeleteTourEvent extends GlobalEvent {

  }

  public static class SingleTourEvent extends GlobalEvent<Tour> {

  }

  public static class TourUploadEvent extends GlobalEvent<Tour> {
  }

}
