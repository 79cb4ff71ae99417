// Stand-in for the school server: the parent's and student's exercises, micro-lessons, wrong-question book, guided study, evaluation and web pages.
package schoolserver;

final class ParentStudy {
    private ParentStudy() {
    }

    static void register(SchoolServer server) {
    }
}
