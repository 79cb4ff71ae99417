// Stand-in for the school server: the notices of both sides (home-school and intra-school), the class board, the dormitory and approvals.
package schoolserver;

final class Notices {
    private Notices() {
    }

    static void register(SchoolServer server) {
    }
}
