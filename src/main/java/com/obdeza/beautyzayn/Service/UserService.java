package com.obdeza.beautyzayn.Service;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Share.AppConfig;
import com.obdeza.beautyzayn.Share.ChangePasswordDto;
import com.obdeza.beautyzayn.Share.ContactUsDto;

import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * Client for the api/User/ endpoints. Login and lookups return parsed results, and account changes
 * report through a callback.
 */
public class UserService extends BaseService {
    private final static String BASE_URL = AppConfig.getBeautyZaynServerUrl() + "api/User/";

    /**
     * check user authentication
     *
     * @param login
     * @param password
     * @return UserDto
     * @throws Exception service exception
     */
    public UserDto login(String login, String password) throws Exception {
        // Both values are encoded so that characters such as '&', '=' or '+' in a login or
        // password do not alter the query. Neither may be null.
        String encodedLogin = URLEncoder.encode(login, "utf-8");
        String encodedPwd = URLEncoder.encode(password, "utf-8");
        String parameter = "?login=" + encodedLogin + "&pwd=" + encodedPwd;
        Type type = new TypeToken<UserDto>() {
        }.getType();
        UserDto response = (UserDto) get(getAbsoluteUrl(BASE_URL, "Login") + parameter, type, null);
        return response;
    }

    /**
     * Check if user exists
     *
     * @param login
     * @return true if exists otherwise false
     * @throws Exception
     */
    public Boolean checkExistLogin(String login) throws Exception {
        // A null login is concatenated as the text "null"; only a non-null login is encoded.
        String parameter = "?login=" + (login == null ? null : URLEncoder.encode(login, "utf-8"));
        Type type = new TypeToken<Boolean>() {
        }.getType();
        Boolean response = (Boolean) get(getAbsoluteUrl(BASE_URL, "CheckLogin") + parameter, type, null);
        return response;
    }


    /**
     * Get user with specified id
     *
     * @param idUser
     * @return UserDto
     * @throws Exception service exception
     */
    public UserDto getUserById(Integer idUser) throws Exception {
        Type type = new TypeToken<UserDto>() {
        }.getType();
        // idUser is an Integer, so null produces the path "GetById/null".
        UserDto response = (UserDto) get(getAbsoluteUrl(BASE_URL, "GetById" + "/" + idUser), type, null);
        return response;
    }

    /**
     * Create new user
     *
     * @param user
     * @param callBack
     * @throws Exception
     */
    public void CreateUser(UserDto user, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "Create"), user, callBack);
    }

    /**
     * update user
     *
     * @param data
     * @param callBack
     * @throws Exception service exception
     */
    public void UpdateUser(UserDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "UpdateInfoUser"), data, callBack);
    }

    /**
     * Update Token Firebase
     *
     * @param idUser
     * @param token
     * @param callBack
     * @throws Exception
     */
    public void UpdateTokenFirebase(int idUser, String token, JsonHttpResponseHandler callBack) throws Exception {
        // Both values go in the query string, and the body is null.
        post(getAbsoluteUrl(BASE_URL, "UpdateTokenFirebase") + "?iU=" + idUser + "&t=" + token, null, callBack);
    }

    /**
     * forgotten password request
     *
     * @param login
     * @param lang
     * @param callBack
     * @throws Exception
     */
    public void ForgetPassword(String login, String lang, JsonHttpResponseHandler callBack) throws Exception {
        // As in checkExistLogin, a null login is sent as the text "null".
        String encodedLogin = login == null ? null : URLEncoder.encode(login, "utf-8");
        post(getAbsoluteUrl(BASE_URL, "ForgetPassword") + "?login=" + encodedLogin + "&lang=" + lang, null, callBack);
    }

    /**
     * change password
     *
     * @param data
     * @param callBack
     * @throws Exception service exception
     */
    public void ChangePassword(ChangePasswordDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "changePassword"), data, callBack);
    }

    /**
     * send contact us message
     *
     * @param data
     * @param callBack
     * @throws Exception service exception
     */
    public void SendContactUs(ContactUsDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "sendContactUs"), data, callBack);
    }

    /**
     * Create and Login User logged with Facebook
     * @param data
     * @param callBack
     * @throws Exception
     */
    public void CreateAndLoginFacebook(UserDto data, JsonHttpResponseHandler callBack) throws Exception {
        post(getAbsoluteUrl(BASE_URL, "LoginUserFb"), data, callBack);
    }
}
