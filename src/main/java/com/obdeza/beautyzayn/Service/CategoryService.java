package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.CategoryDto;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * Client for the api/Category/ endpoints.
 */
public class CategoryService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/Category/";

    /**
     * Get the categories whose name holds the searched text
     *
     * @param search
     * @return list of categories
     * @throws Exception
     */
    public List<CategoryDto> GetCategoriesByBySearch(String search) throws Exception {
        Type type = new TypeToken<List<CategoryDto>>() {
        }.getType();
        String parameter = "?s=" + URLEncoder.encode(search == null ? "" : search, "utf-8");
        return (List<CategoryDto>) get(getAbsoluteUrl(BASE_URL, "GetBySearch") + parameter, type, null);
    }

    /**
     * Get the categories of a type category
     *
     * @param idTypeCategory
     * @return list of categories
     * @throws Exception
     */
    public List<CategoryDto> GetByIdTypeCategory(String idTypeCategory) throws Exception {
        Type type = new TypeToken<List<CategoryDto>>() {
        }.getType();
        return (List<CategoryDto>) get(getAbsoluteUrl(BASE_URL, "GetByIdTypeCategory" + "/" + idTypeCategory), type, null);
    }

    /**
     * Create new category
     *
     * @param data
     * @param callBack
     * @throws Exception
     */
    public void Create(CategoryDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Create"), data, callBack);
    }
}
