package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.VoteServiceDto;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the api/VoteService/ endpoints. The service id is sent as a query parameter, not as a
 * path segment.
 */
public class VoteServiceService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/VoteService/";

    /**
     * Get votes by idService
     *
     * @param idService
     * @return list of votes
     * @throws Exception
     */
    public List<VoteServiceDto> getVotesServices(String idService) throws Exception {
        Type type = new TypeToken<List<VoteServiceDto>>() {
        }.getType();
        // Uses the same key idS as the salon votes, e.g. idService "4" gives
        // "GetByIdService?idS=4".
        String parameter = "?idS=" + idService;
        List<VoteServiceDto> response = (List<VoteServiceDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdService") + parameter, type, null);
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
    public String Create(VoteServiceDto data, JsonHttpResponseHandler callBack) throws Exception {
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
    public void Update(VoteServiceDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Update"), data, callBack);
    }

}
