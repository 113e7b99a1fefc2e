package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseResponse;

/** Where the server keeps the uploaded head photo, relative to the host. */
public class UploadImageNet extends BaseResponse {
    public String iconUrl;
}
