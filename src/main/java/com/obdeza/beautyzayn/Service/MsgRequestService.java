package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.obdeza.beautyzayn.Dto.MsgRequestDto;
import com.obdeza.beautyzayn.Dto.ResponseIdDto;
import com.obdeza.beautyzayn.Share.AppConfig;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the api/MsgRequest/ endpoints: the messages of a booking request. Sending waits for
 * the server's answer, since the caller needs the new message's id.
 */
public class MsgRequestService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/MsgRequest/";

    public List<MsgRequestDto> getMsgRequestByIdRequestSalon(String idRequestSalon) throws Exception {
        Type type = new TypeToken<List<MsgRequestDto>>() {
        }.getType();
        return (List<MsgRequestDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdRequestSalon" + "/" + idRequestSalon), type, null);
    }

    /**
     * @param isRecipientOwner 1 when the message goes to the salon's owner
     * @param msg
     * @return the id of the new message
     * @throws Exception
     */
    public String SendMsgRequest(int isRecipientOwner, MsgRequestDto msg) throws Exception {
        String body = postForBody(getAbsoluteUrl(BASE_URL, "Send") + "?iro=" + isRecipientOwner, msg);
        return Toolbox.getGson().fromJson(body, ResponseIdDto.class).Id;
    }

    /**
     * Sends the message that tells of an accepted, refused or confirmed request.
     */
    public String SendConfirmationMsgRequest(MsgRequestDto msg) throws Exception {
        String body = postForBody(getAbsoluteUrl(BASE_URL, "SendConfirmation"), msg);
        return Toolbox.getGson().fromJson(body, ResponseIdDto.class).Id;
    }
}
