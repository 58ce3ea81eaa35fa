package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.VoteSalonDto;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the api/VoteSalon/ endpoints. The salon id is sent as a query parameter, not as a
 * path segment.
 */
public class VoteSalonService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/VoteSalon/";

    /**
     * Get votes by salon idSalon
     *
     * @param idSalon
     * @return list of votes
     * @throws Exception
     */
    public List<VoteSalonDto> getVotesByIdSalon(String idSalon) throws Exception {
        Type type = new TypeToken<List<VoteSalonDto>>() {
        }.getType();
        // e.g. idSalon "9" gives "GetByIdSalon?idS=9"; a null id is sent as "idS=null".
        String parameter = "?idS=" + idSalon;
        List<VoteSalonDto> response = (List<VoteSalonDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdSalon") + parameter, type, null);
        return response;
    }

    /**
     * Create new vote
     *
     * @param data
     * @param callBack
     * @return empty string
     * @throws Exception
     */
    public String Create(VoteSalonDto data, JsonHttpResponseHandler callBack) throws Exception {
        // Always returns an empty string; the reply is delivered to callBack.
        post(getAbsoluteUrl(BASE_URL, "Create"), data, callBack);
        return "";
    }

    /**
     * update
     *
     * @param data
     * @param callBack
     * @throws Exception
     */
    public void Update(VoteSalonDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Update"), data, callBack);
    }

}
