/*
 * Three int counters (rank, total_num, total_time) read through getters; each is 0 when never set.
 */
package com.elretra.manager.teachermodule.response;

public class KetangFenxiTongjiModel {
    private int rank;
    private int total_num;
    private int total_time;

    public int getRank() { return rank; }
    public int getTotal_num() { return total_num; }
    public int getTotal_time() { return total_time; }
}
