// Part of the stub server that stands in for the app's backend, which can't be had here.
// /photos/<size>/<file>: photo files as plain placeholders, a PNG of the photo's stored dimensions
// in one colour taken from the file name. "<userId>.jpg" (the chat list's avatar address) is
// that user's primary photo.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class PhotosHandler extends Http
{
    private final Map<String, byte[]> Cache = new ConcurrentHashMap<>();

    public PhotosHandler(Store store)
    {
        super(store);
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    protected void Serve(Request req) throws Exception
    {
        String[] parts = req.Path.split("/");          // "", size, file
        if (parts.length != 3)
            throw new Fail(404, "No such photo");
        String file = parts[2];
        int[] size;
        synchronized (Db)
        {
            size = Db.PhotoSizes.get(file);
            if (size == null && file.matches("\\d+\\.jpg"))
            {
                String primary = Db.PrimaryPhotoFile(Long.parseLong(file.substring(0, file.length() - 4)));
                size = primary == null ? null : Db.PhotoSizes.get(primary);
            }
        }
        if (size == null)
            throw new Fail(404, "No such photo");
        String key = file + "@" + size[0] + "x" + size[1];
        byte[] png = Cache.get(key);
        if (png == null)
        {
            BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(file.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, size[0], size[1]);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            Cache.put(key, png);
        }
        Send(req.Exchange, 200, "image/png", png);
    }
}
