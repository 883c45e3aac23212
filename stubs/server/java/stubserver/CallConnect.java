/*
 * Stand-in for the telephony provider's call-connect API (https://<host>/v1/Accounts/<sid>/Calls/connect),
 * which the order details screen posts to so that the provider rings the user and the centre.
 * install() gives the JVM a handler for https URLs that hands each request, as plain http, to this
 * server through the http proxy StubServer.start() sets; connect() checks the request as the
 * provider would and answers the queued call. It connects nothing.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Base64;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CallConnect {

    static boolean installed;

    /** Once per JVM (a second try, from another class loader, finds the same forwarding handler in place). */
    static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by this stand-in's class in another Robolectric sandbox
        }
    }

    /**
     * A call request: Basic auth of the path's account sid, From a user's verified mobile number,
     * To a centre's mobile number. The queued call, or a RestException saying what is wrong.
     */
    static JSONObject connect(String path, String query, String authorization) throws JSONException {
        String sid = path.split("/")[3];
        String[] credentials = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(authorization.substring(6)), UTF_8).split(":", 2);
        Map<String, String> fields = Orders.form(query == null ? "" : query);
        JSONObject user = Store.find("users", "mobileNumber", fields.get("From"));
        if (credentials.length < 2 || !credentials[0].equals(sid) || credentials[1].isEmpty()) {
            return new JSONObject().put("RestException", new JSONObject().put("Status", 401).put("Message", "Authenticate"));
        }
        if (user == null || user.optInt("mobileNoVerified") != 1 || fields.get("To") == null || fields.get("To").isEmpty()
                || Store.find("centres", "mobileNo", fields.get("To")) == null) {
            return new JSONObject().put("RestException", new JSONObject().put("Status", 400).put("Message", "From or To is not a number that can be called"));
        }
        return new JSONObject().put("Call", new JSONObject().put("Sid", "call" + Store.nextId()).put("AccountSid", sid)
                .put("From", fields.get("From")).put("To", fields.get("To")).put("Status", "queued"));
    }
}
