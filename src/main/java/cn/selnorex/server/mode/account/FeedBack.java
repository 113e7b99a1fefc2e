package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback request. customerId is always 1 and answerType always 0, because the constructor never
 * sets either one.
 */
public class FeedBack extends BaseRequest {
    class IconInfo {
        IconInfo(String iconBASE64) {
            this.iconBASE64 = iconBASE64;
        }
        String iconBASE64;
        /**
         * Every image is sent with the suffix "jpg", whatever its actual format.
         */
        String iconSuffix = "jpg";
    }

    /**
     * customerId 	String 	是 									客户ID，一般都是1
     opinion 		String 	是 									反馈意见
     answerType  	int 	是										: 0问答模式  非0评论
     userInfoId  	int 		是									 用户ID
     feedCode  		String 	否	【默认为""】	 反馈代码，用于识别反馈的设备或者应用等
     logName 		String	否		日志名字reqId    日志ID，用于与日志文件关联，用于取日志文件用，如果反馈的内容有附件的话，此字段必填
     email 			String 	否									 客户邮箱
     userFeedBack 	String 	否									 增加反馈结果
     upLoadIconVoList 	List<IconInfo>	否									 图片列表（BASE64）
     * */
    int customerId = 1;//默认客户ID
    int userInfoId;
    String opiNion;
    String feedCode;
    String logName;
    String email;
    String userFeedBack;
    int answerType = 0;
    List<IconInfo> upLoadIconVoList;
    public FeedBack(int userInfoId,String opiNion,String feedCode,String logName,String email,
                    String userFeedBack,String[] iconArrays) {
        this.userInfoId = userInfoId;
        this.opiNion = opiNion;
        this.feedCode = feedCode;
        this.logName = logName;
        this.email = email;
        this.userFeedBack = userFeedBack;
        // A null or empty array leaves upLoadIconVoList null rather than an empty list, so "no
        // images" is always represented as null.
        if (iconArrays != null && iconArrays.length > 0) {
            upLoadIconVoList = new ArrayList<>();
            for (String iconBASE64 : iconArrays) {
                upLoadIconVoList.add(new IconInfo(iconBASE64));
            }
        }else {
            upLoadIconVoList = null;
        }
    }
}
