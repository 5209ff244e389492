/*
 * Event whose typed model is a CloudPanoList, plus GlobalEvent's code, status and message.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.home3d.main.model.CloudPanoList;

public class CloudPanoListEvent extends GlobalEvent<CloudPanoList> {}
