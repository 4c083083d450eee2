/*
 * Builds a paged teacher search whose parameter string depends on the filter in SearchTeacherData,
 * and decodes the reply into a list of Teacher objects. create chooses between two request
 * layouts: a keyword search sent with code "41", and a filtered search sent with code "29" that
 * may read the logged-in user's UserInfo. parseRespData fills the list and sets mHasMore, so the
 * caller can tell whether to request the next page.
 */
package com.zenneza.c12student.http.operation.teacher;

import android.text.TextUtils;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.tools.YLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 29	教练信息搜索
 */
public class TeacherSearchOperation extends HttpOperation
{
    /**
     * Filter values passed to create; type selects which of the other fields are read.
     */
    public static class SearchTeacherData
    {
        public int type;
        public int star;
        /**
         * x and y are read only for the GPS type, and then they must be numeric strings: new
         * BigDecimal throws NumberFormatException on other text and NullPointerException on null.
         */
        public String x;
        public String y;

        public int keyType;//旧教练搜索,搜索操作类型，1：驾校|2：教练
        public String key;//旧教练搜索，搜索关键字


        /**
         * Resets the filter fields; keyType and key keep their values.
         */
        public void clear()
        {
            this.type = 0;
            this.star = 0;
            this.x = null;
            this.y = null;
        }
    }

    public static TeacherSearchOperation create(int searchType, SearchTeacherData data, String jxid, int pageIndex)
    {
        StringBuilder builder = new StringBuilder();

        TeacherSearchOperation operation = null;
        // The keyword layout is keyType||key||pageIndex. keyType 2, key "abc" and page 1 give
        // "2||abc||1"; an empty key gives "2||||1", so the field positions stay fixed.
        if(data != null && data.type == ConstValue.TEACHER_SEARCH_TYPE_KEY)
        {//旧教练搜索
            builder.append(data.keyType);
            builder.append("||");
            if(!TextUtils.isEmpty(data.key))
            {
                builder.append(data.key);
            }

        	builder.append("||").append(pageIndex);//页码
            YLog.d(null, "TeacherSearchOperation:" + builder.toString());

            operation = new TeacherSearchOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                    createParamList("41", builder.toString()));
        }
        else 
        {UserInfo userInfo = DriveApplication.getApplication().getUserInfo();
            if(searchType == 1)
            {//限定在用户所在驾校内搜索
                builder.append(userInfo.orgid);
            }
            // Any searchType other than 1 leaves the first field empty. With no filter, no jxid
            // and page 2, the string is "||0||||2".
            builder.append("||");//驾校id

            if(data != null)
            {
                // Inside this field a single "|" separates the type from its arguments. For the
                // star type with star 4, the type value is followed by "|4" between the "||"
                // separators.
                builder.append(data.type);//搜索条件：0：无|1：星级|2：我的教练|3:门店位置

                if(data.type == ConstValue.TEACHER_SEARCH_TYPE_STAR)
                {
                    builder.append("|").append(data.star);
                }
                else if(data.type == ConstValue.TEACHER_SEARCH_TYPE_FAVORITE)
                {
                    builder.append("|").append(userInfo.id);
                }
                else if(data.type == ConstValue.TEACHER_SEARCH_TYPE_GPS)
                {
                    // The coordinates are parsed into BigDecimal and their toString text is what
                    // gets sent.
                    BigDecimal x = new BigDecimal(data.x);
                    BigDecimal y = new BigDecimal(data.y);
                    builder.append("|").append(x.toString()).append("|").append(y.toString());
                }
            }
            else 
            {
                builder.append("0");//默认无搜索条件
            }
            builder.append("||");
            if(!TextUtils.isEmpty(jxid))
            {
                builder.append(jxid);
            }

            builder.append("||").append(pageIndex);//页码
            YLog.d(null, "TeacherSearchOperation:" + builder.toString());

            operation = new TeacherSearchOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                    createParamList("29", builder.toString()));
		}


        return operation;
    }

    protected TeacherSearchOperation(String httpUrl, List<INameValuePair> list)
    {
        super(httpUrl, list);
    }

    @Override
    protected Object parseRespData(JSONObject jsonObj) throws JSONException
    {
        ArrayList<Teacher> teacherlist = new ArrayList<Teacher>();

        // getJSONArray throws JSONException when "result" is missing, and the exception propagates
        // out of parseRespData.
        JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null)
		{
			// A page with at least ConstValue.PAGE_SIZE entries sets mHasMore to true. A shorter
			// or empty page sets it to false.
			this.mHasMore = jsonArray.length() >= ConstValue.PAGE_SIZE;

			for (int i = 0; i < jsonArray.length(); ++i)
			{
				final JSONObject jsonObject = jsonArray.getJSONObject(i);

				// Elements are decoded and added in the order the server returns them.
				final Teacher teacher = Teacher.decodeWithJSON(jsonObject);

				teacherlist.add(teacher);
			}
		}

        return teacherlist;
    }


}
