// Stand-in for the school server: the teacher's activities, tests and exams, leave, evaluation, classroom analysis (both sides), repair and web pages.
package schoolserver;

final class TeacherRecords {
    private TeacherRecords() {
    }

    static void register(SchoolServer server) {
    }
}
