package com.elretra.manager;

import schoolserver.SchoolServer;

/** The school server stand-in, started once in this JVM on the port the app's settings name. */
final class Servers {
    private static SchoolServer school;

    static synchronized SchoolServer school() {
        if (school == null) {
            school = SchoolServer.start(18080);
        }
        return school;
    }

    private Servers() {
    }
}
