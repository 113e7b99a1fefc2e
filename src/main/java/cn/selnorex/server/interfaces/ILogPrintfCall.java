package cn.selnorex.server.interfaces;

/** Where the server module's LogUtil prints its lines. */
public interface ILogPrintfCall {
    void iPrintf(String tag, String msg);

    void wPrintf(String tag, String msg);

    void ePrintf(String tag, String msg);

    void vPrintf(String tag, String msg);
}
