// Stand-in for the school server: the parent's and student's notices, growth, reports, classroom analysis, exams and activities.
package schoolserver;

final class ParentNotices {
    private ParentNotices() {
    }

    static void register(SchoolServer server) {
    }
}
