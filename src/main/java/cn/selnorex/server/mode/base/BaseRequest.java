package cn.selnorex.server.mode.base;

/**
 * Base of every request body. seq numbers the request; the server echoes it in BaseResponse.seq.
 */
public class BaseRequest {
    private static int sNextSeq = 1;

    public String seq;

    public BaseRequest() {
        synchronized (BaseRequest.class) {
            seq = String.valueOf(sNextSeq++);
        }
    }
}
