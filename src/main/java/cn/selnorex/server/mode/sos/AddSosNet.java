package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseResponse;

/** The id the server gave a new emergency contact or SMS template. */
public class AddSosNet extends BaseResponse {
    public int id;
}
