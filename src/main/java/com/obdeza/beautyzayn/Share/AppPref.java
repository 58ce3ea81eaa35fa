/*
 * Keeps the app's persistent user-side state in the default SharedPreferences. The signed-in user
 * and the owner's salon are stored as Gson JSON strings, and the favourite salons as a JSON list.
 * Scalar settings (location, distance filter, first-time flag, forgot-password attempts,
 * rating-prompt counters) are stored as text, and the account mode as an int. The scalar text
 * values go through setPreferenceValue and getPreferenceValue, and the typed getters parse them
 * back, falling to 0 or a fixed default when an entry is missing or unparsable. Every writer calls
 * commit, so the value is written before the method returns. The favourites helpers read the whole
 * list, change it and write it back in full.
 */
package com.obdeza.beautyzayn.Share;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Tools.Toolbox;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *  Preference application
 */
public class AppPref {

    /**
     * Public keys, usable by other classes; PREF_ACCOUNT_MODE holds an int written with putInt,
     * not a string.
     */
    public final static String PREF_ACCOUNT_MODE = "AccountMode";
    public final static String PREF_LOGIN_FORGET_PASSWORD = "LoginForgetPassword";

    private final static String PREF_USER_CONNECT_FIRST_TIME = "UserConnectFirstTime";
    private final static String PREF_LOCATOR_LATITUDE = "LocatorLatitude";
    private final static String PREF_LOCATOR_LONGITUDE = "LocatorLongitude";
    private final static String PREF_LOCATOR_ADDRESS = "LocatorAddress";
    /**
     * Distances are saved under the key text FilterAddress, so changing this string would leave
     * previously saved distances unread.
     */
    private final static String PREF_FILTER_DISTANCE = "FilterAddress";
    private final static String PREF_COUNT_ATTEMPTS_FORGET_PASSWORD = "CountAttemptsForgetPassword";
    private final static String PREF_IS_SALONS_ONLINE_LOADED = "IsSalonsOnlineLoaded";
    private static final String PREF_MY_SALON_NAME = "MySalon"; // mon salon (si expert)
    private static final String PREF_FAVORITES_SALON_NAME = "FavoritesSalon"; // mes salons favoris (si client)
    private final static String PREF_RATE_DATE_FIRST_LAUNCH = "RateDateFirstLaunch";
    private final static String PREF_RATE_LAUNCH_COUNT = "RateLaunchCount";
    private final static String PREF_RATE_DONT_SHOW_AGAIN = "RateDontShowAgain";

    /**
     * Holds the Gson JSON of the current user; an empty string means no user is stored.
     */
    public static final String PREF_USER_INFO_NAME = "UserInfos";

    /**
     *  Cette fonction permet de récupérer compte user courant en tant que Userdto
     */
    public static UserDto getPrefUser(Context context)
    {

        // Returns null when nothing is stored or the stored string is empty, which is what
        // setPrefUser writes for a null user.
        Gson gson = Toolbox.getGson();
        // Récupère les données saisies
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(PREF_USER_INFO_NAME,"");

        UserDto userDto = null;
        if (!json.equals(""))
        {
            userDto = gson.fromJson(json, UserDto.class);
        }

        return  userDto;
    }

    /**
     * Serialises the user with the Gson from Toolbox; a null user writes an empty string, which
     * getPrefUser reads back as null, so passing null clears the stored user.
     */
    public static void setPrefUser(Context context, UserDto value)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String  jsonUser ="";
        if (value != null)
        {
            jsonUser = Toolbox.getGson().toJson(value);
        }
        editor.putString(PREF_USER_INFO_NAME, jsonUser);
        editor.commit();
    }

    /**
     * Writes only when both key and value are non-empty; an empty or null value is skipped, so
     * this cannot clear an entry and the previous value remains. Setters that pass number + ""
     * always send text, since even 0 becomes "0".
     */
    public static void setPreferenceValue(Context context, String key, String value)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
        {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns an empty string both for an empty key and for a missing entry. A key saved as an
     * int, such as PREF_ACCOUNT_MODE, would make getString throw ClassCastException.
     */
    public static String getPreferenceValue(Context context, String key)
    {
        String value = "";
        if (!TextUtils.isEmpty(key))
        {
            value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        }
        return value;
    }

    // lecture du mode de compte (client ou pro)
    public static int getAccountModePref(Context context)
    {
        // Falls back to the CUSTOMER value when no mode was ever saved.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int value = prefs.getInt(PREF_ACCOUNT_MODE, Toolbox.AccountMode.CUSTOMER.getValue());
        return value;
    }

    /**
     * Toggles the saved mode: CUSTOMER becomes OWNER, and any other stored value becomes CUSTOMER.
     * A never-saved mode counts as CUSTOMER, so the first call stores OWNER.
     */
    public static void changeAccountModePref(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int value = prefs.getInt(PREF_ACCOUNT_MODE, Toolbox.AccountMode.CUSTOMER.getValue());
        SharedPreferences.Editor editor = prefs.edit();
        if (value == Toolbox.AccountMode.CUSTOMER.getValue())
        {
            editor.putInt(PREF_ACCOUNT_MODE, Toolbox.AccountMode.OWNER.getValue());
        }
        else
        {
            editor.putInt(PREF_ACCOUNT_MODE, Toolbox.AccountMode.CUSTOMER.getValue());
        }
        editor.commit();
    }

    // enregistrement du user account pour connaitre le type de compte
    public static void setAccountModePref(Context context, int accountMode)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(PREF_ACCOUNT_MODE, accountMode);
        editor.commit();
    }

    // Gere les salons chargés depuis liste online
    public static boolean isSalonsOnlineLoaded(Context context)
    {
        // True only when the stored text is exactly "1"; a missing entry or any other text reads
        // as false.
        return "1".equals(getPreferenceValue(context, PREF_IS_SALONS_ONLINE_LOADED));
    }

    public static void setSalonsOnlineLoaded(Context context, String value)
    {
        // An empty value is dropped by setPreferenceValue, so turning the flag off needs a
        // non-empty text other than "1".
        setPreferenceValue(context, PREF_IS_SALONS_ONLINE_LOADED, value);
    }


    // lecture de la position géographique & délégation en mode Client en fonction localisation
    public static double getPrefLocationLatitude(Context context)
    {
        // A missing entry comes back as an empty string, which Double.valueOf rejects with
        // NumberFormatException; the empty catch turns that, and any other failure, into 0.
        double result = 0;
        try
        {
            result = Double.valueOf(getPreferenceValue(context, PREF_LOCATOR_LATITUDE));
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    public static double getPrefLocationLongitude(Context context)
    {
        // Parsed the same way as latitude: missing or unparsable text gives 0.
        double result = 0;
        try
        {
            result = Double.valueOf(getPreferenceValue(context, PREF_LOCATOR_LONGITUDE));
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    public static String getPrefLocationAddress(Context context)
    {
        String result = "";
        try
        {
            result = getPreferenceValue(context, PREF_LOCATOR_ADDRESS);
            // A missing address comes back as an empty string rather than null.
            if (TextUtils.isEmpty(result) || result == null )
                result= "";
        }
        catch (Exception ex)
        {
            Log.e("XXX", "Error");
        }
        return result + "";
    }

    public static int getPrefLocationDistance(Context context)
    {
        int distance = 0;
        try
        {
            // Integer.valueOf rejects the empty text of a missing entry and any non-integer text,
            // and both give a distance of 0.
            distance = Integer.valueOf(getPreferenceValue(context, PREF_FILTER_DISTANCE));
        }
        catch (Exception ex)
        {

        }
        return distance;
    }

    // enregistrement de la position géographique & délégation en mode Client en fonction localisation
    public static void setPrefLocationLatitude(Context context, double value)
    {
        // Saved as the double's decimal text, for example 48.8566 becomes "48.8566", which the
        // getter parses back.
        setPreferenceValue(context, PREF_LOCATOR_LATITUDE, value + "");
    }

    public static void setPrefLocationLongitude(Context context, double value)
    {
        setPreferenceValue(context, PREF_LOCATOR_LONGITUDE, value + "");
    }

    public static void setPrefLocationAddress(Context context, String value)
    {
        // An empty or null address is ignored by setPreferenceValue, so the previously saved
        // address stays.
        setPreferenceValue(context, PREF_LOCATOR_ADDRESS, value);
    }

    public static void setPrefLocationDistance(Context context, int value)
    {
        setPreferenceValue(context, PREF_FILTER_DISTANCE, value + "");
    }


    // lecture de l'information sur user si affichage des info premiere fois
    public static String getUserFirstTime(Context context)
    {

        // Defaults to "1" when nothing is saved, so before any save the answer is always "1".
        String value = "1";
        try
        {
            value = getPreferenceValue(context, PREF_USER_CONNECT_FIRST_TIME);
            // valeur par défaut de l'application si null
            if (TextUtils.isEmpty(value) || value == null)
                value = "1";
        }
        catch (Exception ex)
        {
            Log.e("XXX", "Error");
        }
        return value;
    }

    // enregistrement de l'information sur user si affichage des info premiere fois
    public  static  void setUserFirstTime(Context context, String value)
    {
        setPreferenceValue(context, PREF_USER_CONNECT_FIRST_TIME, value);
    }

    // enregistrement nombre de demande pour mot de passe oublie
    public  static  void setCountAttemptsForgetPassword(Context context, int attempts)
    {
        // Saved as decimal text, so 2 becomes "2".
        setPreferenceValue(context, PREF_COUNT_ATTEMPTS_FORGET_PASSWORD, attempts + "");
    }

    public static int getCountAttemptsForgetPassword(Context context)
    {
        // A missing entry gives 0; text that Integer.parseInt rejects is logged and also gives 0.
        int attempts = 0;
        try {
            String value = getPreferenceValue(context, PREF_COUNT_ATTEMPTS_FORGET_PASSWORD);
            if (!Toolbox.IsNullOrEmpty(value))
            {
                attempts = Integer.parseInt(value);
            }
        }
        catch (Exception exception)
        {
            Log.e("XXX", "Error");
        }
        return attempts;
    }

    public static int getRateDontShowAgain(Context context)
    {
        // AppRater stops counting launches when this reads 1; a missing or unparsable entry reads
        // as 0.
        int dontShowAgain = 0;
        try {
            String value = getPreferenceValue(context, PREF_RATE_DONT_SHOW_AGAIN);
            if (!Toolbox.IsNullOrEmpty(value))
            {
                dontShowAgain = Integer.parseInt(value);
            }
        }
        catch (Exception exception)
        {
            Log.e("XXX", "Error");
        }
        return dontShowAgain;
    }

    public  static  void setRateDontShowAgain(Context context, int dontShow)
    {
        setPreferenceValue(context, PREF_RATE_DONT_SHOW_AGAIN, dontShow + "");
    }

    public static int getRateLaunchCount(Context context)
    {
        // Launch counter, 0 when unset; AppRater reads it and writes it back plus one on each
        // launch it counts.
        int luanchCount = 0;
        try {
            String value = getPreferenceValue(context, PREF_RATE_LAUNCH_COUNT);
            if (!Toolbox.IsNullOrEmpty(value))
            {
                luanchCount = Integer.parseInt(value);
            }
        }
        catch (Exception exception)
        {
            Log.e("XXX", "Error");
        }
        return luanchCount;
    }

    public  static  void setRateLaunchCount(Context context, int luanchCount)
    {
        setPreferenceValue(context, PREF_RATE_LAUNCH_COUNT, luanchCount + "");
    }

    public static Long getRateDateFirstLaunch(Context context)
    {
        // 0 means no first-launch time is saved yet; AppRater then replaces it with the current
        // time in milliseconds.
        Long dateFirstLaunch = new Long(0);
        try {
            String value = getPreferenceValue(context, PREF_RATE_DATE_FIRST_LAUNCH);
            if (!Toolbox.IsNullOrEmpty(value))
            {
                dateFirstLaunch = Long.parseLong(value);
            }
        }
        catch (Exception exception)
        {
            Log.e("XXX", "Error");
        }
        return dateFirstLaunch;
    }


    public static void setRateDateFirstLaunch(Context context, Long dateFirstLaunch)
    {
        // Saved as the decimal text of the millisecond count; a null argument becomes the text
        // "null", which the getter fails to parse and reads back as 0.
        setPreferenceValue(context, PREF_RATE_DATE_FIRST_LAUNCH, dateFirstLaunch + "");
    }

    // gestion du salon de l'expert connecté
    public static SalonDto getPrefMySalon(Context context)
    {

        // Gere la serialisation en String avec Gson
        Gson gson = Toolbox.getGson();
        // Récupère les données saisies
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Same scheme as the user entry: an empty string means no salon, and the method returns
        // null.
        String json = prefs.getString(PREF_MY_SALON_NAME,"");

        SalonDto salonDto = null;
        if (!json.equals(""))
        {
            salonDto = gson.fromJson(json, SalonDto.class);
        }

        return  salonDto;
    }

    /**
     * A null salon is saved as an empty string, which getPrefMySalon reads back as null.
     */
    public static void setPrefMySalon(Context context, SalonDto salonDto) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String json =  "";
        if (salonDto != null) {
            // Gère la serialisation en String avec Gson
            json = Toolbox.getGson().toJson(salonDto);
        }
        // Enregistre les données dans le objet préférence
        editor.putString(PREF_MY_SALON_NAME, json);
        editor.commit();
    }

    // gestion des salons favoris du client connecté
    public static <T> List<T> getList(String json, Class<T> typeClass){
        // TypeToken.getParameterized builds the runtime type List<T>, so Gson creates typed
        // elements instead of generic maps. A new default Gson is used here rather than
        // Toolbox.getGson(), so any settings on that instance do not apply to this read.
        Type type = TypeToken.getParameterized(List.class, typeClass).getType();
        return new Gson().fromJson(json, type);
    }

    public static List<SalonDto> getPrefFavoritesSalon(Context context)
    {

        // Starts from an empty mutable list, so callers get an empty list rather than null when no
        // favourites are stored.
        List<SalonDto> listData = new ArrayList<SalonDto>();
        Toolbox.getGson();
        // Récupère les données saisies
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(PREF_FAVORITES_SALON_NAME,"");

        if (!json.equals(""))
        {
            // Gson builds an ArrayList for a List type, so addPrefFavoriteSalon can append to the
            // result.
            listData = getList(json, SalonDto.class);
        }

        return listData;
    }

    public static void setPrefFavoritesSalon(Context context, List<SalonDto> listSalons)
    {
        // A null list is saved as an empty string, which getPrefFavoritesSalon returns as an empty
        // list.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String json =  "";
        if (listSalons != null)
        {
            // Gère la serialisation en String avec Gson
            json = Toolbox.getGson().toJson(listSalons);
        }

        // Enregistre les données dans le objet préférence
        editor.putString(PREF_FAVORITES_SALON_NAME, json);
        editor.commit();
    }

    /**
     * Reads, appends and rewrites the whole list. There is no duplicate check, so adding the same
     * salon twice stores it twice; isExistInPrefFavorite reports whether it is already present.
     */
    public static void addPrefFavoriteSalon(Context context, SalonDto salonToAdd)
    {
        List<SalonDto> listFavorites = getPrefFavoritesSalon(context);
        listFavorites.add(salonToAdd);
        setPrefFavoritesSalon(context, listFavorites);
    }

    /**
     * Removes only the first salon whose idSalon equals salonId, and the break ends the loop right
     * after the removal shifts the indices. When no id matches, the unchanged list is still
     * written back.
     */
    public static void deletePrefFavoriteSalon(Context context, String salonId)
    {
        List<SalonDto> listFavorites = getPrefFavoritesSalon(context);
        for (int i=0; i< listFavorites.size(); i++)
        {
            if (listFavorites.get(i).idSalon.equals(salonId))
            {
                listFavorites.remove(i);
                break;
            }
        }

        setPrefFavoritesSalon(context, listFavorites);
    }


    /**
     * Linear scan comparing idSalon, and each call deserialises the whole stored list again.
     */
    public static boolean isExistInPrefFavorite(Context context ,String idSalon)
    {
        List<SalonDto> listFavorites = getPrefFavoritesSalon(context);
        for (SalonDto salon : listFavorites)
        {
            if (salon.idSalon.equals(idSalon))
            {
                return true;
            }
        }
        return false;
    }

}
