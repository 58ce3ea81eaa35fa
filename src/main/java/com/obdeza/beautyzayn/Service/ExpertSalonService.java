/*
 * Posts an ExpertSalonDto as JSON to Create or Update. Both calls return at once, and the reply
 * reaches the caller's handler later.
 */
package com.obdeza.beautyzayn.Service;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ExpertSalonDto;
import com.obdeza.beautyzayn.Share.AppConfig;

/**
 * Client for the api/ExpertSalon/ endpoints. Both calls answer {"Id": idExpert} through the
 * callback.
 */
public class ExpertSalonService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/ExpertSalon/";

    public void Create(ExpertSalonDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Create"), data, callBack);
    }

    public void Update(ExpertSalonDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Update"), data, callBack);
    }
}
