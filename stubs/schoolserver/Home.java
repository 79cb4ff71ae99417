// Stand-in for the school server: the home grids of the three roles (banner, apps, notice rows) and their unread counts.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/** Rows of records home_ads, home_apps and home_notices name the roles that see them: t teacher, p parent, s student. */
final class Home {
    private Home() {
    }

    static void register(SchoolServer server) {
        server.route("3in1/public/home_ad", SchoolServer.Auth.SCHOOL, r -> ok(wrap("list", rows(server, "home_ads", r))));
        server.route("3in1/public/home_notice", SchoolServer.Auth.SCHOOL, r -> ok(wrap("list", rows(server, "home_notices", r))));
        server.route("3in1/public/home_app_new", SchoolServer.Auth.SCHOOL, r -> {
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : rows(server, "home_apps", r)) {
                JsonObject app = e.getAsJsonObject();
                groups.computeIfAbsent(str(app, "group"), g -> new JsonArray()).add(app);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("name", g.getKey());
                group.add("app", g.getValue());
                list.add(group);
            }
            return ok(wrap("group", list));
        });
        // pm/set_all_model (function_id): the caller's role has read everything of that function.
        server.route("pm/set_all_model", SchoolServer.Auth.SCHOOL, r -> {
            for (String feature : new String[]{"home_apps", "home_notices"}) {
                for (JsonElement e : server.store().records(feature)) {
                    JsonObject row = e.getAsJsonObject();
                    if (str(row, "roles").contains(role(r)) && str(row, "function_id").equals(r.param("function_id"))) {
                        row.addProperty("unread", 0);
                    }
                }
            }
            return ok(new JsonObject());
        });
    }

    /** t, p or s: the role of the caller's school identity. */
    static String role(SchoolServer.Request r) {
        int type = num(r.session.person, "user_type");
        return type == 1 ? "t" : type == 2 ? "p" : "s";
    }

    /** The rows of the caller's role. */
    private static JsonArray rows(SchoolServer server, String feature, SchoolServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.store().records(feature)) {
            if (str(e.getAsJsonObject(), "roles").contains(role(r))) {
                out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    private static JsonObject wrap(String name, JsonArray list) {
        JsonObject data = new JsonObject();
        data.add(name, list);
        return data;
    }
}
