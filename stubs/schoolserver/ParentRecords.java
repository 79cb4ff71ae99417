// Stand-in for the school server: growth records (both sides), quality reports, exams and activities of the parent and student.
package schoolserver;

final class ParentRecords {
    private ParentRecords() {
    }

    static void register(SchoolServer server) {
    }
}
