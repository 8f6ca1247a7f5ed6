package com.meldelix.sdk.util;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Utility class for sn-related operations.
 */
public class SocialUtil {

    /**
     * Gets a JSONArray of zids from the input friends ArrayList
     *
     * @param zFriends ArrayList of friends
     * @return JSONArray of zids, or null if there are no friends.
     */
    public static JSONArray getZidsArray(ArrayList<Friend> zFriends) {
        // Null and empty lists both yield null rather than an empty array.
        if (zFriends != null && zFriends.size() != 0) {
            JSONArray zids = new JSONArray();
            for (Friend friend : zFriends) {
                zids.put(friend.mZid);
            }
            return zids;
        } else {
            return null;
        }
    }

    /**
     * Only ids 24 and 1 are accepted. Any other value, including 0, is rejected.
     */
    public static boolean isValidSnId(int nSnId) {
        switch (nSnId) {
            case 24:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }
}
