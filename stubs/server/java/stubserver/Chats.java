/*
 * Stand-in for the web service's used-car chat endpoint: a message between a listing's buyer and its
 * owner (a user, ownerType 1) or vendor (ownerType 2), kept in "chatMessages". The push the service
 * would send the other party is not sent here.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

public class Chats {

    /** Keeps a buyer's (isFrom 1) or the owner's (isFrom 2) message about a listing: status 1 with its messageID; 0 when empty or the parties don't fit the listing. */
    public static JSONObject SendChatMessage(JSONObject body) throws JSONException {
        JSONObject listing = Store.find("listings", "usedCarID", body.opt("usedCarID"));
        String owner = listing == null ? "" : listing.optString(body.optInt("ownerType") == 2 ? "vendorID" : "ownerID");
        if (body.optString("message").trim().isEmpty() || listing == null || listing.optInt("ownerType") != body.optInt("ownerType")
                || !owner.equals(body.optString("ownerID")) || Store.find("users", "userID", body.opt("buyerID")) == null
                || body.optInt("isFrom") != 1 && body.optInt("isFrom") != 2) {
            return StubServer.status(0);
        }
        JSONObject message = Store.insert("chatMessages", "messageID", Store.pick(body, "buyerID", "buyerType", "ownerID", "ownerType",
                "usedCarID", "usedCarName", "message", "isFrom", "senderName"));
        return StubServer.status(1).put("messageID", message.get("messageID"));
    }
}
