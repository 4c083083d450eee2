/*
 * Callbacks for a course row tap and an onTelClick tap, each given the position and Course.
 */
package com.zenneza.c12student.adapter;

import com.zenneza.c12student.data.Course;

public interface OnCourseItemClickListener {
    abstract void onCourseItemClick (int pos, Course course);
    abstract void onTelClick(int pos, Course course);
}
