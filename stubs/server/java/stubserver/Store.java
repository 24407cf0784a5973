// Part of the stub server that stands in for the app's backend, which can't be had here.
// The server's data, in memory, seeded from stubs/data/users.json: users with their profiles and
// photos, their Facebook side (albums, relationship status, declined permissions), cities, and the
// Facebook tokens handed out by the Graph stand-in. Callers lock the store (synchronized (store))
// around compound reads and changes; the lookups that ChatHub and the handlers use lock it themselves.
package stubserver;

import com.dralador.mobile.android.profile.Models;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store
{
    public static class User
    {
        public long Id;
        public String FbId;
        public boolean PhoneVerified;
        public String PhoneNumber;
        public String CountryCode;
        public double Lat, Lng;             // home city, then the last posted current location
        public Models.UserProfile Profile;
        public Set<Long> Blocked = new HashSet<>();
        public String DeviceSpec, GcmToken, Referrer;
    }

    public static class FbUser
    {
        public String Id, Name, RelationshipStatus;
        public Set<String> Declines = new HashSet<>();
        public List<FbAlbum> Albums = new ArrayList<>();
    }

    public static class FbAlbum
    {
        public String Id, Name, Privacy, Owner;
        public List<FbPhoto> Photos = new ArrayList<>();
    }

    public static class FbPhoto
    {
        public String Id, File;
    }

    public static class City
    {
        public String Id, Name, Region, Country, CountryCode;
        public double Lat, Lng;
    }

    /** A Facebook access token issued by the Graph stand-in's login. */
    public static class FbSession
    {
        public String FbUserId;
        public List<String> Granted = new ArrayList<>();
    }

    private static final Models M = new Models();

    public final Map<Long, User> Users = new LinkedHashMap<>();
    public final Map<String, FbUser> FbUsers = new LinkedHashMap<>();
    public final Map<String, FbAlbum> Albums = new HashMap<>();
    public final Map<String, FbSession> FbTokens = new HashMap<>();
    /** Width and height of every photo file (profile and Facebook), by file name. */
    public final Map<String, int[]> PhotoSizes = new HashMap<>();
    public final Map<String, City> Cities = new LinkedHashMap<>();
    private final Map<String, JsonObject> Seeds = new HashMap<>();
    private long NextUserId = 1, NextPhotoId = 1;

    public Store(String dataFile) throws IOException
    {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("cities"))
        {
            JsonObject c = e.getAsJsonObject();
            City city = new City();
            city.Id = c.get("id").getAsString();
            city.Name = c.get("name").getAsString();
            city.Region = c.get("region").getAsString();
            city.Country = c.get("country").getAsString();
            city.CountryCode = c.get("countryCode").getAsString();
            city.Lat = c.get("lat").getAsDouble();
            city.Lng = c.get("lng").getAsDouble();
            Cities.put(city.Id, city);
        }
        for (JsonElement e : data.getAsJsonArray("users"))
        {
            JsonObject seed = e.getAsJsonObject();
            String fbId = seed.get("fb").getAsString();
            Seeds.put(fbId, seed);
            FbUsers.put(fbId, ReadFbUser(fbId, seed));
            AddUser(seed, seed.get("id").getAsLong());
        }
    }

    //region Lookups (ChatHub, the handlers)
    public synchronized Long UserIdForToken(String bearer)
    {
        Tokens.Claims claims = Tokens.Verify(bearer);
        return claims != null && Users.containsKey(claims.UserId) ? claims.UserId : null;
    }

    public synchronized String DisplayName(long userId)
    {
        User u = Users.get(userId);
        return u == null ? null : u.Profile.FirstName;
    }

    public synchronized String PrimaryPhotoFile(long userId)
    {
        User u = Users.get(userId);
        return u == null || u.Profile.Photos.isEmpty() ? null : u.Profile.Photos.get(0).FileName;
    }

    public synchronized boolean IsBlocked(long a, long b)
    {
        User ua = Users.get(a), ub = Users.get(b);
        return (ua != null && ua.Blocked.contains(b)) || (ub != null && ub.Blocked.contains(a));
    }

    public synchronized boolean Exists(long userId)
    {
        return Users.containsKey(userId);
    }
    //endregion

    /** The live user of a Facebook account; a deleted one is created again from its seed. */
    public synchronized User Register(String fbId)
    {
        for (User u : Users.values())
            if (u.FbId.equals(fbId))
                return u;
        return AddUser(Seeds.get(fbId), NextUserId);
    }

    public synchronized void RemoveUser(long userId)
    {
        User u = Users.remove(userId);
        if (u == null)
            return;
        for (Models.UserPhoto p : u.Profile.Photos)
            PhotoSizes.remove(p.FileName);
        for (User other : Users.values())
            other.Blocked.remove(userId);
    }

    /** The profile as answered: age from the birth date, first photo primary. */
    public synchronized Models.UserProfile Profile(User u)
    {
        Models.UserProfile p = u.Profile;
        p.Age = p.DOB == null ? null : (byte) Period.between(p.DOB.toInstant().atZone(ZoneOffset.UTC).toLocalDate(), LocalDate.now(ZoneOffset.UTC)).getYears();
        for (int i = 0; i < p.Photos.size(); i++)
            p.Photos.get(i).IsPrimary = i == 0;
        p.PrimaryPic = p.Photos.isEmpty() ? null : p.Photos.get(0).FileName;
        return p;
    }

    public synchronized Models.UserPhoto AddPhoto(User u, String fileName, int width, int height)
    {
        Models.UserPhoto photo = M.new UserPhoto();
        photo.Id = NextPhotoId++;
        photo.FileName = fileName != null ? fileName : "u" + u.Id + "_" + photo.Id + ".png";
        PhotoSizes.put(photo.FileName, new int[]{width, height});
        u.Profile.Photos.add(photo);
        return photo;
    }

    public synchronized String NewFbToken(FbSession session)
    {
        String token = "fb-" + UUID.randomUUID();
        FbTokens.put(token, session);
        return token;
    }

    //region Seeding
    private User AddUser(JsonObject s, long id)
    {
        User u = new User();
        u.Id = id;
        NextUserId = Math.max(NextUserId, id + 1);
        u.FbId = s.get("fb").getAsString();
        u.PhoneVerified = s.get("phoneVerified").getAsBoolean();
        City city = Cities.get(s.get("city").getAsString());
        u.CountryCode = city.CountryCode;
        u.Lat = city.Lat;
        u.Lng = city.Lng;
        Models.UserProfile p = M.new UserProfile();
        p.UserId = id;
        p.FirstName = s.get("firstName").getAsString();
        p.DOB = Date.from(LocalDate.parse(s.get("dob").getAsString()).atTime(LocalTime.NOON).toInstant(ZoneOffset.UTC));
        p.Bio = Str(s, "bio");
        p.City = city.Name;
        p.RegionName = city.Region;
        p.Country = city.Country;
        p.Height = s.has("height") ? s.get("height").getAsInt() : null;
        p.Weight = s.has("weight") ? s.get("weight").getAsInt() : null;
        p.NumKids = s.has("numKids") ? s.get("numKids").getAsByte() : null;
        p.Gender = En(s, "gender", Models.Gender.class);
        p.SexualOrientation = En(s, "orientation", Models.SexualOrientation.class);
        p.RelationshipStatus = En(s, "relationshipStatus", Models.RelationshipStatus.class);
        p.HasKids = En(s, "hasKids", Models.HasKids.class);
        p.Smokes = En(s, "smokes", Models.Smokes.class);
        p.Drinks = En(s, "drinks", Models.Drinks.class);
        p.Intent = En(s, "intent", Models.Intent.class);
        p.Religion = En(s, "religion", Models.Religion.class);
        p.Profession = En(s, "profession", Models.Profession.class);
        p.Ethnicity = En(s, "ethnicity", Models.Ethnicity.class);
        p.Education = En(s, "education", Models.Education.class);
        p.BodyFrame = En(s, "bodyFrame", Models.BodyFrame.class);
        p.ModifiedOn = new Date();
        p.Photos = new ArrayList<>();
        u.Profile = p;
        Users.put(id, u);
        for (JsonElement e : s.getAsJsonArray("photos"))
        {
            JsonObject ph = e.getAsJsonObject();
            AddPhoto(u, ph.get("file").getAsString(), ph.get("width").getAsInt(), ph.get("height").getAsInt());
        }
        return u;
    }

    private FbUser ReadFbUser(String fbId, JsonObject seed)
    {
        FbUser fb = new FbUser();
        fb.Id = fbId;
        JsonObject f = seed.has("facebook") ? seed.getAsJsonObject("facebook") : new JsonObject();
        fb.Name = f.has("name") ? f.get("name").getAsString() : seed.get("firstName").getAsString();
        fb.RelationshipStatus = Str(f, "relationshipStatus");
        if (f.has("declines"))
            for (JsonElement d : f.getAsJsonArray("declines"))
                fb.Declines.add(d.getAsString());
        JsonArray albums = f.has("albums") ? f.getAsJsonArray("albums") : new JsonArray();
        for (JsonElement e : albums)
        {
            JsonObject a = e.getAsJsonObject();
            FbAlbum album = new FbAlbum();
            album.Id = a.get("id").getAsString();
            album.Name = a.get("name").getAsString();
            album.Privacy = a.get("privacy").getAsString();
            album.Owner = fbId;
            for (JsonElement pe : a.getAsJsonArray("photos"))
            {
                JsonObject ph = pe.getAsJsonObject();
                FbPhoto photo = new FbPhoto();
                photo.Id = ph.get("id").getAsString();
                photo.File = ph.get("file").getAsString();
                PhotoSizes.put(photo.File, new int[]{ph.get("width").getAsInt(), ph.get("height").getAsInt()});
                album.Photos.add(photo);
            }
            fb.Albums.add(album);
            Albums.put(album.Id, album);
        }
        return fb;
    }

    private static String Str(JsonObject o, String key)
    {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Enum attribute by constant name (e.g. "Female"); NotSpecified when absent. */
    private static <E extends Enum<E>> E En(JsonObject o, String key, Class<E> type)
    {
        return Enum.valueOf(type, o.has(key) ? o.get(key).getAsString() : "NotSpecified");
    }
    //endregion
}
