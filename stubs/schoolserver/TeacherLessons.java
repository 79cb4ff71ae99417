// Stand-in for the school server: the teacher's exercises, micro-lessons, guided study and exam marking.
package schoolserver;

final class TeacherLessons {
    private TeacherLessons() {
    }

    static void register(SchoolServer server) {
    }
}
