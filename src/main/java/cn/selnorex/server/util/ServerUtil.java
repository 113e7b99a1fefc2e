/*
 * Static helpers that check network status, copy a file, and map the system language to the number
 * the server uses. They read app-wide state through ServerAppContext or the default locale.
 */
package cn.selnorex.server.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public class ServerUtil {
    private static final String TAG = "ServerUtil";
    /*
   网络状态
    */
    public static boolean checkNetWork() {
        // Returns false, instead of failing, when no context has been set.
        Context context = ServerAppContext.INSTANCE.getContext();
        if(context == null)
            return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;

        //获取NetworkInfo对象
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        boolean status = false;
        //判断NetworkInfo对象是否为空
        if (networkInfo != null && networkInfo.isAvailable()  && networkInfo.isConnected())
            status = true;
        return status;
    }

    /**
     * Copies in 1024-byte chunks. The target is opened without append, so an existing file at
     * newPath is overwritten. A missing source or any exception is only logged or printed, so the
     * caller cannot tell success from failure.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                try (FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1024];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
                LogUtil.i(TAG,"193复制文件成功");
            }else {
                LogUtil.i(TAG,"193旧文件不存在");
            }
        }
        catch (Exception e) {
            System.out.println("193复制单个文件操作出错");
            e.printStackTrace();
        }

    }

    // 根据系统语言返回服务器使用的语言编号
    public static int returnLanguage() {
        LogUtil.i(TAG,"Locale.getDefault().getLanguage(): "+Locale.getDefault().getLanguage());
        // Example: language zh with country CN returns 200, zh with TW returns 208, en returns
        // 201, and an unlisted language such as ja also returns 201.
        switch (Locale.getDefault().getLanguage()) {
            case "en":
                return 201;
            case "zh":
                // The country is lowercased before the comparison, so "CN" and "cn" both match.
                if ("cn".equals(Locale.getDefault().getCountry().toLowerCase()))
                    return 200;
                else return 208;
            case "fr":
                return 202;
            case "de":
                return 203;
            default:
                return 201;
        }
    }
}
