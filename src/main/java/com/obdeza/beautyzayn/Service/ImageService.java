package com.obdeza.beautyzayn.Service;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obdeza.beautyzayn.Share.AppConfig;

import java.io.File;
import java.net.URLEncoder;

/**
 * Client for the api/Image/ endpoints. The server links an uploaded image to the user, salon or
 * expert named by its type and id, and answers {"Id": "<the image's URL>"}.
 */
public class ImageService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/Image/";

    /**
     * Upload a local image; blocks until the server answers.
     *
     * @param context
     * @param localPath path of the image file
     * @param typeImage img_profile_user, img_salon_new, img_salon_fiche or img_expert_salon
     * @param id id of the user, salon or expert
     * @return the reply body, {"Id": url}
     * @throws Exception
     */
    public String UploadImage(Context context, String localPath, String typeImage, String id) throws Exception {
        RequestParams params = new RequestParams();
        params.put("file", new File(localPath));
        String parameter = "?type=" + URLEncoder.encode(typeImage, "utf-8") + "&id=" + id;
        return postForBody(getAbsoluteUrl(BASE_URL, "Upload") + parameter, params);
    }

    /**
     * Delete the listed images of a salon
     *
     * @param images object whose "list" holds the URLs or file names
     * @param idSalon
     * @param callBack
     * @throws Exception
     */
    public void PurifyImage(Object images, String idSalon, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Purify" + "/" + idSalon), images, callBack);
    }
}
