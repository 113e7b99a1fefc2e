package cn.selnorex.server.mode.base;

import java.util.Map;

/**
 * Base of every server answer: code 0 is success, any other code names the error
 * (see cn.selnorex.server.ServerVal for the ones the app tells apart).
 */
public class BaseResponse {
    public String seq;
    public int code;
    public String msg;
    public Map<String, Object> resMap;

    @Override
    public String toString() {
        return "BaseResponse{seq='" + seq + "', code=" + code + ", msg='" + msg + "', resMap=" + resMap + '}';
    }
}
