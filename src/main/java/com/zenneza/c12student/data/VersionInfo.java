/*
 * Holds an app version record (description, version code and name, download link) decoded field by
 * field from a server JSON object through the Common helpers.
 */
package com.zenneza.c12student.data;

import com.zenneza.c12student.tools.Common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo implements Serializable {
    public String description;
    public int versionCode;
    public String versionName;
    public String downUrl;

    /**
     * Only the four listed keys are read.
     */
    public static VersionInfo decodeWithJSON(JSONObject json) throws JSONException{
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.description = Common.decodeJSONString(json,"description");
        versionInfo.versionCode = Common.decodeJSONInt(json, "versionCode");
        versionInfo.versionName = Common.decodeJSONString(json,"versionName");
        versionInfo.downUrl = Common.decodeJSONString(json,"downUrl");
        return versionInfo;
    }
}
