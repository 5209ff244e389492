package io.almetec.android.home3d.main.eventbus;

import lombok.Data;

@Data
public class SceneProcessEvent {

  String message;
  Integer localId;
  Integer remoteId;
}
