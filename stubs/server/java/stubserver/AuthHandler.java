// Part of the stub server that stands in for the app's backend, which can't be had here.
// /auth: registration from a Facebook token (issued by the Graph stand-in's login) and phone
// verification, as auth.IAuthService calls them. Answers {"Data":{"Token":..,"Profile":..}}.
package stubserver;

import com.google.gson.JsonObject;

public class AuthHandler extends Http
{
    public AuthHandler(Store store)
    {
        super(store);
    }

    @Override
    protected void Serve(Request req) throws Exception
    {
        String route = req.Method + " " + req.Path;
        if (route.equals("GET /registrationtoken"))
        {
            String fbToken = req.Param("FBToken");
            double lat = req.DoubleParam("Lat"), lng = req.DoubleParam("Lng");
            synchronized (Db)
            {
                Store.FbSession session = Db.FbTokens.get(fbToken);
                if (session == null)
                    throw new Fail(401, "Unknown Facebook token");
                Store.User u = Db.Register(session.FbUserId);
                if (lat != 0 || lng != 0)
                {
                    u.Lat = lat;
                    u.Lng = lng;
                }
                SendData(req, TokenResponse(u));
            }
        }
        else if (route.equals("POST /verifyphone"))
        {
            long me = Caller(req);
            String phone = req.Param("PhoneNumber").trim();
            if (phone.isEmpty())
                throw new Fail(400, "Phone number required");
            synchronized (Db)
            {
                Store.User u = Db.Users.get(me);
                u.PhoneVerified = true;
                u.PhoneNumber = phone;
                SendData(req, TokenResponse(u));
            }
        }
        else
            throw new Fail(404, "No such call: " + route);
    }

    /** A token (verified scope only with a verified phone) and the user's profile. */
    private JsonObject TokenResponse(Store.User u)
    {
        JsonObject data = new JsonObject();
        data.addProperty("Token", Tokens.Issue(u.Id, u.PhoneVerified));
        data.add("Profile", Json.toJsonTree(Db.Profile(u)));
        return data;
    }
}
