// Part of the stub server that stands in for the app's backend, which can't be had here.
// /profiles: every call of profile.IProfileService, computed from the store (search filters
// and paging, request quota from the hub's chat starts, blocks, photos, Facebook imports).
package stubserver;

import com.dralador.mobile.android.profile.Models;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfilesHandler extends Http
{
    static final int PageSize = 5;
    static final int MaxNewChatsPerDay = 3;
    static final long DayMs = 24L * 3600 * 1000;

    private final ChatHub Hub;

    public ProfilesHandler(Store store, ChatHub hub)
    {
        super(store);
        Hub = hub;
    }

    @Override
    protected void Serve(Request req) throws Exception
    {
        long me = Caller(req);
        String route = req.Method + " " + req.Path;
        if (route.equals("GET /pendingnewcontactsrequests"))
        {
            SendData(req, PendingRequests(Hub.NewChatStartTimes(me)));
            return;
        }
        if (route.equals("DELETE /me"))
        {
            Db.RemoveUser(me);
            Hub.ForgetUser(me);
            SendData(req, true);
            return;
        }
        String body = req.Method.equals("POST") ? req.Body() : null;
        synchronized (Db)
        {
            Store.User u = Db.Users.get(me);
            switch (route)
            {
                case "GET /me":
                    SendData(req, Db.Profile(u));
                    break;
                case "POST /me":
                    SaveProfile(u, Json.fromJson(body, Models.UserProfile.class));
                    SendData(req, Db.Profile(u));
                    break;
                case "POST /search":
                    SendData(req, Search(u, Json.fromJson(body, Models.SearchPreferences.class)));
                    break;
                case "GET /profile":
                    Store.User other = req.Query.containsKey("UserId") ? Db.Users.get(req.LongParam("UserId")) : u;
                    if (other == null || Db.IsBlocked(me, other.Id))
                        throw new Fail(404, "No such user");
                    SendData(req, Db.Profile(other));
                    break;
                case "POST /CurrentLocation":
                    u.Lat = req.DoubleParam("Lat");
                    u.Lng = req.DoubleParam("Lng");
                    SendData(req, true);
                    break;
                case "POST /blockcontact":
                    long blocked = req.LongParam("ContactToBlock");
                    if (blocked != me)
                        u.Blocked.add(blocked);
                    List<Long> ids = new ArrayList<>(u.Blocked);
                    Collections.sort(ids);
                    SendData(req, ids);
                    break;
                case "DELETE /photos":
                    Set<Long> gone = new HashSet<>();
                    for (String id : req.Param("PhotoIds").split(","))
                        if (!id.trim().isEmpty())
                            gone.add(Long.parseLong(id.trim()));
                    for (Models.UserPhoto p : new ArrayList<>(u.Profile.Photos))
                        if (gone.contains(p.Id))
                        {
                            u.Profile.Photos.remove(p);
                            Db.PhotoSizes.remove(p.FileName);
                        }
                    SendData(req, Db.Profile(u));
                    break;
                case "POST /swapphotoorder":
                    int i1 = PhotoIndex(u, req.LongParam("PhotoId1")), i2 = PhotoIndex(u, req.LongParam("PhotoId2"));
                    Collections.swap(u.Profile.Photos, i1, i2);
                    SendData(req, Db.Profile(u));
                    break;
                case "POST /updaterelationshipstatus":
                    Store.FbUser fb = FacebookUser(u, req.Param("FBToken"), "user_relationships");
                    u.Profile.RelationshipStatus = RelationshipStatus(fb.RelationshipStatus);
                    SendData(req, Db.Profile(u));
                    break;
                case "POST /fbphoto":
                    ImportFbPhoto(u, req);
                    SendData(req, Db.Profile(u));
                    break;
                case "POST /devicespec":
                    u.DeviceSpec = req.Param("DeviceSpec");
                    SendData(req, true);
                    break;
                case "POST /gcmtoken":
                    u.GcmToken = req.Param("Token");
                    SendData(req, true);
                    break;
                case "POST /referrer":
                    u.Referrer = req.Param("Referrer");
                    SendData(req, true);
                    break;
                case "GET /playstorereferralurl":
                    SendData(req, "https://play.google.com/store/apps/details?id=com.dralador.mobile.android&referrer="
                            + URLEncoder.encode("utm_source=appinvite&utm_medium=referral&utm_content=" + me, "UTF-8"));
                    break;
                default:
                    throw new Fail(404, "No such call: " + route);
            }
        }
    }

    /** Copies the fields the edit screen sends; name, birth date, place and photos stay the server's. */
    private static void SaveProfile(Store.User u, Models.UserProfile sent)
    {
        Models.UserProfile p = u.Profile;
        p.Bio = sent.Bio;
        p.Gender = sent.Gender;
        p.SexualOrientation = sent.SexualOrientation;
        p.RelationshipStatus = sent.RelationshipStatus;
        p.Intent = sent.Intent;
        p.HasKids = sent.HasKids;
        p.NumKids = sent.NumKids;
        p.Smokes = sent.Smokes;
        p.Drinks = sent.Drinks;
        p.BodyFrame = sent.BodyFrame;
        p.Education = sent.Education;
        p.Profession = sent.Profession;
        p.Religion = sent.Religion;
        p.Ethnicity = sent.Ethnicity;
        p.Height = sent.Height;
        p.Weight = sent.Weight;
        p.Income = sent.Income;
        p.ModifiedOn = new java.util.Date();
    }

    //region Search
    private List<Models.UserProfile> Search(Store.User me, Models.SearchPreferences sp)
    {
        List<Models.UserProfile> hits = new ArrayList<>();
        for (Store.User u : Db.Users.values())
            if (u.Id != me.Id && !Db.IsBlocked(me.Id, u.Id) && Matches(u, sp))
                hits.add(Db.Profile(u));
        Collections.sort(hits, (a, b) -> Long.compare(a.UserId, b.UserId));
        int from = (Math.max(sp.PageNumber, 1) - 1) * PageSize;
        return new ArrayList<>(hits.subList(Math.min(from, hits.size()), Math.min(from + PageSize, hits.size())));
    }

    private boolean Matches(Store.User u, Models.SearchPreferences sp)
    {
        Models.UserProfile p = Db.Profile(u);
        return In(sp.Gender, p.Gender) && In(sp.SexualOrientation, p.SexualOrientation)
                && In(sp.Intent, p.Intent) && In(sp.Ethnicity, p.Ethnicity) && In(sp.Religion, p.Religion)
                && In(sp.Profession, p.Profession) && In(sp.Education, p.Education) && In(sp.BodyFrame, p.BodyFrame)
                && In(sp.HasKids, p.HasKids) && In(sp.Smokes, p.Smokes) && In(sp.Drinks, p.Drinks)
                && In(sp.RelationshipStatus, p.RelationshipStatus)
                && Within(p.Age == null ? null : (int) p.Age, sp.MinAge == null ? null : (int) sp.MinAge, sp.MaxAge == null ? null : (int) sp.MaxAge, Models.MinAge, Models.MaxAge)
                && Within(p.Height, sp.MinHeight, sp.MaxHeight, Models.MinHeight, Models.MaxHeight)
                && Within(p.Weight, sp.MinWeight, sp.MaxWeight, Models.MinWeight, Models.MaxWeight)
                && InPlace(u, sp);
    }

    /** An unset or empty list filters nothing. */
    private static <T> boolean In(List<T> wanted, T value)
    {
        return wanted == null || wanted.isEmpty() || wanted.contains(value);
    }

    /**
     * A value inside the bounds; an unknown value passes only while the bounds are the full range.
     * A bound at the end of the full range is open (the app sends it as null, read back as the default).
     */
    private static boolean Within(Integer value, Integer min, Integer max, int fullMin, int fullMax)
    {
        if (value == null)
            return (min == null || min <= fullMin) && (max == null || max >= fullMax);
        return (min == null || min <= fullMin || value >= min) && (max == null || max >= fullMax || value <= max);
    }

    /** With any place set (country, city, active current location), the user must be in one of them. */
    private static boolean InPlace(Store.User u, Models.SearchPreferences sp)
    {
        boolean any = false, hit = false;
        if (sp.Countries != null)
            for (Models.Country c : sp.Countries)
            {
                any = true;
                hit |= (c.CountryCode != null && c.CountryCode.equalsIgnoreCase(u.CountryCode)) || (c.Name != null && c.Name.equalsIgnoreCase(u.Profile.Country));
            }
        if (sp.Cities != null)
            for (Models.City c : sp.Cities)
            {
                any = true;
                hit |= Km(u.Lat, u.Lng, c.Lat, c.Lng) <= c.Distance;
            }
        if (sp.CurrentLocation != null && Boolean.TRUE.equals(sp.CurrentLocation.IsActive))
        {
            any = true;
            hit |= Km(u.Lat, u.Lng, sp.CurrentLocation.Lat, sp.CurrentLocation.Lng) <= sp.CurrentLocation.Distance;
        }
        return !any || hit;
    }

    static double Km(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
    //endregion

    /**
     * At most 3 new chats per rolling 24 h. PendingRequests is the number still allowed; while none
     * is, TimeToNextRequestSeconds counts down to when the oldest start in the window drops out.
     */
    static Models.PendingRequestsDTO PendingRequests(List<Long> chatStarts)
    {
        long now = System.currentTimeMillis();
        List<Long> window = new ArrayList<>();
        for (Long t : chatStarts)
            if (t > now - DayMs)
                window.add(t);
        Collections.sort(window);
        Models.PendingRequestsDTO dto = new Models.PendingRequestsDTO();
        dto.MaxRequests = MaxNewChatsPerDay;
        dto.PendingRequests = Math.max(0, MaxNewChatsPerDay - window.size());
        if (dto.PendingRequests == 0)
            dto.TimeToNextRequestSeconds = (window.get(window.size() - MaxNewChatsPerDay) + DayMs - now + 999) / 1000;
        return dto;
    }

    private static int PhotoIndex(Store.User u, long photoId)
    {
        for (int i = 0; i < u.Profile.Photos.size(); i++)
            if (u.Profile.Photos.get(i).Id == photoId)
                return i;
        throw new Fail(404, "No such photo " + photoId);
    }

    /** The caller's own Facebook account behind a Facebook token that holds the permission. */
    private Store.FbUser FacebookUser(Store.User u, String fbToken, String permission)
    {
        Store.FbSession session = Db.FbTokens.get(fbToken);
        if (session == null || !session.FbUserId.equals(u.FbId))
            throw new Fail(401, "Invalid Facebook token");
        if (!session.Granted.contains(permission))
            throw new Fail(403, "Facebook permission " + permission + " not granted");
        return Db.FbUsers.get(session.FbUserId);
    }

    /** Adds a photo cut from one of the caller's Facebook photos; its size is the crop's. */
    private void ImportFbPhoto(Store.User u, Request req) throws Exception
    {
        Store.FbUser fb = FacebookUser(u, req.Param("FBAccessToken"), "user_photos");
        String path = new URI(req.Param("URL")).getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        boolean owned = false;
        for (Store.FbAlbum album : fb.Albums)
            for (Store.FbPhoto photo : album.Photos)
                owned |= photo.File.equals(file);
        if (!owned)
            throw new Fail(404, "No such Facebook photo");
        int[] size = Db.PhotoSizes.get(file);
        int x1 = (int) req.LongParam("StartX"), y1 = (int) req.LongParam("StartY");
        int x2 = (int) req.LongParam("EndX"), y2 = (int) req.LongParam("EndY");
        if (x1 < 0 || y1 < 0 || x2 > size[0] || y2 > size[1] || x2 <= x1 || y2 <= y1)
            throw new Fail(400, "Crop outside the photo");
        Db.AddPhoto(u, null, x2 - x1, y2 - y1);
    }

    /** Facebook's relationship_status text to the app's enum. */
    static Models.RelationshipStatus RelationshipStatus(String facebook)
    {
        if (facebook == null)
            return Models.RelationshipStatus.NotSpecified;
        switch (facebook.toLowerCase())
        {
            case "single": return Models.RelationshipStatus.Single;
            case "in a relationship": return Models.RelationshipStatus.InARelationship;
            case "engaged": return Models.RelationshipStatus.Engaged;
            case "married": return Models.RelationshipStatus.Married;
            case "it's complicated": return Models.RelationshipStatus.ItsComplicated;
            case "in an open relationship": return Models.RelationshipStatus.InAnOpenRelationship;
            case "widowed": return Models.RelationshipStatus.Widowed;
            case "separated": return Models.RelationshipStatus.Separated;
            case "divorced": return Models.RelationshipStatus.Divorced;
            case "in a civil union": return Models.RelationshipStatus.InACivilPartnership;
            case "in a domestic partnership": return Models.RelationshipStatus.InADomesticPartnership;
            default: return Models.RelationshipStatus.NotSpecified;
        }
    }
}
