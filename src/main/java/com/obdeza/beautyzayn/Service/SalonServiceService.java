package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.SalonServiceDto;
import com.obdeza.beautyzayn.Share.AppConfig;
import com.obdeza.beautyzayn.Tools.ResponseId;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the api/SalonService/ endpoints. It follows the same pattern as the salon client:
 * typed GETs and callback-based POSTs.
 */
public class SalonServiceService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/SalonService/";

    /**
     * get salon-Services by idSalon
     *
     * @param idSalon
     * @return list of SalonServiceDto
     * @throws Exception web service exception
     */
    public List<SalonServiceDto> getSalonServicesByIdSalon(String idSalon) throws Exception {
        // The TypeToken keeps the generic element type so Gson can build SalonServiceDto items.
        Type type = new TypeToken<List<SalonServiceDto>>() {
        }.getType();
        List<SalonServiceDto> response = (List<SalonServiceDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdSalon" + "/" + idSalon), type, null);
        return response;
    }

    /**
     * get count of salon-Services by idSalon
     *
     * @param idSalon
     * @return String
     * @throws Exception web service exception
     */
    public String GetCountSalonServicesByIdSalon(String idSalon) throws Exception {
        // The count arrives wrapped in ResponseId and is returned as its Id text, not parsed to a
        // number.
        Type type = new TypeToken<ResponseId>() {
        }.getType();
        ResponseId response = (ResponseId) get(getAbsoluteUrl(BASE_URL, "GetCountByIdSalon" + "/" + idSalon), type, null);
        // If get yields null, reading Id throws NullPointerException here.
        return response.Id;
    }

    /**
     * get salon-Services by idUser
     *
     * @param idUser
     * @return list of SalonServiceDto
     * @throws Exception web service exception
     */
    public List<SalonServiceDto> getSalonServicesByIdUser(String idUser) throws Exception {
        Type type = new TypeToken<List<SalonServiceDto>>() {
        }.getType();
        List<SalonServiceDto> response = (List<SalonServiceDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdUser" + "/" + idUser), type, null);
        return response;
    }

    /**
     * Get salon-Service by specifying user id
     *
     * @param idUser
     * @return SalonServiceDto
     * @throws Exception
     */
    public SalonServiceDto getSalonServiceByIdUser(int idUser) throws Exception {
        Type type = new TypeToken<SalonServiceDto>() {
        }.getType();
        // idUser is an int, so the path always holds a number, e.g.
        // "GetMySalonServiceByIdUser/42".
        SalonServiceDto response = (SalonServiceDto) get(getAbsoluteUrl(BASE_URL, "GetMySalonServiceByIdUser" + "/" + idUser), type, null);
        return response;
    }

    /**
     * get salon-Service by idSalonService
     *
     * @param idSalonService
     * @return SalonServiceDto
     * @throws Exception web service exception
     */
    public SalonServiceDto getSalonServiceById(String idSalonService) throws Exception {
        Type type = new TypeToken<SalonServiceDto>() {
        }.getType();
        SalonServiceDto response = (SalonServiceDto) get(getAbsoluteUrl(BASE_URL, "GetById" + "/" + idSalonService), type, null);
        return response;
    }

    /**
     * Create new salon-Service
     *
     * @param data
     * @param callBack
     * @return empty string
     * @throws Exception service exception
     */
    public String CreateSalonService(SalonServiceDto data, JsonHttpResponseHandler callBack) throws Exception {
        // Always returns an empty string; the outcome is delivered through callBack.
        post(getAbsoluteUrl(BASE_URL, "Create"), data, callBack);
        return "";
    }

    /**
     * update salon-Service
     *
     * @param data
     * @param callBack
     * @throws Exception service exception
     */
    public void UpdateSalonService(SalonServiceDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Update"), data, callBack);
    }

    /**
     * Extend Validity salon-Service
     *
     * @param idSalonService
     * @param months
     * @param callBack
     * @throws Exception service exception
     */
    public void ExtendValiditySalonService(int idSalonService, int months, JsonHttpResponseHandler callBack) throws Exception {
        // No body is sent; e.g. idSalonService 5 and months 6 give "ExtendValidity/5/6".
        post(getAbsoluteUrl(BASE_URL, "ExtendValidity" + "/" + idSalonService + "/" + months), null, callBack);
    }

}
