/*
 * Holds a day label and a second label, both set directly by callers.
 */
package com.zenneza.c12student.data;

public class DateItem {

    public DateItem() {
    }

    public String day;
    public String subDay;
}
