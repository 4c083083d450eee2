/*
 * Holds one day of a teacher's course schedule, keyed by a YYYY-mm-dd date string, with its
 * display form, weekday label and the courses collected for that day through addCourse.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import java.util.ArrayList;

public class TeacherCourseTime {
    public String date = null;// YYYY-mm-dd
    public String displayDate = null;
    public String week = null;
    public ArrayList<Course> courseTimeList = null;

    public TeacherCourseTime(String date) {
        this.date = date;
        this.displayDate = Common.getZHDate(date);
        // The week stays null when the date does not split into three parts or a part is not a
        // number, since the exception is only printed.
        try {
            String [] ds = date.split("-");
            if(ds.length == 3)
                this.week = Common.getWeek(Integer.valueOf(ds[0]), Integer.valueOf(ds[1]), Integer.valueOf(ds[2]));
        }catch (Exception e){
            e.printStackTrace();
        }
        this.courseTimeList = new ArrayList<>();
    }

    public void addCourse(Course course) {
        this.courseTimeList .add(course);
    }
}
