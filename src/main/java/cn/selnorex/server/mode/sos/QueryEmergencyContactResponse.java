/*
 * queryEmergencyContact's answer: the SOS contacts, each an EmergencyContactVo, in
 * sosUserEmergencyContactVos.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class QueryEmergencyContactResponse extends BaseResponse {
    public List<EmergencyContactVo> sosUserEmergencyContactVos;
}
