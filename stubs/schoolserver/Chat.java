// Stand-in for the school server: the chat of teachers and parents (WebSocket relay, history, contacts) and the address books.
package schoolserver;

final class Chat {
    private Chat() {
    }

    static void register(SchoolServer server) {
    }
}
