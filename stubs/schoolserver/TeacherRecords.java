// Stand-in for the school server: the teacher's activities, tests and exams, leave, evaluation, growth records, classroom analysis and repair.
package schoolserver;

final class TeacherRecords {
    private TeacherRecords() {
    }

    static void register(SchoolServer server) {
    }
}
