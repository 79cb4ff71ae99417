// Stand-in for the school server: its in-memory store, seeded from seed.json, with the tokens it has issued.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The seed's JSON tree, changed in place: "school", the lists "grades", "classes", "courses",
 * "people" (school users by user_id), "accounts" (cloud accounts by kid with their relations) and
 * "records" (one list per feature). Callers hold the server's lock while they use it.
 */
public class Store {
    /** A signed-in identity: the account, the chosen relation and its person (and child for a parent). */
    public static final class Session {
        public JsonObject account;
        public JsonObject relation;
        public JsonObject person;
        public JsonObject child;
        public int type;
    }

    public final JsonObject data;
    /** cloud user token → account */
    public final Map<String, JsonObject> userTokens = new HashMap<>();
    /** school token (also the student token) → session */
    public final Map<String, Session> schoolTokens = new HashMap<>();
    /** mobile → last verification code sent */
    public final Map<String, String> codes = new HashMap<>();

    Store(JsonObject seed) {
        this.data = seed;
    }

    /**
     * The seed: system property schoolserver.seed or stubs/schoolserver/seed.json below the working directory,
     * with the "records" of each seed-*.json beside it (one file per feature area) added to its own.
     */
    static Store fromSeed() {
        File seed = seed();
        JsonObject data = read(seed);
        File[] areas = seed.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        Arrays.sort(areas);
        for (File area : areas) {
            for (Map.Entry<String, JsonElement> e : read(area).getAsJsonObject("records").entrySet()) {
                data.getAsJsonObject("records").add(e.getKey(), e.getValue());
            }
        }
        return new Store(data);
    }

    /** The seed file; the files its records name under files/ are in the folder files beside it. */
    static File seed() {
        return new File(System.getProperty("schoolserver.seed", "stubs/schoolserver/seed.json"));
    }

    private static JsonObject read(File file) {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("school server seed not found (run in /work/main or set -Dschoolserver.seed)", e);
        }
    }

    public JsonObject school() {
        return data.getAsJsonObject("school");
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The records of one feature, created empty on first use. */
    public JsonArray records(String feature) {
        JsonObject records = data.getAsJsonObject("records");
        if (!records.has(feature)) {
            records.add(feature, new JsonArray());
        }
        return records.getAsJsonArray(feature);
    }

    /** The first object of a list whose field equals the value (compared as text), or null. */
    public JsonObject find(JsonArray list, String field, Object value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** A new id for a record list: one more than the largest "id" in it. */
    public int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) {
                max = Math.max(max, o.get("id").getAsInt());
            }
        }
        return max + 1;
    }

    public JsonObject person(int userId) {
        return find(list("people"), "user_id", userId);
    }

    /** The cloud account signing in with this user name or mobile, or null. */
    public JsonObject account(String login) {
        JsonObject a = find(list("accounts"), "username", login);
        return a != null ? a : find(list("accounts"), "mobile", login);
    }

    /** The kid of the account that holds this school user as its own (non-parent) relation, or "". */
    public String kidOf(int userId) {
        for (JsonElement e : list("accounts")) {
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("relations")) {
                JsonObject rel = r.getAsJsonObject();
                if (rel.get("user_id").getAsInt() == userId && !rel.has("child_user_id")) {
                    return e.getAsJsonObject().get("kid").getAsString();
                }
            }
        }
        return "";
    }

    public static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    public static int num(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }
}
