/*
 * Singleton that runs user account requests through the inherited api and eventBus fields:
 * fetching the profile, changing the password, updating the profile, reporting a photo upload
 * status and checking alias uniqueness. Each public method enqueues one asynchronous call and
 * returns no data. Instead, its callbacks build an event, set a code where the outcome is known (1
 * for success, 0 for failure), post it and cancel the call. getUser merges membership into the
 * fetched user, updateProfile picks an API overload from its arguments, and checkAlias derives its
 * code from an is_unique flag in the response data.
 */
package io.almetec.android.home3d.main.http.api;

import com.google.gson.Gson;

import io.almetec.android.home3d.main.eventbus.AliasUniquenessEvent;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.model.Wrapper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class UserService extends Service<UserApi, User> {

    /**
     * Holds the runtime simple name, "UserService".
     */
    private final String TAG = getClass().getSimpleName();

    private static final UserService instance = new UserService();

    /**
     * Default constructors
     */

    private UserService() {
    }

    /**
     * Service methods
     */

    public static UserService getInstance() {
        return instance;
    }

    @Override
    GlobalEvent<User> modelEvent() {
        return null;
    }

    @Override
    GlobalEvent<List<User>> listModelEvent() {
        return null;
    }

    /**
     * Http method to get user
     */
    public void getUser() {
        api.user().enqueue(new Api2Callback<UserModel>() {
            @Override
            public void onResponse2(Call<UserModel> call, Response<UserModel> response) {
                // Assumes the body and its data are non-null on this path; only the user may be
                // null, and membership is copied onto it only when it exists.
                User user = response.body().getData().getUser();
                if (user != null) {
                    user.setMembership(response.body().getData().getMembership());
                }
                GlobalEvent.ProfileEvent event = new GlobalEvent.ProfileEvent();
                // The event is posted with code 1 even when user is null, so subscribers should
                // null-check the model.
                event.setModel(user);
                event.setCode(1);

                eventBus.post(event);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<UserModel> call, Response<UserModel> response) {
                // No model or code is set here, so subscribers see whatever ProfileEvent holds by
                // default.
                GlobalEvent.ProfileEvent event = new GlobalEvent.ProfileEvent();
                eventBus.post(event);
                call.cancel();
            }
        });
    }

    public void changePassword(String oldPassword, String newPassword, String newPasswordConfirmation) {
        api.changePassword(oldPassword, newPassword, newPasswordConfirmation).enqueue(new Api2Callback<Object>() {
            @Override
            public void onResponse2(Call<Object> call, Response<Object> response) {
                // The response body is ignored; only the code carries the outcome.
                GlobalEvent.ChangePasswordEvent event = new GlobalEvent.ChangePasswordEvent();
                event.setCode(1);
                eventBus.post(event);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Object> call, Response<Object> response) {
                GlobalEvent.ChangePasswordEvent event = new GlobalEvent.ChangePasswordEvent();
                event.setCode(0);
                eventBus.post(event);
                call.cancel();
            }
        });
    }

    public void updateProfile(String firstName, String lastName,
                              boolean updateFile,String fileExtension) {

        // With updateFile true, the four-field overload sends the string "true" plus
        // fileExtension. With false, the two-field overload runs and fileExtension is not sent at
        // all; for example, ("A", "B", false, "jpg") sends only firstName A and lastName B.
        if(updateFile) {
            api.updateProfile(firstName, lastName, "true", fileExtension).enqueue(new Api2Callback<Wrapper<User>>() {
                @Override
                public void onResponse2(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {

                    Timber.e("onResponseSuccess");

                    GlobalEvent.ProfileUpdateEvent event = new GlobalEvent.ProfileUpdateEvent();
                    // The body is wrapped and then the code is set to 1 explicitly, the same steps
                    // as in the other branch and in the map overload.
                    event.wrapper(response.body(), 1);
                    event.setCode(1);
                    eventBus.post(event);
                    call.cancel();
                }

                @Override
                public void onResponseError(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {

                    Timber.e("onResponseError");

                    GlobalEvent.ProfileUpdateEvent event = new GlobalEvent.ProfileUpdateEvent();
                    event.setCode(0);
                    eventBus.post(event);
                    call.cancel();
                }
            });
        }
        else {
            api.updateProfile(firstName, lastName).enqueue(new Api2Callback<Wrapper<User>>() {
                @Override
                public void onResponse2(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {

                    Timber.e("onResponseSuccess");

                    GlobalEvent.ProfileUpdateEvent event = new GlobalEvent.ProfileUpdateEvent();
                    event.wrapper(response.body(), 1);
                    event.setCode(1);
                    eventBus.post(event);
                    call.cancel();
                }

                @Override
                public void onResponseError(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {

                    Timber.e("onResponseError");

                    GlobalEvent.ProfileUpdateEvent event = new GlobalEvent.ProfileUpdateEvent();
                    event.setCode(0);
                    eventBus.post(event);
                    call.cancel();
                }
            });
        }
    }

    /**
     * Sends exactly the entries of fields as form parameters, so callers control which profile
     * fields change. Results arrive as the same ProfileUpdateEvent the other overload posts.
     */
    public void updateProfile(Map<String, Object> fields) {
        api.updateProfile(fields).enqueue(new Api2Callback<Wrapper<User>>() {
            @Override
            public void onResponse2(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {

                Timber.e("onResponseSuccess");

                GlobalEvent.ProfileUpdateEvent event = new GlobalEvent.ProfileUpdateEvent();
                event.wrapper(response.body(), 1);
                event.setCode(1);
                eventBus.post(event);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {

                Timber.e("onResponseError");

                GlobalEvent.ProfileUpdateEvent event = new GlobalEvent.ProfileUpdateEvent();
                event.setCode(0);
                eventBus.post(event);
                call.cancel();
            }
        });
    }

    public void validate(String photoId, String status, String type) {
        api.validate(photoId,status,type).enqueue(new Api2Callback<Wrapper<User>>() {
            @Override
            public void onResponse2(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {
                GlobalEvent.ProfilePhotoUpdateEvent event = new GlobalEvent.ProfilePhotoUpdateEvent();
                // Unlike the profile update callbacks, no explicit setCode follows, so the code is
                // whatever wrapper(body, 1) leaves.
                event.wrapper(response.body(), 1);
                eventBus.post(event);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<User>> call, Response<Wrapper<User>> response) {
                GlobalEvent.ProfilePhotoUpdateEvent event = new GlobalEvent.ProfilePhotoUpdateEvent();
                event.setCode(0);
                eventBus.post(event);
                call.cancel();
            }
        });
    }

    public void checkAlias(String alias) {
        api.checkAlias(alias).enqueue(new Api2Callback<Wrapper<Object>>() {
            @Override
            public void onResponse2(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
                AliasUniquenessEvent event = new AliasUniquenessEvent();
                event.wrapper(response.body(), 1);

                // The data is typed as Object, so Gson serialises it back to JSON and it is
                // re-parsed as a JSONObject to read the is_unique key.
                Gson gson = new Gson();

                try {
                    // When data is null none of the branches below run, so the code stays as
                    // wrapper(body, 1) left it.
                    if (response.body().getData() != null) {
                        JSONObject myResponse = new JSONObject(gson.toJson(response.body().getData()));
                        // Traced: data {"is_unique": true} gives code 1, while {"is_unique":
                        // false} or data without the key gives code 0.
                        if (myResponse.has("is_unique")) {
                            //Available
                            if (myResponse.getBoolean("is_unique")) {
                                event.setCode(1);
                            } else {
                                event.setCode(0);
                            }
                        } else {
                            //Not available
                            event.setCode(0);
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure, such as data that is not a JSON object or an is_unique
                    // value getBoolean cannot read, falls back to code 0.
                    e.printStackTrace();
                    event.setCode(0);
                }
                eventBus.post(event);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
                AliasUniquenessEvent event = new AliasUniquenessEvent();
                // The error path passes its body with code 0 to wrapper rather than calling
                // setCode.
                event.wrapper(response.body(), 0);
                eventBus.post(event);
                call.cancel();
            }
        });
    }

}
