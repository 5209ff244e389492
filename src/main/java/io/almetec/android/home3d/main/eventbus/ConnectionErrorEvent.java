/*
 * Raw GlobalEvent subtype, told apart from other events only by its class.
 */
package io.almetec.android.home3d.main.eventbus;

public class ConnectionErrorEvent extends GlobalEvent {}
