/*
 * Signs the device in anonymously and keeps one session under the id 24 in UserSessionManager.
 * connect first looks for a stored session and answers with its zid without any network call.
 * Otherwise it makes a random user id and password, sends them to auth.anonymousLogin through
 * DAPIClient, and, when the response succeeds, stores an AnonUserSession holding the zid, those
 * credentials, the access token and the expiry before reporting the zid. Each failure ends in the
 * listener's onError instead.
 */
package com.meldelix.sdk.anon;

import android.content.Context;

import com.meldelix.sdk.net.request.ResponseListener;
import com.meldelix.sdk.svcs.DAPIClient;
import com.meldelix.sdk.svcs.DAPIResponse;
import com.meldelix.sdk.usersession.AnonUserSession;
import com.meldelix.sdk.usersession.UserSessionManager;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the device in anonymously (snid 24) and keeps the session in UserSessionManager
 */
public class AnonymousAuth {

    /**
     * Told the zid once the device is signed in, or why it could not be
     */
    public interface AnonymousAuthListener {
        void onSuccess(String zid);

        void onError(int errorCode, String errorMessage);
    }

    private final Context mContext;
    private final String mAppId;

    public AnonymousAuth(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    /**
     * Answers with the zid of the stored anonymous session, or logs in with a new user id and password and stores
     * the session it gets.
     */
    public void connect(final AnonymousAuthListener listener) {
        final UserSessionManager manager = UserSessionManager.getInstance(mContext);
        // Two connect calls made before the first login has been stored both miss here, and each
        // logs in with its own new credentials.
        if (manager.hasSession(24)) {
            listener.onSuccess(manager.getSession(24).mZid);
            return;
        }

        // The id and password are random, so the copies saved in the stored session are the only
        // way to use this account again.
        final String userId = UUID.randomUUID().toString();
        final String password = UUID.randomUUID().toString();
        try {
            JSONObject al = new JSONObject();
            al.put("userId", userId);
            al.put("password", password);
            new DAPIClient(mContext, mAppId, null, "24").call("auth.anonymousLogin", al.toString(),
                    new ResponseListener<DAPIResponse>() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
                            // An HTTP success can still carry a failed DAPI result; it is reported
                            // with the HTTP status code and the response text.
                            if (!response.isSuccess()) {
                                listener.onError(statusCode, response.toString());
                                return;
                            }
                            try {
                                JSONObject data = response.getDataJSONObject();
                                String zid = data.getString("zid");
                                // The session is stored before onSuccess, so a listener that calls
                                // connect again takes the stored-session branch.
                                manager.addSession(24, new AnonUserSession(zid, mAppId, userId, password,
                                        data.getString("access_token"), data.getString("expires")));
                                listener.onSuccess(zid);
                            } catch (JSONException je) {
                                // A missing zid, access_token or expires ends here before
                                // addSession runs, so nothing is stored.
                                listener.onError(statusCode, je.toString());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage, DAPIResponse response) {
                            listener.onError(errorCode, errorMessage);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or issuing the call are reported with code 0 rather
            // than an HTTP status.
            listener.onError(0, e.toString());
        }
    }
}
