// Part of the stub server that stands in for the app's backend, which can't be had here.
// /graph: the Facebook side the app talks to through its Facebook stand-in (Facebook can't be had
// here): a stub login issuing Facebook tokens, and the Graph calls the album screens make, answered
// from the seeded users' Facebook data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphHandler extends Http
{
    /**
     * A page of album photos holds at most this many photos, whatever the limit parameter asks. In
     * Graph, limit sets the page size.
     */
    static final int PhotosPageSize = 3;

    private final String BaseUrl;   // http://127.0.0.1:<port>

    public GraphHandler(Store store, String baseUrl)
    {
        super(store);
        BaseUrl = baseUrl;
    }

    @Override
    protected void Serve(Request req) throws Exception
    {
        // This login has no Graph counterpart: with Facebook, a token comes from the login dialog
        // and not from a call with a user id and permission list.
        if (req.Path.equals("/stub/login"))
        {
            Login(req);
            return;
        }
        // Errors come back as Graph does it: {"error":{"message","type","code"}}.
        String[] parts = req.Path.replaceFirst("^/(v\\d+\\.\\d+/)?", "").split("/");
        synchronized (Db)
        {
            Store.FbSession session = Db.FbTokens.get(req.Query.get("access_token"));
            if (session == null)
            {
                GraphError(req, 400, "Invalid OAuth access token.", 190);
                return;
            }
            if (parts.length == 1 && parts[0].equals("me"))
                Send(req.Exchange, 200, Me(session, req.Query.get("fields")).toString());
            else if (parts.length == 2 && parts[1].equals("photos") && Db.Albums.containsKey(parts[0]))
            {
                Store.FbAlbum album = Db.Albums.get(parts[0]);
                if (!album.Owner.equals(session.FbUserId) || !session.Granted.contains("user_photos"))
                    GraphError(req, 403, "(#200) Requires user_photos permission.", 200);
                else
                    Send(req.Exchange, 200, AlbumPhotos(req, album).toString());
            }
            else if (parts.length == 2 && parts[1].equals("picture") && Db.Albums.containsKey(parts[0])
                    && !Db.Albums.get(parts[0]).Photos.isEmpty())
            {
                // An album's picture redirects to its cover photo, as Graph does.
                req.Exchange.getResponseHeaders().set("Location", BaseUrl + "/photos/fb/" + Db.Albums.get(parts[0]).Photos.get(0).File);
                Send(req.Exchange, 302, "");
            }
            else
                GraphError(req, 404, "Unknown path components: " + req.Path, 2500);
        }
    }

    /** POST /graph/stub/login?user=fb1&permissions=a,b -> token, granted and declined permissions. */
    private void Login(Request req) throws Exception
    {
        Store.FbUser fb = Db.FbUsers.get(req.Param("user"));
        if (fb == null)
            throw new Fail(404, "No such Facebook user");
        Store.FbSession session = new Store.FbSession();
        session.FbUserId = fb.Id;
        JsonArray granted = new JsonArray(), declined = new JsonArray();
        String perms = req.Query.get("permissions");
        for (String p : perms == null || perms.isEmpty() ? new String[0] : perms.split(","))
        {
            if (fb.Declines.contains(p.trim()))
                declined.add(p.trim());
            else
            {
                granted.add(p.trim());
                session.Granted.add(p.trim());
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("token", Db.NewFbToken(session));
        body.addProperty("userId", fb.Id);
        body.add("granted", granted);
        body.add("declined", declined);
        Send(req.Exchange, 200, body.toString());
    }

    /** /me with fields such as "id,name,albums.fields(id,name,count,cover_photo,privacy).limit(100)". */
    private JsonObject Me(Store.FbSession session, String fields)
    {
        Store.FbUser fb = Db.FbUsers.get(session.FbUserId);
        JsonObject me = new JsonObject();
        for (Map.Entry<String, String> field : ParseFields(fields == null ? "id,name" : fields).entrySet())
        {
            switch (field.getKey())
            {
                case "id": me.addProperty("id", fb.Id); break;
                case "name": me.addProperty("name", fb.Name); break;
                case "relationship_status":
                    if (session.Granted.contains("user_relationships") && fb.RelationshipStatus != null)
                        me.addProperty("relationship_status", fb.RelationshipStatus);
                    break;
                case "albums":
                    // Without user_photos Graph leaves the albums out.
                    if (session.Granted.contains("user_photos"))
                        me.add("albums", Albums(fb, field.getValue()));
                    break;
                // Fields this stub does not know are dropped without a word, whereas Graph answers
                // a request for a field that does not exist with an error.
                default: break;
            }
        }
        return me;
    }

    private JsonObject Albums(Store.FbUser fb, String modifiers)
    {
        List<String> sub = Arrays.asList(Modifier(modifiers, "fields", "id,name").split(","));
        int limit = Integer.parseInt(Modifier(modifiers, "limit", "25"));
        JsonArray data = new JsonArray();
        for (Store.FbAlbum a : fb.Albums.subList(0, Math.min(limit, fb.Albums.size())))
        {
            JsonObject album = new JsonObject();
            if (sub.contains("id")) album.addProperty("id", a.Id);
            if (sub.contains("name")) album.addProperty("name", a.Name);
            if (sub.contains("count")) album.addProperty("count", a.Photos.size());
            if (sub.contains("privacy")) album.addProperty("privacy", a.Privacy);
            if (sub.contains("cover_photo") && !a.Photos.isEmpty())
            {
                JsonObject cover = new JsonObject();
                cover.addProperty("id", a.Photos.get(0).Id);
                album.add("cover_photo", cover);
            }
            data.add(album);
        }
        // The albums edge comes back with data only and no paging object, unlike Graph, which
        // pages edges with cursors.
        JsonObject albums = new JsonObject();
        albums.add("data", data);
        return albums;
    }

    /** One page of an album's photos; the "after" cursor is the base64url of the last photo id sent. */
    private JsonObject AlbumPhotos(Request req, Store.FbAlbum album) throws Exception
    {
        int start = 0;
        String after = req.Query.get("after");
        if (after != null)
        {
            String lastId = new String(Base64.getUrlDecoder().decode(after), StandardCharsets.UTF_8);
            while (start < album.Photos.size() && !album.Photos.get(start).Id.equals(lastId))
                start++;
            start++;
        }
        int limit = req.Query.containsKey("limit") ? Integer.parseInt(req.Query.get("limit")) : 25;
        int end = Math.min(album.Photos.size(), start + Math.min(limit, PhotosPageSize));
        List<String> fields = Arrays.asList(req.Query.getOrDefault("fields", "id,images,picture").split(","));
        JsonArray data = new JsonArray();
        for (Store.FbPhoto p : album.Photos.subList(Math.min(start, end), end))
        {
            int[] size = Db.PhotoSizes.get(p.File);
            JsonObject photo = new JsonObject();
            photo.addProperty("id", p.Id);
            if (fields.contains("images"))
            {
                JsonObject image = new JsonObject();
                image.addProperty("width", size[0]);
                image.addProperty("height", size[1]);
                image.addProperty("source", BaseUrl + "/photos/fb/" + p.File);
                // Each photo gets a single image entry at its stored size, where Graph lists each
                // photo in several sizes.
                JsonArray images = new JsonArray();
                images.add(image);
                photo.add("images", images);
            }
            if (fields.contains("picture"))
                photo.addProperty("picture", BaseUrl + "/photos/fb/" + p.File);
            data.add(photo);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        if (end > start)
        {
            JsonObject cursors = new JsonObject();
            cursors.addProperty("before", Cursor(album.Photos.get(start).Id));
            JsonObject paging = new JsonObject();
            paging.add("cursors", cursors);
            if (end < album.Photos.size())
            {
                String cursor = Cursor(album.Photos.get(end - 1).Id);
                cursors.addProperty("after", cursor);
                Map<String, String> next = new LinkedHashMap<>(req.Query);
                next.put("after", cursor);
                StringBuilder url = new StringBuilder(BaseUrl + "/graph/" + album.Id + "/photos?");
                for (Map.Entry<String, String> e : next.entrySet())
                    url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                paging.addProperty("next", url.substring(0, url.length() - 1));
            }
            body.add("paging", paging);
        }
        return body;
    }

    private static String Cursor(String photoId)
    {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(photoId.getBytes(StandardCharsets.UTF_8));
    }

    /** "a,b.fields(x,y).limit(3)" -> {a:"", b:".fields(x,y).limit(3)"} (commas inside brackets kept). */
    static Map<String, String> ParseFields(String fields)
    {
        Map<String, String> out = new LinkedHashMap<>();
        List<String> items = new ArrayList<>();
        int depth = 0, from = 0;
        for (int i = 0; i <= fields.length(); i++)
        {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0)
            {
                items.add(fields.substring(from, i).trim());
                from = i + 1;
            }
        }
        for (String item : items)
        {
            int dot = item.indexOf('.');
            if (!item.isEmpty())
                out.put(dot < 0 ? item : item.substring(0, dot), dot < 0 ? "" : item.substring(dot));
        }
        return out;
    }

    /** The argument of ".name(...)" within the modifiers, or the fallback. */
    private static String Modifier(String modifiers, String name, String fallback)
    {
        int at = modifiers.indexOf("." + name + "(");
        if (at < 0)
            return fallback;
        int open = at + name.length() + 2, depth = 1, i = open;
        for (; i < modifiers.length() && depth > 0; i++)
            depth += modifiers.charAt(i) == '(' ? 1 : modifiers.charAt(i) == ')' ? -1 : 0;
        return modifiers.substring(open, i - 1);
    }

    private static void GraphError(Request req, int code, String message, int graphCode) throws Exception
    {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "OAuthException");
        error.addProperty("code", graphCode);
        JsonObject body = new JsonObject();
        body.add("error", error);
        Send(req.Exchange, code, body.toString());
    }
}
