// Stand-in for the school server: the parent's and student's shell: timetable, letters, profile and children, leave, class card, temperature.
package schoolserver;

final class ParentShell {
    private ParentShell() {
    }

    static void register(SchoolServer server) {
    }
}
