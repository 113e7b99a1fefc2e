/*
 * querySMSRecord's answer: the SOS messages sent, as SmsRecordVo in sosSmsVos.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class QuerySMSRecordResponse extends BaseResponse {
    public List<SmsRecordVo> sosSmsVos;
}
