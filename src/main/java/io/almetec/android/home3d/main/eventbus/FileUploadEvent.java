/*
 * Event whose model is a String, separate from GlobalEvent's nested FileUploadEvent.
 */
package io.almetec.android.home3d.main.eventbus;

public class FileUploadEvent extends GlobalEvent<String> {}
