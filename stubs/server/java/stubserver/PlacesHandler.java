// Part of the stub server that stands in for the app's backend, which can't be had here.
// /places: the place search behind the city picker (Google Places can't be had here), over the
// short list of cities in the data file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PlacesHandler extends Http
{
    static final int TypeLocality = 1009;   // Place.TYPE_LOCALITY

    public PlacesHandler(Store store)
    {
        super(store);
    }

    @Override
    protected void Serve(Request req) throws Exception
    {
        if (req.Path.equals("/autocomplete"))
        {
            // Cities whose name starts with the typed text, or any of whose words does.
            String input = req.Param("input").trim().toLowerCase();
            JsonArray predictions = new JsonArray();
            for (Store.City c : Db.Cities.values())
            {
                String name = c.Name.toLowerCase();
                if (!input.isEmpty() && (name.startsWith(input) || name.contains(" " + input)))
                {
                    JsonObject p = new JsonObject();
                    p.addProperty("placeId", c.Id);
                    p.addProperty("primaryText", c.Name);
                    p.addProperty("secondaryText", c.Region + ", " + c.Country);
                    predictions.add(p);
                }
            }
            JsonObject body = new JsonObject();
            body.add("predictions", predictions);
            Send(req.Exchange, 200, body.toString());
        }
        else if (req.Path.equals("/details"))
        {
            Store.City c = Db.Cities.get(req.Param("placeId"));
            if (c == null)
                throw new Fail(404, "No such place");
            JsonObject body = new JsonObject();
            body.addProperty("id", c.Id);
            body.addProperty("name", c.Name);
            body.addProperty("address", c.Name + ", " + c.Region + ", " + c.Country);
            body.addProperty("lat", c.Lat);
            body.addProperty("lng", c.Lng);
            JsonArray types = new JsonArray();
            types.add(TypeLocality);
            body.add("types", types);
            Send(req.Exchange, 200, body.toString());
        }
        else
            throw new Fail(404, "No such call: " + req.Path);
    }
}
