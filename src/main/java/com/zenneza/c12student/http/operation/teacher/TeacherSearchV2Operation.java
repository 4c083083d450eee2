/*
 * Runs a paged keyword teacher search and returns the matching teachers as a list. create sends
 * searchType||key||pageIndex with code "41", the same layout as the keyword branch of
 * TeacherSearchOperation. parseRespData decodes each "result" element with Teacher.decodeWithJSON
 * and updates mHasMore.
 */
package com.zenneza.c12student.http.operation.teacher;

import android.text.TextUtils;

import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.tools.YLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSearchV2Operation extends HttpOperation
{

    public static TeacherSearchV2Operation create(int searchType, String key, int pageIndex)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(searchType);
        builder.append("||");

        // A null or empty key leaves the middle field blank, so searchType 1, no key and page 3
        // give "1||||3".
        if(!TextUtils.isEmpty(key))
        {
            builder.append(key);
        }
    	builder.append("||").append(pageIndex);//页码
        
        YLog.d(null, "TeacherSearchV2Operation:" + builder.toString());
        TeacherSearchV2Operation operation = new TeacherSearchV2Operation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                        createParamList("41", builder.toString()));

        return operation;
    }

    protected TeacherSearchV2Operation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        ArrayList<Teacher> teacherlist = new ArrayList<Teacher>();

        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null)
		{
			// mHasMore is true only when the page holds at least ConstValue.PAGE_SIZE entries; an
			// empty array sets it to false.
			this.mHasMore = jsonArray.length() >= ConstValue.PAGE_SIZE;

			for (int i = 0; i < jsonArray.length(); ++i)
			{
				final JSONObject jsonObject = jsonArray.getJSONObject(i);

				final Teacher teacher = Teacher.decodeWithJSON(jsonObject);

				teacherlist.add(teacher);
			}
		}

        return teacherlist;
    }


}
