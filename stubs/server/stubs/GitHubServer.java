/*
 * Stand-in for the GitHub hosts the app calls (api.github.com, github.com, codeload.github.com,
 * avatars.githubusercontent.com), which can't be reached here. It works from the small sample
 * repositories kept under stubs/data/github/<owner>/<repo>/ (their metadata in
 * stubs/data/github/repos.txt):
 * - GET api.github.com/search/repositories?q=WORDS+language:X&sort=..&per_page=..&page=..
 *   filters by the words (name, description, README; all must match, case-insensitive) and the
 *   language ("all" means any), sorts (best match, stars, forks, updated), pages, and answers the
 *   fields of GitHub's search API. Empty words, words over 256 characters and results past the
 *   first 1000 are refused with 422 "Validation Failed", as GitHub does.
 * - GET github.com/<owner>/<repo>/archive/refs/heads/master.zip redirects (302) to
 *   codeload.github.com/<owner>/<repo>/zip/refs/heads/master, which answers a zip made on request
 *   from the repository's files under a top folder <repo>-master/.
 * - GET avatars.githubusercontent.com/u/<id> answers a small one-colour PNG made in code.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers repository search, archive download and avatar requests from the sample data under DATA;
 * unlike GitHub, it knows only the master branch, and each repository object carries only a few of
 * GitHub's fields, its owner object just login, id and avatar_url.
 */
public class GitHubServer {
    static final File DATA = new File("stubs/data/github");

    /** Registers the GitHub hosts with the stand-in HTTPS server (starting it if needed). */
    public static void start() throws Exception {
        StubServer.register(GitHubServer::handle, "api.github.com", "github.com",
                "codeload.github.com", "avatars.githubusercontent.com");
    }

    static class Repo {
        String owner, name, language, updated, description, ownerId;
        long id, stars, forks;
        int score;

        File dir() {
            return new File(DATA, owner + "/" + name);
        }

        String fullName() {
            return owner + "/" + name;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String[] parts = path.substring(1).split("/");
        if (host.equals("api.github.com") && path.equals("/search/repositories")) {
            search(ex);
        } else if (host.equals("github.com") && parts.length == 6 && path.endsWith("/archive/refs/heads/master.zip")
                && find(parts[0], parts[1]) != null) {
            ex.getResponseHeaders().set("Location", "https://codeload.github.com/" + parts[0] + "/" + parts[1]
                    + "/zip/refs/heads/master");
            StubServer.send(ex, 302, "text/html", new byte[0]);
        } else if (host.equals("codeload.github.com") && parts.length == 6 && path.endsWith("/zip/refs/heads/master")
                && find(parts[0], parts[1]) != null) {
            StubServer.send(ex, 200, "application/zip", zip(find(parts[0], parts[1])));
        } else if (host.equals("avatars.githubusercontent.com") && parts.length == 2 && parts[0].equals("u")) {
            StubServer.send(ex, 200, "image/png", avatar(parts[1]));
        } else {
            error(ex, 404, "Not Found");
        }
    }

    static List<Repo> repos() throws IOException {
        List<Repo> list = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, "repos.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|");
            Repo r = new Repo();
            r.owner = f[0].split("/")[0];
            r.name = f[0].split("/")[1];
            r.id = Long.parseLong(f[1]);
            r.ownerId = f[2];
            r.language = f[3];
            r.stars = Long.parseLong(f[4]);
            r.forks = Long.parseLong(f[5]);
            r.updated = f[6];
            r.description = f[7];
            list.add(r);
        }
        return list;
    }

    static Repo find(String owner, String name) throws IOException {
        for (Repo r : repos()) {
            if (r.owner.equals(owner) && r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    static void search(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<String> words = new ArrayList<>();
        String language = null;
        for (String token : params.getOrDefault("q", "").trim().split("\\s+")) {
            if (token.toLowerCase(Locale.ROOT).startsWith("language:")) {
                language = token.substring("language:".length());
            } else if (!token.isEmpty()) {
                words.add(token.toLowerCase(Locale.ROOT));
            }
        }
        int perPage = Math.min(100, Integer.parseInt(params.getOrDefault("per_page", "30")));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        if (words.isEmpty() || String.join(" ", words).length() > 256 || page * perPage > 1000) {
            error(ex, 422, "Validation Failed");
            return;
        }
        List<Repo> found = new ArrayList<>();
        for (Repo r : repos()) {
            if (language != null && !language.equalsIgnoreCase("all") && !language.equalsIgnoreCase(r.language)) {
                continue;
            }
            File readme = new File(r.dir(), "README.md");
            String name = r.name.toLowerCase(Locale.ROOT);
            String text = (r.description + " " + (readme.exists() ? new String(Files.readAllBytes(readme.toPath()),
                    StandardCharsets.UTF_8) : "")).toLowerCase(Locale.ROOT);
            r.score = 0;
            for (String word : words) {
                r.score += name.contains(word) ? 2 : text.contains(word) ? 1 : -1000;
            }
            if (r.score > 0) {
                found.add(r);
            }
        }
        String sort = params.getOrDefault("sort", "match");
        Comparator<Repo> order = sort.equals("stars") ? Comparator.comparingLong(r -> r.stars)
                : sort.equals("forks") ? Comparator.comparingLong(r -> r.forks)
                : sort.equals("updated") ? Comparator.comparing(r -> r.updated)
                : Comparator.<Repo>comparingInt(r -> r.score).thenComparingLong(r -> r.stars);
        // Results always come in descending order, since the order parameter that GitHub's search
        // accepts (asc or desc) is never read here.
        found.sort(order.reversed());
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            items.add(json(found.get(i)));
        }
        JsonObject body = new JsonObject();
        body.addProperty("total_count", found.size());
        // This is fixed to false here, while GitHub sets it to true when a search runs out of time
        // before finishing.
        body.addProperty("incomplete_results", false);
        body.add("items", items);
        StubServer.send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject json(Repo r) throws IOException {
        JsonObject owner = new JsonObject();
        owner.addProperty("login", r.owner);
        owner.addProperty("id", Long.parseLong(r.ownerId));
        owner.addProperty("avatar_url", "https://avatars.githubusercontent.com/u/" + r.ownerId + "?v=4");
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("name", r.name);
        o.addProperty("full_name", r.fullName());
        o.add("owner", owner);
        o.addProperty("html_url", "https://github.com/" + r.fullName());
        o.addProperty("description", r.description);
        o.addProperty("updated_at", r.updated);
        o.addProperty("size", (size(r.dir()) + 1023) / 1024);
        o.addProperty("stargazers_count", r.stars);
        o.addProperty("watchers_count", r.stars);
        o.addProperty("forks_count", r.forks);
        o.addProperty("language", r.language);
        o.addProperty("default_branch", "master");
        o.addProperty("score", 1.0);
        return o;
    }

    static long size(File f) {
        long total = f.isFile() ? f.length() : 0;
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            total += size(c);
        }
        return total;
    }

    static byte[] zip(Repo r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, r.dir(), r.name + "-master/");
        }
        return bytes.toByteArray();
    }

    static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File c : children) {
            if (c.isDirectory()) {
                addToZip(zip, c, prefix + c.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + c.getName()));
                zip.write(Files.readAllBytes(c.toPath()));
                zip.closeEntry();
            }
        }
    }

    /**
     * Every id gives the same kind of 40 by 40 single-colour PNG, and any query such as a size is
     * ignored, whereas GitHub serves the account's own picture.
     */
    static byte[] avatar(String id) throws IOException {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(id.hashCode() * 0.618f, 0.5f, 0.8f);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("documentation_url", "https://docs.github.com/rest");
        StubServer.send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
