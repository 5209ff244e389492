/*
 * Gson model holding one file's JSON "url", read through getUrl or url().
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

public class TourFile extends VR2Model {

	@SerializedName("url")
	String url;

	public String getUrl() {
		return url;
	}

	public String url() {
		return getUrl();
	}

}
