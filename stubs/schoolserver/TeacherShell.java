// Stand-in for the school server: the teacher's shell: message feed, student files, timetable, profile and account, push and update.
package schoolserver;

final class TeacherShell {
    private TeacherShell() {
    }

    static void register(SchoolServer server) {
    }
}
