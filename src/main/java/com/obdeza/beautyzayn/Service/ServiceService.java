package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.ServiceDto;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the api/Service/ endpoints.
 */
public class ServiceService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/Service/";

    /**
     * get services by idServiceCategory
     *
     * @param idServiceCategory
     * @return list of services
     * @throws Exception service exception
     */
    public List<ServiceDto> GetByIdCategory(String idServiceCategory) throws Exception {
        Type type = new TypeToken<List<ServiceDto>>() {
        }.getType();
        // The id becomes a path segment as given, e.g. "GetByIdCategory/3"; a null id yields
        // "GetByIdCategory/null".
        List<ServiceDto> response = (List<ServiceDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdCategory" + "/" + idServiceCategory), type, null);
        return response;
    }
    
    /**
     * get services by idTypeCategory
     *
     * @param idTypeCategory
     * @return list of services
     * @throws Exception service exception
     */
    public List<ServiceDto> GetByIdTypeCategory(String idTypeCategory) throws Exception {
        Type type = new TypeToken<List<ServiceDto>>() {
        }.getType();
        List<ServiceDto> response = (List<ServiceDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdTypeCategory" + "/" + idTypeCategory), type, null);
        return response;
    }

    /**
     * Create new Service
     *
     * @param data
     * @param callBack
     * @return empty string
     * @throws Exception service exception
     */
    public String CreateService(ServiceDto data, JsonHttpResponseHandler callBack) throws Exception {
        // Always returns an empty string; the server's reply comes through callBack.
        post(getAbsoluteUrl(BASE_URL, "Create"), data, callBack);
        return "";
    }

}
