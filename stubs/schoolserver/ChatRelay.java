// Stand-in for the school server: the chat server's WebSocket relay between signed-in teachers and parents.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * The app's chat protocol over a WebSocket (Java-WebSocket) on a port of its own:
 * <ul>
 * <li>"1" (heartbeat) is echoed as "1".</li>
 * <li>{"cmd":"login","token","uid",...}: the school token must be a live one of that user; answers
 * {"cmd":"login","client_id"}, else {"cmd":"error","code":403}.</li>
 * <li>{"cmd":"message","recid","rectype","is_group","type","data","msgid","voice_length"}: kept in records
 * "chat_messages" (what message/gethistory.json serves), answered {"cmd":"sendStatus","msgid","status":1} and
 * passed on as {"cmd":"fromMsg","sendtype","sendid","sid","tid","ptype","type","data","is_group","msgid",
 * "voice_length"}; a group send's recid lists its recipients comma-joined. A teacher writes to a teacher
 * (rectype 1, is_group 0) or to the parents of a student (recid = the student); a parent writes to a teacher
 * (recid) for the own child, and the child's other parents get it too. A teacher who is not connected gets
 * it from im/message/getofflineinfo.json.</li>
 * <li>A message on a connection whose school token is no longer live answers {"cmd":"error","code":403}.</li>
 * </ul>
 */
final class ChatRelay extends WebSocketServer {
    /** What the relay knows of one connection after its login. */
    private static final class Client {
        String token;
        Store.Session session;
    }

    private final SchoolServer server;
    private final CountDownLatch started = new CountDownLatch(1);

    private ChatRelay(SchoolServer server) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.server = server;
        setDaemon(true);
        setReuseAddr(true);
    }

    /** Starts on a free port of 127.0.0.1 and returns once it listens. */
    static ChatRelay start(SchoolServer server) {
        ChatRelay relay = new ChatRelay(server);
        relay.start();
        try {
            if (!relay.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("chat relay did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return relay;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        if ("1".equals(text)) {
            conn.send("1");
            return;
        }
        JsonObject frame;
        try {
            frame = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        synchronized (server) {
            String cmd = str(frame, "cmd");
            if ("login".equals(cmd)) {
                login(conn, frame);
            } else if ("message".equals(cmd)) {
                Client client = conn.getAttachment();
                if (client == null || server.store().schoolTokens.get(client.token) != client.session) {
                    conn.send(error(403, "登录已失效，请重新登录"));
                } else {
                    relay(conn, client, frame);
                }
            }
        }
    }

    private void login(WebSocket conn, JsonObject frame) {
        Store.Session session = server.store().schoolTokens.get(str(frame, "token"));
        if (session == null || !str(frame, "uid").equals(String.valueOf(num(session.person, "user_id")))) {
            conn.send(error(403, "登录已失效，请重新登录"));
            return;
        }
        Client client = new Client();
        client.token = str(frame, "token");
        client.session = session;
        conn.setAttachment(client);
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "login");
        reply.addProperty("status", 1);
        reply.addProperty("client_id", UUID.randomUUID().toString().replace("-", ""));
        conn.send(reply.toString());
    }

    /** A group send names its recipients comma-joined ("4001,4002"): each of them gets the message. */
    private void relay(WebSocket conn, Client client, JsonObject frame) {
        for (String recid : str(frame, "recid").split(",")) {
            relay(conn, client, frame, Integer.parseInt(recid.trim()));
        }
        JsonObject status = new JsonObject();
        status.addProperty("cmd", "sendStatus");
        status.addProperty("msgid", str(frame, "msgid"));
        status.addProperty("status", 1);
        conn.send(status.toString());
    }

    private void relay(WebSocket conn, Client client, JsonObject frame, int recid) {
        Store.Session s = client.session;
        int senderId = num(s.person, "user_id");
        boolean fromTeacher = num(s.person, "user_type") == 1;
        JsonObject record = new JsonObject();
        record.addProperty("msgid", str(frame, "msgid"));
        record.addProperty("sendtype", fromTeacher ? 1 : 2);
        record.addProperty("sendid", senderId);
        record.addProperty("type", str(frame, "type"));
        record.addProperty("data", str(frame, "data"));
        record.addProperty("voice_length", str(frame, "voice_length"));
        record.addProperty("created", String.valueOf(System.currentTimeMillis()));
        List<WebSocket> recipients = new ArrayList<>();
        JsonArray pending = new JsonArray();
        if (fromTeacher && num(frame, "rectype") == 1) {
            // one teacher to another
            record.addProperty("is_group", 0);
            record.addProperty("recid", recid);
            record.addProperty("tid", senderId);
            record.addProperty("sid", 0);
            record.addProperty("ptype", 0);
            addTeacher(recipients, pending, recid, conn);
        } else if (fromTeacher) {
            // a teacher to the parents of the student recid
            record.addProperty("is_group", 1);
            record.addProperty("recid", recid);
            record.addProperty("tid", senderId);
            record.addProperty("sid", recid);
            record.addProperty("ptype", 0);
            addParents(recipients, recid, conn);
        } else {
            // a parent to the teacher recid, for the own child; the child's other parents see it too
            int child = num(s.child, "user_id");
            record.addProperty("is_group", 1);
            record.addProperty("recid", recid);
            record.addProperty("tid", recid);
            record.addProperty("sid", child);
            record.addProperty("ptype", num(s.relation, "identity"));
            addTeacher(recipients, pending, recid, conn);
            addParents(recipients, child, conn);
        }
        record.add("pending", pending);
        server.store().records("chat_messages").add(record);

        JsonObject out = new JsonObject();
        out.addProperty("cmd", "fromMsg");
        for (String field : new String[]{"sendtype", "sendid", "sid", "tid", "ptype", "type", "data", "is_group", "msgid", "voice_length", "created"}) {
            out.add(field, record.get(field));
        }
        for (WebSocket to : recipients) {
            to.send(out.toString());
        }
    }

    /** The live connections of the teacher; none: the message waits for the offline fetch. */
    private void addTeacher(List<WebSocket> recipients, JsonArray pending, int teacherId, WebSocket sender) {
        int before = recipients.size();
        for (WebSocket c : live()) {
            Client client = c.getAttachment();
            if (c != sender && num(client.session.person, "user_id") == teacherId && num(client.session.person, "user_type") == 1) {
                recipients.add(c);
            }
        }
        if (recipients.size() == before) {
            pending.add(teacherId);
        }
    }

    private void addParents(List<WebSocket> recipients, int studentId, WebSocket sender) {
        for (WebSocket c : live()) {
            Client client = c.getAttachment();
            if (c != sender && client.session.child != null && num(client.session.child, "user_id") == studentId) {
                recipients.add(c);
            }
        }
    }

    /** The signed-in connections whose school token is still live (a reset store forgets older ones). */
    private List<WebSocket> live() {
        List<WebSocket> list = new ArrayList<>();
        for (WebSocket c : getConnections()) {
            Client client = c.getAttachment();
            if (client != null && c.isOpen() && server.store().schoolTokens.get(client.token) == client.session) {
                list.add(c);
            }
        }
        return list;
    }

    private static String error(int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("cmd", "error");
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        return error.toString();
    }

    /** For the history: a record as the app's history item (msgid, data, created, sendid, voice_length, ptype, type). */
    static JsonObject historyItem(JsonElement e) {
        JsonObject r = e.getAsJsonObject();
        JsonObject item = new JsonObject();
        for (String field : new String[]{"msgid", "data", "created", "sendid", "voice_length", "ptype", "type"}) {
            item.add(field, r.get(field));
        }
        return item;
    }
}
