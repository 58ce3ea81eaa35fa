package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.VoteExpertDto;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the api/VoteExpert/ endpoints. Here the id travels as a query parameter rather than
 * as a path segment.
 */
public class VoteExpertService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/VoteExpert/";

    /**
     * Get votes by idExpert
     *
     * @param idExpert
     * @return list of votes
     * @throws Exception
     */
    public List<VoteExpertDto> getVotesExperts(int idExpert) throws Exception {
        Type type = new TypeToken<List<VoteExpertDto>>() {
        }.getType();
        // e.g. idExpert 5 gives "GetByIdExpert?idE=5".
        String parameter = "?idE=" + idExpert;
        List<VoteExpertDto> response = (List<VoteExpertDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdExpert") + parameter, type, null);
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
    public String Create(VoteExpertDto data, JsonHttpResponseHandler callBack) throws Exception {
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
    public void Update(VoteExpertDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Update"), data, callBack);
    }

}
