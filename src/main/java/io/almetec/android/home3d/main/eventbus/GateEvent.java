/*
 * Event carrying a Gate model from the SDK together with GlobalEvent's common fields.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.sdk.main.service.model.Gate;

public class GateEvent extends GlobalEvent<Gate> {}
