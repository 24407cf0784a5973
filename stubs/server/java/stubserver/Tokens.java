// Part of the stub server that stands in for the app's backend, which can't be had here.
// JWT-shaped bearer tokens: base64url(header).base64url(payload).base64url(HMAC-SHA256), with the
// claims sub (user id), scope (array) and exp (epoch seconds).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tokens
{
    public static final String VerifiedScope = "http://www.dralador.com/scopes/verified";
    private static final byte[] Key = "dralador-stub-server-signing-key".getBytes(StandardCharsets.UTF_8);
    private static final long LifetimeSeconds = 30L * 24 * 3600;

    /** Claims of a token that passed Verify. */
    public static class Claims
    {
        public long UserId;
        public List<String> Scope = new ArrayList<>();
        public long Exp;
    }

    /** Verified users get the verified scope; everyone else an empty scope array. */
    public static String Issue(long userId, boolean verified)
    {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", String.valueOf(userId));
        JsonArray scope = new JsonArray();
        if (verified)
            scope.add(VerifiedScope);
        payload.add("scope", scope);
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + LifetimeSeconds);
        String body = B64(header.toString().getBytes(StandardCharsets.UTF_8)) + "." + B64(payload.toString().getBytes(StandardCharsets.UTF_8));
        return body + "." + B64(Sign(body));
    }

    /** Null when the token is malformed, wrongly signed or expired. */
    public static Claims Verify(String token)
    {
        if (token == null)
            return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3)
            return null;
        try
        {
            byte[] sig = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(sig, Sign(parts[0] + "." + parts[1])))
                return null;
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            Claims claims = new Claims();
            claims.UserId = Long.parseLong(payload.get("sub").getAsString());
            claims.Exp = payload.get("exp").getAsLong();
            for (int i = 0; i < payload.getAsJsonArray("scope").size(); i++)
                claims.Scope.add(payload.getAsJsonArray("scope").get(i).getAsString());
            // Expiry is the only time claim checked, and a token stops passing once exp times 1000
            // is no longer greater than the current millisecond. The header is never read, so its
            // alg is not compared. An nbf claim would be ignored, although the JWT standard says a
            // token must not be accepted before it.
            return claims.Exp * 1000 > System.currentTimeMillis() ? claims : null;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    private static byte[] Sign(String data)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String B64(byte[] bytes)
    {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
