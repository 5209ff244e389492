/*
 * Streams a file from a full URL given at call time, without buffering the whole body in memory.
 */
package io.almetec.android.home3d.main.http.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface TourDownload {
	@Streaming
	@GET
	Call<ResponseBody> download(@Url String url);
}
