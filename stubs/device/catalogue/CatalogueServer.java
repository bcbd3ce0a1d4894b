package catalogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the catalogue server that api.ApiClient calls (online ringtones and songs, the
 * "more apps" list, the house ads). It serves on 127.0.0.1 JSON computed from a folder on each
 * request, and the folder's files for download:
 * <pre>
 * ringtones/&lt;Category&gt;/&lt;Theme&gt;.wav|mp3|ogg|m4a|aac  one theme: name = base name, sound_size = file length
 * ringtones/&lt;Category&gt;/&lt;Theme&gt;.png|jpg|jpeg|webp   its thumbnail, if present
 * apps/&lt;link&gt;.png|jpg|jpeg|webp                        one app of "more apps": its banner; link = base name
 * ads/&lt;Category&gt;/&lt;Ad&gt;.png|jpg|jpeg|webp             a house ad's image (categories "Int", "Banner")
 * ads/&lt;Category&gt;/&lt;Ad&gt;.properties                    its part_json fields (name, desc_text_one, action_btn_link, ...)
 * </pre>
 * Categories, themes and ads are numbered from 1 in name order. GET /categories gives every
 * category with its first page of themes, GET /ringtones?category_id=N the rest of that category,
 * GET /apps the app list, GET /ads the house ads, GET /files/&lt;path&gt; a file of the folder.
 * Start: {@code main(folder [port])}, port 8089 by default (the app's api_base_url).
 */
public class CatalogueServer {
    private static final List<String> AUDIO = Arrays.asList("wav", "mp3", "ogg", "m4a", "aac");
    private static final List<String> IMAGES = Arrays.asList("png", "jpg", "jpeg", "webp");
    private static final String[] AD_FIELDS = {"type", "is_only_img", "name", "action_btn_text", "close_btn_text",
            "action_btn_link", "desc_text_one", "desc_text_two", "pkg_name", "rating", "downloads"};

    private final File root;
    private final int port;
    private final int firstPage;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param firstPage how many themes of each category /categories lists; /ringtones gives the rest
     */
    public CatalogueServer(File root, int port, int firstPage) {
        this.root = root;
        this.port = port;
        this.firstPage = firstPage;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "catalogue");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new CatalogueServer(folder, port, 10).start();
        System.out.println("Catalogue server on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        json("/categories", query -> categories());
        json("/ringtones", query -> page(query));
        json("/apps", query -> apps());
        json("/ads", query -> ads());
        server.createContext("/files/", this::sendFile);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private interface Answer {
        JsonObject answer(String query);
    }

    private void json(String path, Answer answer) {
        server.createContext(path, exchange -> {
            byte[] body = answer.answer(exchange.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, body);
        });
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File base = root.getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
    }

    private JsonObject categories() {
        JsonObject response = themePaths();
        JsonArray data = new JsonArray();
        List<File> categories = dirs(new File(root, "ringtones"));
        for (int i = 0; i < categories.size(); i++) {
            List<File> sounds = files(categories.get(i), AUDIO);
            JsonObject category = new JsonObject();
            category.addProperty("Id", i + 1);
            category.addProperty("Cat_Name", categories.get(i).getName());
            category.addProperty("themes_total_count", String.valueOf(sounds.size()));
            category.add("themes", themes(sounds, 0, Math.min(firstPage, sounds.size())));
            data.add(category);
        }
        response.add("data", data);
        return response;
    }

    private JsonObject page(String query) {
        JsonObject response = themePaths();
        List<File> categories = dirs(new File(root, "ringtones"));
        int index = parseInt(param(query, "category_id")) - 1;
        JsonArray themes = new JsonArray();
        if (index >= 0 && index < categories.size()) {
            List<File> sounds = files(categories.get(index), AUDIO);
            themes = themes(sounds, Math.min(firstPage, sounds.size()), sounds.size());
        }
        JsonObject data = new JsonObject();
        data.add("themes", themes);
        response.add("data", data);
        return response;
    }

    private JsonObject themePaths() {
        JsonObject response = new JsonObject();
        response.addProperty("sound_path", base() + "ringtones/");
        response.addProperty("thumb_small_path", base() + "ringtones/");
        return response;
    }

    private JsonArray themes(List<File> sounds, int from, int to) {
        JsonArray themes = new JsonArray();
        for (int i = from; i < to; i++) {
            File sound = sounds.get(i);
            String category = encode(sound.getParentFile().getName()) + "/";
            File thumb = sibling(sound, IMAGES);
            JsonObject theme = new JsonObject();
            theme.addProperty("Id", String.valueOf(i + 1));
            theme.addProperty("Theme_Name", baseName(sound));
            theme.addProperty("SoundFile", category + encode(sound.getName()));
            theme.addProperty("Thumnail_Small", thumb == null ? "" : category + encode(thumb.getName()));
            theme.addProperty("Theme_Info", "");
            theme.addProperty("sound_size", String.valueOf(sound.length()));
            themes.add(theme);
        }
        return themes;
    }

    private JsonObject apps() {
        JsonObject response = new JsonObject();
        response.addProperty("banner_path", base() + "apps/");
        JsonArray data = new JsonArray();
        for (File banner : files(new File(root, "apps"), IMAGES)) {
            JsonObject app = new JsonObject();
            app.addProperty("app_link", baseName(banner));
            app.addProperty("app_banner", encode(banner.getName()));
            data.add(app);
        }
        response.add("data", data);
        return response;
    }

    private JsonObject ads() {
        JsonObject response = new JsonObject();
        response.addProperty("category_image_path", base() + "ads/");
        response.addProperty("particle_path", base() + "ads/");
        response.addProperty("particle_image_path", base() + "ads/");
        JsonArray data = new JsonArray();
        List<File> categories = dirs(new File(root, "ads"));
        for (int i = 0; i < categories.size(); i++) {
            String id = String.valueOf(i + 1);
            File dir = categories.get(i);
            TreeSet<String> names = new TreeSet<>();
            for (File file : files(dir, null)) {
                names.add(baseName(file));
            }
            JsonArray particles = new JsonArray();
            for (String name : names) {
                File image = sibling(new File(dir, name + ".properties"), IMAGES);
                JsonObject particle = new JsonObject();
                particle.addProperty("pcat_id", id);
                particle.addProperty("part_name", name);
                particle.addProperty("part_json", adFields(new File(dir, name + ".properties")).toString());
                particle.add("part_filepath", JsonNull.INSTANCE);
                if (image == null) {
                    particle.add("part_image", JsonNull.INSTANCE);
                } else {
                    particle.addProperty("part_image", encode(dir.getName()) + "/" + encode(image.getName()));
                }
                particles.add(particle);
            }
            JsonObject category = new JsonObject();
            category.addProperty("pcat_id", id);
            category.addProperty("pcat_name", dir.getName());
            category.add("particle", particles);
            data.add(category);
        }
        response.add("data", data);
        return response;
    }

    /**
     * The ad's properties file, each field the app reads defaulting to "".
     */
    private static JsonObject adFields(File file) {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        JsonObject fields = new JsonObject();
        for (String key : properties.stringPropertyNames()) {
            fields.addProperty(key, properties.getProperty(key));
        }
        for (String key : AD_FIELDS) {
            if (!fields.has(key)) {
                fields.addProperty(key, "");
            }
        }
        return fields;
    }

    private static List<File> dirs(File dir) {
        List<File> dirs = new ArrayList<>();
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            dirs.addAll(Arrays.asList(children));
            dirs.sort(null);
        }
        return dirs;
    }

    /**
     * The files of dir with one of the extensions (any file when extensions is null), by name.
     */
    private static List<File> files(File dir, List<String> extensions) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles(f -> f.isFile() && (extensions == null || extensions.contains(extension(f))));
        if (children != null) {
            files.addAll(Arrays.asList(children));
            files.sort(null);
        }
        return files;
    }

    /**
     * The file beside this one with the same base name and one of the extensions, or null.
     */
    private static File sibling(File file, List<String> extensions) {
        for (File candidate : files(file.getParentFile(), extensions)) {
            if (baseName(candidate).equals(baseName(file))) {
                return candidate;
            }
        }
        return null;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
