/*
 * Adds or removes a favourite salon by posting to a URL built from both ids, such as
 * Create/idUser/idSalon. No data is passed, so BaseService sends an empty string entity.
 */
package com.obdeza.beautyzayn.Service;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Share.AppConfig;

/**
 * Client for the api/Favorite/ endpoints: a user's favourite salons.
 */
public class FavoriteService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/Favorite/";

    public void Create(String idUser, String idSalon, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Create" + "/" + idUser + "/" + idSalon), null, callBack);
    }

    public void Delete(String idUser, String idSalon, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Delete" + "/" + idUser + "/" + idSalon), null, callBack);
    }
}
