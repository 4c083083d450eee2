/*
 * Holds a failed request's HTTP status, server code and message, and substitutes a default message
 * whenever none is given.
 */
package com.zenneza.c12student.http;

public class ErrorMsg {

    /**
     * Http协议错误码
     */
    public int httpCode;
    /**
     * server返回错误码
     */
    public String code;

    /**
     * 错误信息
     */
    public String msg;

    public ErrorMsg() {
        code = "";
        msg = "未知错误";
    }

    public ErrorMsg(String code,String msg){

        this.code = code;

        if(msg == null){
            this.msg = "未知错误";
        }else{
            this.msg = msg;
        }

    }
}
