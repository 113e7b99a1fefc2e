// Stand-in for ShareSDK's OnekeyShare (ShareSDK is not served by any registry here): Android's ACTION_SEND shares.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares a title, text, links and an image through Android's ACTION_SEND: straight to the chosen
 * platform's app when it is installed, else through the system chooser. The callback hears
 * onComplete once the share is handed on, onError when it can't be.
 */
public class OnekeyShare {
    private String platformName;
    private PlatformActionListener callback;
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;

    public void setPlatform(String platform) {
        platformName = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Single sign-on concerns authorizing, which a share through ACTION_SEND never needs. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** A local image file to share. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        Platform platform = platform(platformName);
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            StringBuilder body = new StringBuilder();
            for (String part : new String[]{text, url, TextUtils.equals(titleUrl, url) ? null : titleUrl}) {
                if (!TextUtils.isEmpty(part)) {
                    body.append(body.length() > 0 ? "\n" : "").append(part);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                send.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (body.length() > 0) {
                send.putExtra(Intent.EXTRA_TEXT, body.toString());
            }
            if (!TextUtils.isEmpty(imagePath)) {
                // other apps read the image through the app's FileProvider (a file uri would be refused)
                String authority = fileProviderAuthority(context);
                File image = new File(imagePath);
                Uri imageUri = authority != null ? FileProvider.getUriForFile(context, authority, image) : Uri.fromFile(image);
                send.setType("image/*").putExtra(Intent.EXTRA_STREAM, imageUri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                send.setType("text/plain");
            }
            Intent start;
            if (platform.getClientPackage() != null
                    && new Intent(send).setPackage(platform.getClientPackage()).resolveActivity(context.getPackageManager()) != null) {
                start = send.setPackage(platform.getClientPackage());
            } else {
                start = Intent.createChooser(send, TextUtils.isEmpty(title) ? platform.getName() : title);
            }
            if (!(context instanceof Activity)) {
                start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(start);
        } catch (ActivityNotFoundException | FileUriExposedException | PackageManager.NameNotFoundException
                | IllegalArgumentException | SecurityException e) {
            if (callback != null) {
                callback.onError(platform, Platform.ACTION_SHARE, e);
            }
            return;
        }
        if (callback != null) {
            callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<>());
        }
    }

    /** The authority of the FileProvider the app declares, or null when it declares none. */
    private static String fileProviderAuthority(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                if (FileProvider.class.getName().equals(provider.name)) {
                    return provider.authority;
                }
            }
        }
        return null;
    }

    private static Platform platform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        }
        return new Platform(name, null) {
        };
    }
}
