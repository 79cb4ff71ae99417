// Stand-in for the school server: the shapes that most features share, over one record list of its store.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;

/**
 * List, detail, add, edit and delete of one record kind ("records" of the seed, by feature name). A record
 * is found by its "id"; a list is filtered by the params it names (a param that is not sent filters nothing)
 * and paged by "page" (from 1) and "page_size" or "pagesize" when they are sent.
 */
final class Records {
    private Records() {
    }

    /** The records of a feature whose named fields equal the params of the same name that were sent, as copies. */
    static JsonArray matching(SchoolServer server, String feature, SchoolServer.Request r, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.store().records(feature)) {
            boolean match = true;
            for (String field : fields) {
                String wanted = r.param(field);
                match &= wanted.isEmpty() || wanted.equals(Store.str(e.getAsJsonObject(), field));
            }
            if (match) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    /** One page of a list, by "page" (from 1) and "page_size" or "pagesize"; all of it when no size is sent. */
    static JsonArray page(JsonArray list, SchoolServer.Request r) {
        int size = r.intParam(r.params.containsKey("pagesize") ? "pagesize" : "page_size");
        if (size <= 0) {
            return list;
        }
        JsonArray out = new JsonArray();
        for (int i = (Math.max(r.intParam("page"), 1) - 1) * size; i < list.size() && out.size() < size; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** {"list": [...], "total": n} of the matching records, or 204 when there are none. */
    static SchoolServer.Handler list(SchoolServer server, String feature, String... filters) {
        return r -> {
            JsonArray all = matching(server, feature, r, filters);
            JsonArray page = page(all, r);
            if (page.size() == 0) {
                return noData("暂无数据");
            }
            JsonObject data = new JsonObject();
            data.add("list", page);
            data.addProperty("total", all.size());
            return ok(data);
        };
    }

    /** {"list": [...]}, or 204 with the given message when the list is empty. */
    static SchoolServer.Reply listOr(JsonArray list, String none) {
        if (list.size() == 0) {
            return noData(none);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** The record whose id is the param idParam, or 400. */
    static SchoolServer.Handler detail(SchoolServer server, String feature, String idParam) {
        return r -> {
            JsonObject record = server.store().find(server.store().records(feature), "id", r.param(idParam));
            return record == null ? fail(400, "数据不存在") : ok(record.deepCopy());
        };
    }

    /** A new record from every param sent, with a new id, the sender and the time; answers it. */
    static JsonObject add(SchoolServer server, String feature, SchoolServer.Request r) {
        JsonArray list = server.store().records(feature);
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            record.addProperty(p.getKey(), p.getValue());
        }
        record.addProperty("id", server.store().nextId(list));
        if (r.session != null) {
            record.addProperty("user_id", Store.num(r.session.person, "user_id"));
            record.addProperty("user_name", Store.str(r.session.person, "name"));
        }
        record.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        list.add(record);
        return record;
    }

    static SchoolServer.Handler add(SchoolServer server, String feature) {
        return r -> ok(add(server, feature, r).deepCopy());
    }

    /** Sets every param sent on the record whose id is the param idParam, or 400. */
    static SchoolServer.Handler edit(SchoolServer server, String feature, String idParam) {
        return r -> {
            JsonObject record = server.store().find(server.store().records(feature), "id", r.param(idParam));
            if (record == null) {
                return fail(400, "数据不存在");
            }
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!p.getKey().equals(idParam)) {
                    record.addProperty(p.getKey(), p.getValue());
                }
            }
            return ok(record.deepCopy());
        };
    }

    /** Removes the records whose ids are in the param idParam (one id, or several joined by commas), or 400. */
    static SchoolServer.Handler delete(SchoolServer server, String feature, String idParam) {
        return r -> {
            JsonArray list = server.store().records(feature);
            int before = list.size();
            for (String id : r.param(idParam).split(",")) {
                JsonObject record = server.store().find(list, "id", id.trim());
                if (record != null) {
                    list.remove(record);
                }
            }
            return list.size() < before ? ok(new JsonObject()) : fail(400, "数据不存在");
        };
    }
}
