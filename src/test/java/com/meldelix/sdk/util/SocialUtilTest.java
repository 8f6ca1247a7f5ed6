/*
 * Checks the zid array that SocialUtil builds from a friend list, the JSON form of a Friend, and
 * which social network ids count as valid.
 */
package com.meldelix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldelix.sdk.SdkTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SdkTestRunner.class)
public class SocialUtilTest {

    private static Friend friend(String zid, String snuid, String name) {
        Friend friend = new Friend();
        friend.mZid = zid;
        friend.mSNUID = snuid;
        friend.mName = name;
        return friend;
    }

    @Test
    public void zidsOfAFriendList() {
        assertEquals("[\"11\",\"12\"]",
                SocialUtil.getZidsArray(new ArrayList<Friend>(Arrays.asList(friend("11", "a", "Ann"), friend("12", "b", "Bo")))).toString());
        // Both an empty list and null give null, not an empty array.
        assertNull(SocialUtil.getZidsArray(new ArrayList<Friend>()));
        assertNull(SocialUtil.getZidsArray(null));
    }

    @Test
    public void aFriendsJsonLeavesOutWhatIsEmpty() throws Exception {
        // An empty name is expected to be left out of the JSON entirely, while zid, snUid and
        // params are kept.
        Friend friend = friend("11", "fb-11", "");
        friend.mParams = new JSONObject().put("level", 3);
        // toString gives JSON text, which is parsed back here so that each key can be checked on
        // its own.
        JSONObject json = new JSONObject(friend.toString());
        assertEquals("11", json.getString("zid"));
        assertEquals("fb-11", json.getString("snUid"));
        assertFalse(json.has("name"));
        assertEquals(3, json.getJSONObject("params").getInt("level"));
    }

    @Test
    public void onlyTheAnonymousAndFacebookSnidsAreValid() {
        assertTrue(SocialUtil.isValidSnId(24));
        assertTrue(SocialUtil.isValidSnId(1));
        // 24 and 1 are the ids under which the other tests store anonymous and Facebook sessions;
        // 7 is expected to be rejected.
        assertFalse(SocialUtil.isValidSnId(7));
    }
}
