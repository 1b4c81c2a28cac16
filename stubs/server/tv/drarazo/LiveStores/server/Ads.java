// Part of the replacement of the app's HTTP backend, for tests and local runs: the slideshow's ads
// (GetAdList), read from ads/ads.txt beside this file; a picture named there (not a URL) is served under /files/.
package tv.drarazo.LiveStores.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Ads {
    /** The data file: one ad a line, "picture file name or URL<TAB>title"; lines starting with # are skipped. */
    public static final Path DIR = Paths.get("stubs/server/tv/drarazo/LiveStores/server/ads");
    private final BackendServer s;
    private final Map<String, String> served = new HashMap<>();

    public Ads(BackendServer s) {
        this.s = s;
        s.on("PowerClient.aspx", "GetAdList", this::adList);
    }

    private String adList(Req r) throws IOException {
        Xml x = new Xml("Root").head("00", "成功");
        for (String line : Files.readAllLines(DIR.resolve("ads.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", 2);
            if (line.startsWith("#") || f.length < 2) continue;
            x.open("DataInfo").tag("Image", url(f[0].trim())).tag("Titile", f[1].trim()).close();
        }
        return x.toString();
    }

    private String url(String image) throws IOException {
        if (image.contains("://")) return image;
        String u = served.get(image);
        if (u == null) {
            File f = s.newFile(image);
            Files.copy(DIR.resolve(image), f.toPath());
            served.put(image, u = s.fileUrl(f));
        }
        return u;
    }
}
