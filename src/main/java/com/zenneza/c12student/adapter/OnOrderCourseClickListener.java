/*
 * Callbacks for a course row tap and an order tap, each given the position and Course.
 */
package com.zenneza.c12student.adapter;

import com.zenneza.c12student.data.Course;

public interface OnOrderCourseClickListener {
    abstract void onCourseItemClick (int pos, Course course);
    abstract void onOrderClick(int pos, Course course);
}
