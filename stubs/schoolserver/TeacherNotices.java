// Stand-in for the school server: the teacher's notices, class board, dormitory and approvals.
package schoolserver;

final class TeacherNotices {
    private TeacherNotices() {
    }

    static void register(SchoolServer server) {
    }
}
