/*
 * A list of temperature readings that can only be read, each with an id and the time and value as
 * strings.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Measured body temperatures of the child. */
public class TemperatureModel {
    private List<Info> list;

    public List<Info> getList() { return list; }

    public static class Info {
        private int id;
        private String time;
        /**
         * Kept as text, so numeric checks need parsing and must handle null.
         */
        private String temperature;

        public int getId() { return id; }
        public String getTime() { return time; }
        public String getTemperature() { return temperature; }
    }
}
