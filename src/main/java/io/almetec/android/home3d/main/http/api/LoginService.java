/*
 * Turns each authentication request into an asynchronous LoginApi call and reports its outcome as
 * an event on the default EventBus, so screens learn results by subscribing rather than through
 * return values. Every public method enqueues one request. Its success callback usually posts an
 * event with code 1, and its error callback maps selected HTTP statuses to message keys with code
 * 0. Some statuses post nothing at all, as noted per method. refreshToken is the one path that
 * also changes application state, storing the new token before its event goes out.
 */
package io.almetec.android.home3d.main.http.api;

import android.text.TextUtils;

import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.auth.UserLogin;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.SignOutEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.eventbus.UserEvent;
import io.almetec.android.home3d.main.eventbus.VerifyEvent;
import io.almetec.android.home3d.main.gson.GSON;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.model.ErrorHandlerWrapper;
import io.almetec.android.home3d.main.model.Token;
import io.almetec.android.home3d.main.model.UserLite;
import io.almetec.android.home3d.main.model.Wrapper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class LoginService {
	/**
	 * A shared instance is created when the class loads, but the public constructor also lets
	 * callers build separate instances, each with its own LoginApi proxy.
	 */
	private static final LoginService instance = new LoginService();
	public static LoginService getInstance() { return instance; }

	EventBus eventBus = EventBus.getDefault();
	LoginApi api;

	public LoginService() {
		api = ApiClient.getClient("https://api2.service.example/").create(LoginApi.class);
	}

	public void loginWithUserId(String username, String password, String device) {
		api.loginWithId(username, password, device).enqueue(new Api2Callback<Wrapper<UserLite>>(true) {
			@Override
			public void onResponse2(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {
				UserEvent event = new UserEvent();
				event.wrapper(response.body(), 1);
				eventBus.post(event);

				call.cancel();
			}

			@Override
			public void onResponseError(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {
				// Status mapping: 400 posts TokenEvent.NotConfirmed with NOT_CONFIRMED and code 0.
				// 404 posts a UserEvent whose only set field is the INVALID_CREDENTIALS message.
				// Any other status, say 401 or 500, falls to the last branch and wraps the
				// response body with code 0. The 400 event goes through EventBus.getDefault(), the
				// same bus the eventBus field holds.
				if(response.code() == 400) {
					TokenEvent.NotConfirmed event = new TokenEvent.NotConfirmed();
					event.setMessage("NOT_CONFIRMED");
					event.setCode(0);
					EventBus.getDefault().post(event);
					call.cancel();
				} else if (response.code() == 404) {
					UserEvent  event = new UserEvent();
					event.setMessage("INVALID_CREDENTIALS");
					eventBus.post(event);
					call.cancel();
				} else {
					UserEvent event = new UserEvent();
					event.wrapper(response.body(), 0);
					eventBus.post(event);

					call.cancel();
				}
			}
		});
	}

	/**
	 * Same flow and status mapping as loginWithUserId; only the form field carrying the identifier
	 * differs.
	 */
	public void login(String email, String password, String device) {
		api.login(email, password, device).enqueue(new Api2Callback<Wrapper<UserLite>>(true) {
			@Override
			public void onResponse2(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {
				UserEvent event = new UserEvent();
				event.wrapper(response.body(), 1);
				eventBus.post(event);

				call.cancel();
			}

			@Override
			public void onResponseError(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {
				if(response.code() == 400) {
					TokenEvent.NotConfirmed event = new TokenEvent.NotConfirmed();
					event.setMessage("NOT_CONFIRMED");
					event.setCode(0);
					EventBus.getDefault().post(event);
					call.cancel();
				} else if (response.code() == 404) {
					UserEvent  event = new UserEvent();
					event.setMessage("INVALID_CREDENTIALS");
					eventBus.post(event);
					call.cancel();
				} else {
					UserEvent event = new UserEvent();
					event.wrapper(response.body(), 0);
					eventBus.post(event);

					call.cancel();
				}
			}
		});
	}

	/**
	 * Builds a JSON body from the provider's id and access token plus redirectUri, and sends it to
	 * the provider-specific endpoint. If a put throws JSONException, the trace is printed and the
	 * body is sent with whatever keys were already added.
	 */
	public void login(UserLogin userModel, String redirectUri) {
		JSONObject object = new JSONObject();
		try {
			object.put("clientId", userModel.attribute("id"));
			object.put("access_token", userModel.attribute("access_token"));
			object.put("redirectUri", redirectUri);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());

		// Facebook goes to loginFB, anything else goes to Google
		if (userModel.getLoginType() == UserLogin.FB_LOGIN) {
			api.loginFB(body).enqueue(new Api2Callback<Wrapper<UserLite>>(true) {
				@Override
				public void onResponse2(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {
					// Success posts the UserLiteSocialEvent subtype, so subscribers can tell
					// social sign-in apart; the error paths below post a plain UserEvent.
					UserEvent.UserLiteSocialEvent event = new UserEvent.UserLiteSocialEvent();
					event.wrapper(response.body(), 1);
					eventBus.post(event);

					call.cancel();
				}

				@Override
				public void onResponseError(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {
					// Unlike the password logins there is no 400 branch here, so a 400 falls to
					// the generic error event with code 0.
					if(response.code() == 404) {
                   		 UserEvent event = new UserEvent();
						event.setMessage("INVALID_CREDENTIALS");
						eventBus.post(event);
						call.cancel();
					} else {
						UserEvent event = new UserEvent();
						event.wrapper(response.body(), 0);
						eventBus.post(event);
						call.cancel();
					}
				}
			});
		} else {
			api.loginGG(body).enqueue(new Api2Callback<Wrapper<UserLite>>(true) {
				@Override
				public void onResponse2(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {
					UserEvent.UserLiteSocialEvent event = new UserEvent.UserLiteSocialEvent();
					event.wrapper(response.body(), 1);
					eventBus.post(event);
					call.cancel();
				}

				@Override
				public void onResponseError(Call<Wrapper<UserLite>> call, Response<Wrapper<UserLite>> response) {

					if(response.code() == 404) {
						UserEvent  event = new UserEvent();
						event.setMessage("INVALID_CREDENTIALS");
						eventBus.post(event);
						call.cancel();
					} else {
						UserEvent event = new UserEvent();
						event.wrapper(response.body(), 0);
						eventBus.post(event);
						call.cancel();
						}
				}
			});
		}
	}

	public void register(String username, String firstName, String lastName, String email, String password, String deviceID) {
		// TextUtils.isEmpty also treats null as empty, so a null or zero-length name is sent as an
		// empty field instead of being dropped.
		if (firstName == null || TextUtils.isEmpty(firstName)) {
			firstName = "";
		}

		if (lastName == null || TextUtils.isEmpty(lastName)) {
			lastName = "";
		}

		api.register(deviceID, username, firstName, lastName, email, password).enqueue(new Api2Callback<Wrapper<Object>>() {
			@Override
			public void onResponse2(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
				// Only a 201 posts an event; another success status such as 200 posts nothing.
				if (response.code() == 201) {
					GlobalEvent.RegisterEvent event = new GlobalEvent.RegisterEvent();
					event.setCode(1);
					eventBus.post(event);

					call.cancel();
				}
			}

			@Override
			public void onResponseError(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
				// Only 400 is handled; other error statuses post no RegisterEvent.
				if (response.code() == 400) {
					try {
						String resString = response.errorBody().string();

						ErrorHandlerWrapper wrapper = GSON.instance().fromJson(resString, ErrorHandlerWrapper.class);

						GlobalEvent.RegisterEvent event = new GlobalEvent.RegisterEvent();
						event.setCode(0);

						// Only the first error's first type and first field are read. Example:
						// type unique with field email gives UNIQUE_EMAIL, unique with username
						// gives UNIQUE_USER_NAME, and string.min with password gives PASSWORD_MIN.
						// Any other pairing, or an empty error list, still posts code 0 but with
						// no message.
						if (wrapper.getErrors() != null && wrapper.getErrors().size() > 0) {
							String type = wrapper.getErrors().get(0).getTypes().get(0);
							String field = wrapper.getErrors().get(0).getField().get(0);

							if (type.equalsIgnoreCase("unique")) {
								if (field.equalsIgnoreCase("username")) {
									event.setMessage("UNIQUE_USER_NAME");
								} else if (field.equalsIgnoreCase("email")) {
									event.setMessage("UNIQUE_EMAIL");
								}
							} else if (type.equalsIgnoreCase("string.min")) {
								if (field.equalsIgnoreCase("password")) {
									event.setMessage("PASSWORD_MIN");
								}
							}
						}

						eventBus.post(event);
						call.cancel();
					} catch (Exception e) {
						// A read or parse failure is printed, and code 0 is posted with no message.
						e.printStackTrace();
						GlobalEvent.RegisterEvent event = new GlobalEvent.RegisterEvent();
						event.setCode(0);
						eventBus.post(event);
					}
				}
			}
		});
	}
	
	public void forgotPassword(String email) {
		api.forgotPassword(email).enqueue(new Api2Callback<Wrapper<Object>>() {
			@Override
			public void onResponse2(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
				// Any success status posts code 1; the body is not read.
				GlobalEvent.ForgotPasswordEvent event = new GlobalEvent.ForgotPasswordEvent();
				event.setCode(1);
				eventBus.post(event);
				
				call.cancel();
			}

			@Override
			public void onResponseError(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
				// Only 404 maps to USER_NOT_FOUND; other failures post no event.
				if (response.code() == 404) {
					GlobalEvent.ForgotPasswordEvent event = new GlobalEvent.ForgotPasswordEvent();
					event.setCode(0);
					event.setMessage("USER_NOT_FOUND");
					eventBus.post(event);
					
					call.cancel();
				}
			}
		});
	}

	/**
	 * Sends accessToken and token as the form fields accessToken and refreshToken, through
	 * refreshTokens.
	 */
	public void refreshToken(String accessToken, String token) {
		api.refreshTokens(accessToken, token).enqueue(new Api2Callback<Wrapper<Token>>() {
			@Override
			public void onResponse2(Call<Wrapper<Token>> call, Response<Wrapper<Token>> response) {
				Timber.e("refreshToken: Success");
				TokenEvent.TokenRefreshed event = new TokenEvent.TokenRefreshed();
				event.setCode(1);
				event.wrapper(response.body(), 1);
				// The new token is stored and the expired flag cleared before the event is posted,
				// so a subscriber reacting to TokenRefreshed already finds the fresh token on the
				// application instance.
				AlmeTecApplication.getInstance().setToken(response.body().getData());
				AlmeTecApplication.getInstance().setTokenExpiredStatus(false);
				eventBus.post(event);

				call.cancel();
			}

			@Override
			public void onResponseError(Call<Wrapper<Token>> call, Response<Wrapper<Token>> response) {
				Timber.e("Fail");
				// Failure posts code 0 and leaves the stored token and the expired flag as they
				// were.
				TokenEvent.TokenRefreshed event = new TokenEvent.TokenRefreshed();
				event.setCode(0);
				eventBus.post(event);
				call.cancel();
			}
		});
	}

	public void signout(String header) {
		api.logout(header).enqueue(new Api2Callback<Object>() {

			@Override
			public void onResponse2(Call<Object> call, Response<Object> response) {
				// Only 200 counts; a different success status such as 204 posts no SignOutEvent.
				if(response.code() == 200) {
					SignOutEvent event = new SignOutEvent();
					event.setCode(1);
					eventBus.post(event);
					call.cancel();
				}
			}

			@Override
			public void onResponseError(Call<Object> call, Response<Object> response) {
				SignOutEvent event = new SignOutEvent();
				event.setCode(0);
				eventBus.post(event);
				call.cancel();
			}
		});
	}

	public void verify(String verificationCode) {
		api.verify(verificationCode).enqueue(new Api2Callback<Wrapper<Object>>() {
			@Override
			public void onResponse2(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
				VerifyEvent event = new VerifyEvent();
				event.wrapper(response.body(), 1);
				eventBus.post(event);

				call.cancel();
			}

			@Override
			public void onResponseError(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
				// Both outcomes post a VerifyEvent; the code, 1 or 0, tells them apart.
				VerifyEvent event = new VerifyEvent();
				event.wrapper(response.body(), 0);
				eventBus.post(event);
				call.cancel();
			}
		});
	}
}
