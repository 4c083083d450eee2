/*
 * Holds one time that can be chosen in a search: hour and minute, date, lesson id and whether it
 * is enabled, all set once by the constructor.
 */
package com.zenneza.c12student.data;

public class SearchTime {
    public String hhmm;//时分
    public String yyMMdd;//年月日
    public int id;//课程id
    public boolean enable;//当前时间课程是否可用

    public SearchTime(String hhmm, String yyMMdd,int id,boolean enable) {
        this.hhmm = hhmm;
        this.yyMMdd = yyMMdd;
        this.id = id;
        this.enable =enable;
    }
}
