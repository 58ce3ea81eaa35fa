/*
 * Fetches a user's booking requests and bookings, current or old, from the customer side or the
 * owner side, and single requests from either side. It also creates requests and changes their
 * status. Each read goes through getList or getOne, which append the action and id to the base URL
 * and call the blocking get, so the calling thread waits until the reply is parsed. Writes go
 * through the asynchronous post and answer through the caller's handler.
 */
package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.RequestSalonDto;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Client for the api/RequestSalon/ endpoints: booking requests, seen by the customer who sent
 * them or by the owner of the salon that received them. Bookings are the accepted requests.
 */
public class RequestSalonService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/RequestSalon/";

    private List<RequestSalonDto> getList(String action, String idUser) throws Exception {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds RequestSalonDto
        // items instead of plain maps.
        Type type = new TypeToken<List<RequestSalonDto>>() {
        }.getType();
        // For example, getList("GetOldByIdUser", "42") requests BASE_URL + "GetOldByIdUser/42". A
        // reply of "null" comes back as null, not as an empty list.
        return (List<RequestSalonDto>) get(getAbsoluteUrl(BASE_URL, action + "/" + idUser), type, null);
    }

    private RequestSalonDto getOne(String action, String idRequestSalon) throws Exception {
        Type type = new TypeToken<RequestSalonDto>() {
        }.getType();
        return (RequestSalonDto) get(getAbsoluteUrl(BASE_URL, action + "/" + idRequestSalon), type, null);
    }

    public List<RequestSalonDto> getRequestSalonByIdUser(String idUser) throws Exception {
        return getList("GetByIdUser", idUser);
    }

    public List<RequestSalonDto> getRequestSalonByIdUserReceiver(String idUser) throws Exception {
        return getList("GetByIdUserReceiver", idUser);
    }

    public List<RequestSalonDto> getRequestSalonOldByIdUser(String idUser) throws Exception {
        return getList("GetOldByIdUser", idUser);
    }

    public List<RequestSalonDto> getRequestSalonOldByIdUserReceiver(String idUser) throws Exception {
        return getList("GetOldByIdUserReceiver", idUser);
    }

    public List<RequestSalonDto> getBookingsByIdCustomer(String idUser) throws Exception {
        return getList("GetBookingsByIdCustomer", idUser);
    }

    public List<RequestSalonDto> getBookingsOldsByIdCustomer(String idUser) throws Exception {
        return getList("GetBookingsOldByIdCustomer", idUser);
    }

    public List<RequestSalonDto> getBookingsByIdOwner(String idUser) throws Exception {
        return getList("GetBookingsByIdOwner", idUser);
    }

    public List<RequestSalonDto> getBookingsOldsByIdOwner(String idUser) throws Exception {
        return getList("GetBookingsOldByIdOwner", idUser);
    }

    public RequestSalonDto getRequestSalonOwnerById(String idRequestSalon) throws Exception {
        return getOne("GetOwnerById", idRequestSalon);
    }

    public RequestSalonDto getRequestSalonCustomerById(String idRequestSalon) throws Exception {
        return getOne("GetCustomerById", idRequestSalon);
    }

    /**
     * Send a new request; the reply's Id starts with E003 when the same request was already sent.
     */
    public void SendRequestSalon(String lang, RequestSalonDto data, JsonHttpResponseHandler callBack) throws Exception {
        // The language goes as a query string after the action path; the request itself is the
        // JSON body.
        post(getAbsoluteUrl(BASE_URL, "Create") + "?lang=" + lang, data, callBack);
    }

    public void UpdateStatusRequestSalon(String idRequestSalon, int idStatus, String lang, JsonHttpResponseHandler callBack) throws Exception {
        // The id and the new status are both path segments and the body is empty, as in
        // UpdateStatus/abc/2?lang=… .
        post(getAbsoluteUrl(BASE_URL, "UpdateStatus" + "/" + idRequestSalon + "/" + idStatus) + "?lang=" + lang, null, callBack);
    }
}
