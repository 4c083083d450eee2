/*
 * Uploads one picture as the user's head image and returns the image URL from the reply. create
 * wraps the file path in a single FileInfo, marks it as an image and attaches the progress
 * listener. It then hands that list and the user-id parameter with code "6" to HttpFileOperation.
 * parseRespData reads the "pic" field of the first "result" element through
 * Common.decodeImageUrlWithJSON.
 */
package com.zenneza.c12student.http.operation.user;

import com.zenneza.c12student.http.FileInfo;
import com.zenneza.c12student.http.HttpFileOperation;
import com.zenneza.c12student.http.HttpOperation;
import com.zenneza.c12student.http.INameValuePair;
import com.zenneza.c12student.http.UploadProgressListener;
import com.zenneza.c12student.tools.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 6	上传用户头像，目前只支持单张图片
 */
public class UserHeaderImgOperation extends HttpFileOperation
{
	public static UserHeaderImgOperation create(int userId, String fullPicturePath, UploadProgressListener listener)
	{
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();

        FileInfo fileInfo = new FileInfo();

        fileInfo.mediaType = MEDIA_TYPE_IMAGE;

        // File.getName takes the last path segment, so "/data/pics/me.jpg" gives "me.jpg"; the
        // full path stays in filePath.
        fileInfo.fileName = new File(fullPicturePath).getName();
        fileInfo.filePath = fullPicturePath;
        // The listener is stored on this FileInfo, the only entry in the list.
        fileInfo.listener = listener;

        fileInfoList.add(fileInfo);
        
        UserHeaderImgOperation userHeaderOperation = new UserHeaderImgOperation("http://api.driving.example/Interface/InterFace/MainInterFace.php",
                                            HttpOperation.createParamList("6", userId + ""), fileInfoList);

        return userHeaderOperation;
	}

	protected UserHeaderImgOperation(String httpUrl, List<INameValuePair> list, List<FileInfo> fileList)
	{
		super(httpUrl, list, fileList);
	}

	@Override
	protected Object parseRespData(JSONObject jsonObj) throws JSONException
	{
		Object headImage = null;

		JSONArray jsonArray = jsonObj.getJSONArray("result");
        if (jsonArray != null && jsonArray.length() > 0)
        {
        	headImage = Common.decodeImageUrlWithJSON(jsonArray.getJSONObject(0), "pic");
        }

		// Stays null when the "result" array is empty.
		return headImage;
	}
}
