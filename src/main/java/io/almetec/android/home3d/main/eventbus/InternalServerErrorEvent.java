package io.almetec.android.home3d.main.eventbus;

/**
 * A separate type from the nested GlobalEvent.InternalServerErrorEvent of the same name.
 */
public class InternalServerErrorEvent extends GlobalEvent {

}
