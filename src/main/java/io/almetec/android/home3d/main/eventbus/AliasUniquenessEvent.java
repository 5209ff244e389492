/*
 * Event whose model is an untyped Object and which carries GlobalEvent's common fields.
 */
package io.almetec.android.home3d.main.eventbus;

public class AliasUniquenessEvent extends GlobalEvent<Object> {
}
