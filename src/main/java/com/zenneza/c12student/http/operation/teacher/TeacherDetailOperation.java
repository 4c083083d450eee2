/*
 * Fetches one teacher's details by id. create turns the id into a decimal string and sends it with
 * code "31". parseRespData decodes the first element of "result" into a Teacher through
 * Teacher.decodeWithJSON.
 */
package com.zenneza.c12student.http.operation.teacher;

import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 31	教练信息详情
 */
public class TeacherDetailOperation extends HttpOperation
{
    public static TeacherDetailOperation create(int teacherId)
    {
        StringBuilder builder = new StringBuilder();
        // Appending the int writes its decimal form, so 42 becomes "42"; no separator is needed
        // because the id is the only field.
        builder.append(teacherId);

        TeacherDetailOperation operation = new TeacherDetailOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                                createParamList("31", builder.toString()));

        return operation;
    }

    protected TeacherDetailOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        Object object = null;

        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null && jsonArray.length() > 0)
        {
            object = Teacher.decodeWithJSON(jsonArray.getJSONObject(0));
        }

        // Stays null when the "result" array is empty.
        return object;
    }

}
