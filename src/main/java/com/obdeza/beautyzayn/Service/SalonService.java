package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * Client for the api/Salon/ endpoints. Lookups return Gson-parsed objects, while writes report
 * their result to a JsonHttpResponseHandler.
 */
public class SalonService extends BaseService {

    /**
     * Built once when the class is initialized, so every later call uses the server URL in effect
     * at that moment.
     */
    private static final String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/Salon/";

    /**
     * Get salon by filter
     *
     * @param idTypeSalon
     * @param bookingDate
     * @param bookingTime
     * @param idCategoryList
     * @param idTypeCategory
     * @param longitude
     * @param latitude
     * @param distance
     * @param idUser
     * @param address
     * @param isMan
     * @param isWomen
     * @param nextPage
     * @param pageSize
     * @return list of SalonDto
     * @throws Exception service exception
     */
    public List<SalonDto> getSalons(int idTypeSalon, String bookingDate, String bookingTime, String idCategoryList, String idTypeCategory, String longitude, String latitude, int distance, int idUser, String address, int isMan, int isWomen, int nextPage, int pageSize) throws Exception {
        // The anonymous subclass keeps List<SalonDto> at runtime, which erasure would otherwise
        // drop. The cast below relies on get parsing into this type.
        Type type = new TypeToken<List<SalonDto>>() {
        }.getType();
        // Encoded so that spaces, '&' or '=' in the address stay inside the adr value. A null
        // address throws here, before any request is made.
        String formattedAddress = URLEncoder.encode(address, "utf-8");

        // Numbers are written as decimal text, e.g. idTypeSalon 2 and pageSize 20 give
        // "?its=2&...&ps=20".
        String parameter = "?its=" + idTypeSalon
                + "&bd=" + bookingDate
                + "&bt=" + bookingTime
                + "&icl=" + idCategoryList
                + "&itc=" + idTypeCategory
                + "&lo=" + longitude
                + "&la=" + latitude
                + "&d=" + distance
                + "&iu=" + idUser
                + "&adr=" + formattedAddress
                + "&im=" + isMan
                + "&iW=" + isWomen
                + "&np=" + nextPage
                + "&ps=" + pageSize;

        List<SalonDto> response = (List<SalonDto>) get(getAbsoluteUrl(BASE_URL, "GetByFilter") + parameter, type, null);
        return response;
    }

    /**
     * Get salon by specifying user id
     *
     * @param idUser
     * @return list of SalonDto
     * @throws Exception service exception
     */
    public List<SalonDto> getSalonsByIdUser(String idUser) throws Exception {
        Type type = new TypeToken<List<SalonDto>>() {
        }.getType();
        List<SalonDto> response = (List<SalonDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdUser" + "/" + idUser), type, null);
        return response;
    }

    /**
     * Get salon by specifying user id
     *
     * @param idUser
     * @return SalonDto
     * @throws Exception
     */
    public SalonDto getSalonByIdUser(int idUser) throws Exception {
        Type type = new TypeToken<SalonDto>() {
        }.getType();
        SalonDto response = (SalonDto) get(getAbsoluteUrl(BASE_URL, "GetMySalonByIdUser" + "/" + idUser), type, null);
        return response;
    }

    /**
     * Get salon by specifying salon id
     *
     * @param idSalon
     * @param isCustomerView 1 for the customer's page of the salon, 0 for the owner's form
     * @return SalonDto
     * @throws Exception service exception
     */
    public SalonDto getSalonById(String idSalon, int isCustomerView) throws Exception {
        Type type = new TypeToken<SalonDto>() {
        }.getType();
        // Both values are path segments in this order, e.g. idSalon "7" and isCustomerView 1 give
        // "GetById/7/1".
        SalonDto response = (SalonDto) get(getAbsoluteUrl(BASE_URL, "GetById" + "/" + idSalon+"/"+isCustomerView), type, null);
        return response;
    }

    /**
     * Create new salon
     *
     * @param data
     * @param callBack
     * @return empty string
     * @throws Exception service exception
     */
    public String CreateSalon(SalonDto data, JsonHttpResponseHandler callBack) throws Exception {
        // Always returns an empty string; the server's reply reaches the caller through callBack.
        post(getAbsoluteUrl(BASE_URL, "Create"), data, callBack);
        return "";
    }

    /**
     * update salon
     *
     * @param data
     * @param callBack
     * @throws Exception service exception
     */
    public void UpdateSalon(SalonDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Update"), data, callBack);
    }

    /**
     * Extend Validity salon
     *
     * @param idSalon
     * @param idTypeExtend
     * @param callBack
     * @throws Exception service exception
     */
    public void ExtendValiditySalon(int idSalon, int idTypeExtend, JsonHttpResponseHandler callBack) throws Exception {
        // No body is sent; both values go in the path, e.g. idSalon 12 and idTypeExtend 3 give
        // "ExtendValidity/12/3".
        post(getAbsoluteUrl(BASE_URL, "ExtendValidity" + "/" + idSalon + "/" + idTypeExtend), null, callBack);
    }

    /**
     * get favorite salons by idUser
     *
     * @param idUser
     * @return list of SalonDto
     * @throws Exception service exception
     */
    public List<SalonDto> getFavoriteSalonByIdUser(String idUser) throws Exception {
        Type type = new TypeToken<List<SalonDto>>() {
        }.getType();
        List<SalonDto> response = (List<SalonDto>) get(getAbsoluteUrl(BASE_URL, "GetFavoriteByIdUser" + "/" + idUser), type, null);
        return response;
    }

    /**
     * Get salon with search key
     *
     * @param search
     * @param category
     * @return list of SalonDto
     * @throws Exception
     */
    public List<SalonDto> getSalonsBySearch(String search, int category)throws Exception{
        Type type = new TypeToken<List<SalonDto>>() {
        }.getType();

        // Encoded so the search text cannot add or split query fields.
        String encodedSearch = URLEncoder.encode(search, "utf-8");
        String parameter = "?s=" + encodedSearch + "&ic="+category;
        List<SalonDto> response = (List<SalonDto>) get(getAbsoluteUrl(BASE_URL, "GetBySearch") + parameter, type, null);
        return response;
    }
}
