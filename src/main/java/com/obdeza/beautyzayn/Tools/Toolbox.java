/*
 * Static helpers shared across the app's screens. They convert date and time strings between
 * dd/MM/yyyy, MM/dd/yyyy and yyyy-MM-dd forms, parse numbers leniently and cut them to a fixed
 * number of decimals, read and write view values by id without throwing, show dialogs and
 * snackbars, and format salon, vote, price and distance text. Several mutable static fields act as
 * shared global state: DATE_FORMAT picks the displayed date order, precision_montant the number of
 * kept decimals, LOCAL_LANGUAGE and currency are filled by initDataApplication, hTypeSalon holds
 * the salon type labels, and currentIdUser selects whose votes are looked up. initDataApplication
 * has to run before the salon type lists and localized labels are built, otherwise they hold the
 * defaults or null labels.
 */
package com.obdeza.beautyzayn.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdeza.beautyzayn.Dto.RequestSalonServiceDto;
import com.obdeza.beautyzayn.Dto.SalonDto;
import com.obdeza.beautyzayn.Dto.VoteExpertDto;
import com.obdeza.beautyzayn.Dto.VoteSalonDto;
import com.obdeza.beautyzayn.Dto.VoteServiceDto;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.ItemSpinner;
import com.squareup.picasso.Callback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class Toolbox {

    public static final String TAG = "BeautyZayn";
    public static final String CHANNEL_ID = "1";
    public static final int PICK_IMAGE_REQUEST = 1;
    public static final int VERSION_BDD = 1;
    /**
     * The command codes are built by appending a one-letter suffix and '#' to this prefix, so each
     * of the three derived codes starts with it and a test for the prefix alone matches any of
     * them.
     */
    public static final String CODE_COMMAND_MESSAGE = "@@#";
    public static final String CODE_COMMAND_MESSAGE_ACCEPTED = CODE_COMMAND_MESSAGE + "A#";
    public static final String CODE_COMMAND_MESSAGE_REFUSED = CODE_COMMAND_MESSAGE + "R#";
    public static final String CODE_COMMAND_MESSAGE_USER_CONFIRMED = CODE_COMMAND_MESSAGE + "C#";

    public static final int MAX_PRICE_CAR_FILTER = 500;
    public static final int MAX_SALON_IMAGES_COUNT = 5;

    //********************************************************************
    // Local and local language
    //********************************************************************
    public static String LOCAL_LANGUAGE = "en";
    /**
     * Currency suffix appended by getPriceUI; initDataApplication replaces it, together with
     * LOCAL_LANGUAGE, with the localized resource strings.
     */
    public static String currency = "dt";
    public static String short_day = "jour";
    //********************************************************************
    // Photo path
    //********************************************************************
    public static String PATH_IMAGES = Environment.getExternalStorageDirectory() + "/beautyzayn/Images/";
    public static int DEFAULT_DISTANCE_SEARCH = 100;
    //********************************************************************

    public static int DATE_FORMAT = 1; // 1 : dd/MM/yyyy, 2 : MM/dd/yyyy

    //********************************************************************
    // Nombre de décimales des montants
    //********************************************************************
    public static int precision_montant = 2;

    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------
    //********************************************************************
    // Types de comptes
    //********************************************************************
    public enum AccountMode {
        /**
         * Each constant carries a fixed int code exposed through getValue; every enum below
         * follows the same pattern, and the methods in this class compare these codes rather than
         * the constants themselves.
         */
        CUSTOMER(1),
        OWNER(2);

        private final int value;

        AccountMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Sexes person
    //********************************************************************
    public enum Sexe {
        MALE(1),
        FEMALE(2);

        private final int value;

        Sexe(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Statut du salon
    //********************************************************************
    public enum StatusSalon {
        ONLINE(1),
        STANDBY(2),
        REFUSED(3);

        private final int value;

        StatusSalon(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Statut de la demande de salon
    //********************************************************************
    public enum StatusRequestSalon {
        CREATED(1),
        ACCEPTED_OWNER(2),
        REFUSED_OWNER(3),
        ACCEPTED_USER(4),
        REFUSED_USER(5);

        private final int value;

        StatusRequestSalon(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Les types des listes déroulantes
    //********************************************************************
    public enum SpnTypeItem {
        TypeSalon(1),   // Liste des types des salons
        Category(2);    // Liste des catégories des services/produits

        private final int value;

        SpnTypeItem(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Mise en place de la page de la gallerie photo
    //********************************************************************
    public enum GalleryFrom {
        SALON_NEW(1),   // Nouveau salon
        SALON_EDIT(2);  // Modification salon

        private final int value;

        GalleryFrom(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Message de type dialogue
    //********************************************************************
    public enum TypeDialogMessage {
        /**
         * SendMessage picks the dialog title and icon from this code; the four values map to the
         * Information, Warning, Choose and Error strings and their icons.
         */
        INFO(1),
        WARNING(2),
        INTERROGATION(3),
        ERROR(4);

        private final int value;

        TypeDialogMessage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Les types des notifications
    //********************************************************************
    public enum TypeNotification {
        PRIVATE_MESSAGE(1),
        RECEIVED_REQUEST(2),
        ACCEPTED_REQUEST(3),
        REFUSED_REQUEST(4),
        CONFIRMED_REQUEST(5),
        VOTE_SALON_NEW_MESSAGE(6),
        VOTE_SALON_UPDATE_MESSAGE(7),
        VOTE_USER_NEW_MESSAGE(8),
        VOTE_USER_UPDATE_MESSAGE(9),
        EMPTY_SEARCH(10),
        VOTE_SERVICE_NEW_MESSAGE(11),
        VOTE_SERVICE_UPDATE_MESSAGE(12),
        VOTE_EXPERT_NEW_MESSAGE(13),
        VOTE_EXPERT_UPDATE_MESSAGE(14)
        ;

        private final int value;

        TypeNotification(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Les types des fragments vides
    //********************************************************************
    public enum TypeEmptyFragment {
        REQUESTS_TENANT(1),
        REQUESTS_OWNER(2),
        CARS(3),
        RENTALS(4);

        private final int value;

        TypeEmptyFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Les modes de sélections des adresses
    //********************************************************************
    public enum SourceSelectAddress {
        SEARCH(1),
        SALON_NEW(2),
        SALON_EDIT(3),
        USER_NEW(4),
        USER_EDIT(5),
        SALON_FILTER(6),
        SOCIAL_USER_UPDATE(7)
        ;

        private final int value;

        SourceSelectAddress(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Les valeurs du changement du status de la demande du salon
    //********************************************************************
    public enum StatusRequestSalonChange {
        NO_CHANGE(0),
        WITH_CHANGE(1);

        private final int value;

        StatusRequestSalonChange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Les délais en services
    //********************************************************************
    public enum TypeDelayExtendExpiration {
        /**
         * getDateExpirationByIdTypeExtend turns these codes into offsets: the first three add 7,
         * 14 or 21 days, and the last three add 1, 2 or 3 calendar months.
         */
        ONE_WEEK(1),
        TWO_WEEKS(2),
        THREE_WEEKS(3),
        ONE_MONTH(4),
        TWO_MONTHS(5),
        THREE_MONTHS(6)
        ;

        private final int value;

        TypeDelayExtendExpiration(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //********************************************************************
    // Types de sources de sélection des photos
    //********************************************************************
    public enum ChoosePictureSource {
        USER(1),
        EXPERT_NEW(2),
        EXPERT_FICHE(3);

        private final int value;

        ChoosePictureSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns today's date shifted by dayPlus days, always as dd/MM/yyyy whatever DATE_FORMAT
     * holds; a negative dayPlus gives a past date.
     */
    public static String getDateTime_JJ_MM_YYYY(int dayPlus) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        cal.add(Calendar.DATE, dayPlus);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Returns today plus the delay selected by idTypeExtend, as dd/MM/yyyy. An id that matches no
     * TypeDelayExtendExpiration code leaves the calendar untouched, so today's date comes back.
     */
    public static String getDateExpirationByIdTypeExtend(int idTypeExtend) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        if (idTypeExtend == TypeDelayExtendExpiration.ONE_WEEK.getValue()) {
            cal.add(Calendar.DATE, 7);
        } else if (idTypeExtend == TypeDelayExtendExpiration.TWO_WEEKS.getValue()) {
            cal.add(Calendar.DATE, 14);
        } else if (idTypeExtend == TypeDelayExtendExpiration.THREE_WEEKS.getValue()) {
            cal.add(Calendar.DATE, 21);
        }
        else if (idTypeExtend == TypeDelayExtendExpiration.ONE_MONTH.getValue()) {
            // Calendar clamps the day when months are added, so a 31st day moved into a 30-day
            // month lands on the 30th.
            cal.add(Calendar.MONTH, 1);
        } else if (idTypeExtend == TypeDelayExtendExpiration.TWO_MONTHS.getValue()) {
            cal.add(Calendar.MONTH, 2);
        } else if (idTypeExtend == TypeDelayExtendExpiration.THREE_MONTHS.getValue()) {
            cal.add(Calendar.MONTH, 3);
        }
        return dateFormat.format(cal.getTime());
    }

    /**
     * Returns the short weekday name of a dd/MM/yyyy date in LOCAL_LANGUAGE. A null or empty input
     * uses today, and any parse failure returns an empty string.
     */
    public static String getDayWeek(String dateInput) {
        try {
            SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
            Calendar cal = Calendar.getInstance();

            if(!Toolbox.IsNullOrEmpty(dateInput, "").equals(""))
                cal.setTime(date.parse(dateInput));

            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            Locale locale = new Locale(LOCAL_LANGUAGE);
            DateFormatSymbols dfs = new DateFormatSymbols(locale);
            // getShortWeekdays is indexed directly by Calendar.DAY_OF_WEEK, which runs from 1
            // (Sunday) to 7, so index 0 of the array is never read.
            return dfs.getShortWeekdays()[dayOfWeek];
        }catch (Exception ex){
            return "";
        }
    }

    /**
     * Returns today's date. The month comes first only when formatted is true and DATE_FORMAT is
     * 2; in every other case the result is dd/MM/yyyy.
     */
    public static String getDateTime_JJ_MM_YYYY(boolean formatted) {
        Date date = new Date();
        SimpleDateFormat dateFormat;
        if (formatted && DATE_FORMAT == 2)
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        else
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(date);
    }

    /**
     * Parses dateInput as dd/MM/yyyy, using today when it is empty, adds dayPlus days and returns
     * dd/MM/yyyy. With toFrenchFormat the result goes through ConvertFormatDateToFr, which swaps
     * the first two fields only when DATE_FORMAT is 2. Any parse error returns an empty string.
     */
    public static String getDateTime_JJ_MM_YYYY(String dateInput, int dayPlus, boolean toFrenchFormat) {
        try {
            SimpleDateFormat date;
            date = new SimpleDateFormat("dd/MM/yyyy");

            Calendar cal = Calendar.getInstance();
            if(!Toolbox.IsNullOrEmpty(dateInput, "").equals(""))
                cal.setTime(date.parse(dateInput));

            cal.add(Calendar.DATE, dayPlus);

            String dateReturn = date.format(cal.getTime());
            if(!toFrenchFormat)
                return dateReturn;
            else
                return ConvertFormatDateToFr(dateReturn);
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getDateTime_HH_mm() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    public static int getCurrentYear() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    /**
     * Builds a click listener that opens a 24-hour TimePicker dialog for the clicked view, which
     * is cast to Button. On OK the clicked button gets the chosen time as HH:mm. When
     * btnTimeToUpdate is given, it also gets the chosen time plus one hour.
     */
    public static View.OnClickListener GetOnClickListenerForTimePicker(final Activity currentActivity, final Context context, final Button btnTimeToUpdate) {
        return (new View.OnClickListener() {
            public void onClick(View v) {
                final Button btnDate = (Button) v;

                // Création de la boîte de dialogue
                final AlertDialog.Builder AlertTimePicker = new AlertDialog.Builder(currentActivity);
                // The dialog title shows the current clock time, not the button's current value.
                AlertTimePicker.setTitle(Toolbox.getDateTime_HH_mm());
                AlertTimePicker.setIcon(currentActivity.getResources().getDrawable(R.drawable.dialog_time));

                // On met en place le time picker
                final TimePicker timePicker = new TimePicker(currentActivity);
                timePicker.setIs24HourView(true);

                AlertTimePicker.setView(timePicker);

                // Ajout des boutons
                AlertTimePicker.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnDate.setText(Toolbox.getGoodTimeStringHH_mm(getTimeFromTimePicker(timePicker)));
                        if (btnTimeToUpdate != null) {
                            // Une heure de plus, 23h passe à 0h
                            int h = timePicker.getCurrentHour() != 23 ? timePicker.getCurrentHour() + 1 : 0;
                            timePicker.setCurrentHour(h);
                            btnTimeToUpdate.setText(Toolbox.getGoodTimeStringHH_mm(getTimeFromTimePicker(timePicker)));
                        }
                    }
                });

                AlertTimePicker.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Rien
                    }
                });

                AlertTimePicker.show();
            }
        });
    }

    /**
     * Zero-pads the hour (0-23) and the minute to two digits, so hour 9 and minute 5 give 09:05.
     */
    public static String getTimeFromTimePicker(TimePicker t){
        String s = "";
        s += t.getCurrentHour() < 10 ? "0" + t.getCurrentHour()  : t.getCurrentHour();
        s += ":" + (t.getCurrentMinute() < 10 ? "0" + t.getCurrentMinute()  : t.getCurrentMinute());
        return s;
    }

    /**
     * Normalizes H:m text to HH:mm by left-padding each part with zeros, so 7:5 becomes 07:05.
     * Input that does not split into exactly two parts returns 00:00, and parts longer than two
     * characters are kept as they are.
     */
    public static String getGoodTimeStringHH_mm(String inputTime) {
        String t = "00:00";
        String [] tt = inputTime.split(":");
        if(tt != null && tt.length==2){
            String hh = tt[0];
            while(hh.length()<2)
                hh = "0"+hh;
            String hm = tt[1];
            while(hm.length()<2)
                hm = "0"+hm;
            t = hh + ":" + hm;
        }
        return t;
    }

    /**
     * True only for exactly ten characters that parse as dd/MM/yyyy with lenient parsing off, so
     * impossible days such as a 31st of February are rejected. The length check matters because
     * parse stops after the pattern and ignores trailing characters. A null input throws inside
     * the try and ends as false.
     */
    public static boolean IsCorrectDate(String date_dd_MM_yyyy) {
        try {
            if (date_dd_MM_yyyy.length() == 10) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                dateFormat.setLenient(false);
                dateFormat.parse(date_dd_MM_yyyy);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    // return 1 : date1 > date2
    // return -1 : date1 < date2
    // return 0 : date1 == date2
    public static int compareDate(String date1, String date2) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            sdf.setLenient(false);
            return sdf.parse(date1).compareTo(sdf.parse(date2));
        } catch (Exception e) {
            Log.e(TAG, "ER:" + e.toString());
            return -1;
        }
    }

    // return 1 : date1 > date2
    // return -1 : date1 < date2
    // return 0 : date1 == date2
    public static int compareDateAndHHmm(String date1, String date2) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            sdf.setLenient(false);
            return sdf.parse(date1).compareTo(sdf.parse(date2));
        } catch (Exception e) {
            Log.e(TAG, "ER:" + e.toString());
            return -1;
        }
    }

    /**
     * Works like the time picker listener. On OK the clicked Button and, if given, btnToUpdate
     * both receive the picked date formatted by getDateFromDatePicker, which follows DATE_FORMAT.
     * The title shows today's date in the display format.
     */
    public static View.OnClickListener GetOnClickListenerForDatePicker(final Activity currentActivity, final Context context, final Button btnToUpdate) {
        return (new View.OnClickListener() {
            public void onClick(View v) {
                final Button btnDate = (Button) v;

                // Création de la boîte de dialogue
                final AlertDialog.Builder AlertDatePicker = new AlertDialog.Builder(currentActivity);
                AlertDatePicker.setTitle(Toolbox.getDateTime_JJ_MM_YYYY(true));
                AlertDatePicker.setIcon(currentActivity.getResources().getDrawable(R.drawable.dialog_time));

                final DatePicker datePicker = new DatePicker(currentActivity);

                AlertDatePicker.setView(datePicker);

                // Ajout des boutons
                AlertDatePicker.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btnDate.setText(Toolbox.getDateFromDatePicker(datePicker));
                        if (btnToUpdate != null)
                            btnToUpdate.setText(Toolbox.getDateFromDatePicker(datePicker));
                    }
                });

                AlertDatePicker.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Rien
                    }
                });

                AlertDatePicker.show();
            }
        });
    }

    /**
     * DatePicker months are 0-based, hence the +1. Day and month are zero-padded, and DATE_FORMAT
     * 2 puts the month first, so day 5 of the third month gives 03/05/yyyy instead of 05/03/yyyy.
     */
    public static String getDateFromDatePicker(DatePicker t) {
        return DATE_FORMAT == 2 ?
                (t.getMonth() + 1 < 10 ? "0" : "") + (t.getMonth() + 1) + "/" + (t.getDayOfMonth() < 10 ? "0" + t.getDayOfMonth() : t.getDayOfMonth()) + "/" + t.getYear()
                :
                (t.getDayOfMonth() < 10 ? "0" + t.getDayOfMonth() : t.getDayOfMonth()) + "/" + (t.getMonth() + 1 < 10 ? "0" : "") + (t.getMonth() + 1) + "/" + t.getYear();
    }

    /**
     * Reorders a dd/MM/yyyy string, optionally followed by a time (19 characters as dd/MM/yyyy
     * HH:mm:ss), into the display order. With DATE_FORMAT 2 the first two fields are swapped;
     * otherwise the same text is rebuilt. substring(6) keeps the year and any time part. Any other
     * length, null included, returns an empty string.
     */
    public static String ConvertFormatDate(String date_Input) {
        if ((Toolbox.IsNull(date_Input, "").length() == 10) || (Toolbox.IsNull(date_Input, "").length() == 19)) {
            return DATE_FORMAT == 2 ?
                    date_Input.substring(3, 5) + "/" + date_Input.substring(0, 2) + "/" + date_Input.substring(6) :
                    date_Input.substring(0, 2) + "/" + date_Input.substring(3, 5) + "/" + date_Input.substring(6);
        } else {
            return "";
        }
    }

    /**
     * Converts only the first ten characters as a date and appends the rest unchanged. Input of
     * ten characters or fewer returns an empty string.
     */
    public static String ConvertFormatDateTime(String date_Input) {
        // Si c'est une date -> on la convertit
        if (Toolbox.IsNull(date_Input, "").length() > 10) {
            return ConvertFormatDate(date_Input.substring(0, 10)) + date_Input.substring(10);
        } else {
            return "";
        }
    }

    /**
     * Expects yyyy-MM-dd, a one-character separator and a time (at least 19 characters). It
     * returns dd/MM/yyyy, a space and everything from index 11; the separator at index 10 is
     * dropped.
     */
    public static String ConvertToFRDateTime(String date_Input) {
        // Si c'est une date -> on la convertit
        if (Toolbox.IsNull(date_Input, "").length() > 18) {
            return date_Input.substring(8, 10) + "/" + date_Input.substring(5, 7) + "/" + date_Input.substring(0, 4) + " " + date_Input.substring(11);
        } else {
            return "";
        }
    }

    /**
     * Zero-pads day and month to two digits. The month is used as given, so callers pass 1-12, and
     * the year is not padded.
     */
    public static String getStringDateFR(int day, int month, int year) {
        String d;
        String m;
        if(day < 10)
        {
            d = "0"+day;
        }
        else
            d = day+"";

        if(month < 10)
        {
            m = "0"+month;
        }
        else
            m = month+"";

        return d+"/"+m+"/"+year;
    }

    /**
     * Splits a compact eight-character yyyyMMdd string by position into dd/MM/yyyy; any other
     * length returns an empty string.
     */
    public static String ConvertDateFromYYYYMMDD_To_DD_MM_YYYY(String dateInput) {
        if ((Toolbox.IsNull(dateInput, "").length() == 8)) {
            return dateInput.substring(6) + "/" + dateInput.substring(4, 6) + "/" + dateInput.substring(0, 4);
        } else {
            return "";
        }
    }

    /**
     * Reads the fields of a yyyy-MM-dd prefix by position and reorders them as dd/MM/yyyy;
     * anything after the tenth character is ignored.
     */
    public static String ConvertToFRDate(String date_Input) {
        // Si c'est une date -> on la convertit
        if (Toolbox.IsNull(date_Input, "").length() >= 10) {
            return date_Input.substring(8, 10) + "/" + date_Input.substring(5, 7) + "/" + date_Input.substring(0, 4);
        } else {
            return "";
        }
    }

    /**
     * Uses the same positions as ConvertToFRDate but returns only dd/MM.
     */
    public static String ConvertToFRDate_dd_MM(String date_Input) {
        // Si c'est une date -> on la convertit
        if (Toolbox.IsNull(date_Input, "").length() >= 10) {
            return date_Input.substring(8, 10) + "/" + date_Input.substring(5, 7);
        } else {
            return "";
        }
    }

    /**
     * Reorders dd/MM/yyyy into year, month and day joined by sign, with sign also appended at the
     * end, so sign '-' gives yyyy-MM-dd-. Only input of exactly ten characters is converted.
     */
    public static String getStringDate_YYYY_MM_DD(String inputDate, String sign) {
        // Si c'est une date au format dd/MM/yyyy -> on la convertit
        if (Toolbox.IsNull(inputDate, "").length() == 10) {
            return inputDate.substring(6) + sign + inputDate.substring(3, 5) + sign + inputDate.substring(0, 2) + sign;
        } else {
            return "";
        }
    }

    /**
     * Keeps the first five characters of a dd/MM/yyyy string, which are dd/MM.
     */
    public static String ConvertToFRDate_dd_MM_From_DD_MM_YYYY(String date_Input) {
        // Si c'est une date -> on la convertit
        if (Toolbox.IsNull(date_Input, "").length() >= 10) {
            return date_Input.substring(0, 5);
        } else {
            return "";
        }
    }

    /**
     * Turns "dd/MM/yyyy HH:mm…" into "yyyy-MM-ddTHH:mm…". The separator at index 10 is replaced by
     * 'T', and the time from index 11, if any, is copied.
     */
    public static String ConvertDateTime_dd_MM_yyyy_To_yyyy_MM_dd(String date_Input) {
        // Si c'est une date -> on la convertit
        if (Toolbox.IsNull(date_Input, "").length() >= 10) {
            // Math.min keeps substring in range when the input is exactly ten characters, so a
            // bare date ends with the 'T' and nothing after it.
            return date_Input.substring(6, 10) + "-" + date_Input.substring(3, 5) + "-" + date_Input.substring(0, 2) + "T" + date_Input.substring(Math.min(11, date_Input.length()));
        } else {
            return "";
        }
    }

    public static String getDateTime_JJ_MM_YYYY_HH_mm_ss() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return dateFormat.format(date);
    }

    // Format Date yyyy/MM/dd HH:mm:ss
    public static String getDateTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(date);
    }

    // Format Date AAAAMMJJ(HHMMSS)
    public static String getFileName(String ext) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dateTime = dateFormat.format(date);
        // Stripping '/', ' ' and ':' from yyyy/MM/dd HH:mm:ss leaves fourteen digits, so the names
        // sort by creation time. ext is appended as given and must carry its own dot.
        dateTime = dateTime.replace("/", "");
        dateTime = dateTime.replace(" ", "");
        dateTime = dateTime.replace(":", "");
        return dateTime + ext;

    }

    /**
     * Cuts toward zero to precision_montant decimals instead of rounding. With 2 decimals, 3.14159
     * becomes 314.159, then 314, then 3.14. A value whose text already shows exactly
     * precision_montant decimals is returned unchanged.
     */
    public static float getRoundFloat(float roundF) {
        if (isToRoundFloat("" + roundF)) {
            for (int i = 0; i < precision_montant; i++) {
                roundF *= 10;
            }
            roundF = (int) roundF;
            return (roundF / ((int) Math.pow(10, precision_montant)));
        } else
            return roundF;
    }

    /**
     * Returns the EditText's text, or an empty string when the id is not found or the view is not
     * an EditText, because the cast failure is caught.
     */
    public static String getValueEditText(int id, Activity currentActivity) {
        try {
            return (currentActivity.findViewById(id) == null) ? "" : "" + ((EditText) currentActivity.findViewById(id)).getText();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Does nothing when the id is missing or the view has another type. The other setValue helpers
     * below behave the same way.
     */
    public static void setValueEditText(int id, Activity currentActivity, String val) {
        try {
            if (currentActivity.findViewById(id) != null)
                ((EditText) currentActivity.findViewById(id)).setText(val);
        } catch (Exception e) {
        }
    }

    public static void setValueTextView(int id, Activity currentActivity, String val) {
        try {
            if (currentActivity.findViewById(id) != null)
                ((TextView) currentActivity.findViewById(id)).setText(val);
        } catch (Exception e) {
        }
    }

    public static void setValueTextView(int id, View rowView, String val) {
        try {
            if (rowView.findViewById(id) != null)
                ((TextView) rowView.findViewById(id)).setText(val);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the drawable through Activity.getDrawable; a bad resource id or a wrong view type is
     * swallowed.
     */
    public static void setValueImageView(int id, Activity currentActivity, int ressourceId) {
        try {
            if (currentActivity.findViewById(id) != null)
                ((ImageView) currentActivity.findViewById(id)).setImageDrawable(currentActivity.getDrawable(ressourceId));
        } catch (Exception e) {
        }
    }

    /**
     * True only when an active network exists and reports CONNECTED, so a network that is still
     * connecting, or no network at all, counts as offline.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.getState().compareTo(NetworkInfo.State.CONNECTED) == 0;
    }

    /**
     * Resolves a documents-provider image Uri to a file path. The document id has the form
     * type:id, the part after the colon is matched against MediaStore _ID, and the DATA column of
     * the first row is returned. No cursor or no matching row gives an empty string.
     */
    public static String getRealPathFromURI(Uri contentUri, Activity currentContext) {
        String selectImagePath = "";

        String id = DocumentsContract.getDocumentId(contentUri);
        String[] column = {MediaStore.Images.Media.DATA};
        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = currentContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                column, sel, new String[]{id.split(":")[1]}, null);

        int columnIndex = 0;

        if (cursor != null) {
            columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                selectImagePath = cursor.getString(columnIndex);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        return selectImagePath;
    }

    public static boolean IsNullOrEmpty(String values) {
        return values == null || values.equals("");
    }

    public static boolean IsNullOrEmptyEditText(Activity currentActivity, int idEditTextValue) {
        return IsNullOrEmpty(getValueEditText(idEditTextValue, currentActivity));
    }

    /**
     * Returns the fallback for null or empty input. Many helpers here call it with an empty
     * fallback to turn null into an empty string before comparing.
     */
    public static String IsNullOrEmpty(String inputValue, String valueReturnedIf) {
        return inputValue == null || inputValue.equals("") ? valueReturnedIf : inputValue;
    }

    /**
     * Forces inputValue to exactly length characters. Longer text is cut and shorter text is
     * right-padded with spaces, so abc at 5 gives abc plus two spaces. Null is treated as empty
     * and becomes all spaces.
     */
    public static String completString(String inputValue, int length) {

        String retour = Toolbox.IsNullOrEmpty(inputValue, "");
        if (retour.length() > length)
            retour = retour.substring(0, length);
        else {
            while (retour.length() < length)
                retour += " ";
        }

        return retour;
    }


    /**
     * Unlike the two-argument IsNullOrEmpty, this returns an empty string as is; only null takes
     * the fallback.
     */
    public static String IsNull(String value, String valueReturnedIf) {
        return value == null ? valueReturnedIf : value;
    }

    /**
     * Parses the integer part of a decimal string. Commas count as dots and everything from the
     * first dot is dropped, so 12,7 and 12.7 both give 12 and -3.9 gives -3. Unparseable input,
     * null included, is logged and returns valueReturnedErreur.
     */
    public static int TryParseInt(String valueString, int valueReturnedErreur) {
        try {
            if (valueString.replace(",", ".").indexOf(".") == -1)
                return Integer.parseInt(valueString);
            else
                return Integer.parseInt("" + valueString.replace(",", ".").substring(0, valueString.replace(",", ".").indexOf(".")));
        } catch (Exception erreur) {
            Log.e("YY", "Exc: " + valueString + ":err:" + erreur.toString() + ">>" + erreur.getMessage());
            return valueReturnedErreur;
        }
    }

    /**
     * Parses the string, then cuts it to precision_montant decimals through getRoundFloat; the
     * fallback value is cut the same way. Float.parseFloat accepts only a dot as the decimal mark.
     */
    public static float TryParseFloat(String valueString, float valueReturnedErreur) {
        float val;
        try {
            val = Float.parseFloat(valueString);
        } catch (Exception erreur) {
            return getRoundFloat(valueReturnedErreur);
        }
        return getRoundFloat(val);
    }

    /**
     * Same parse as TryParseFloat without the decimal cut; it is package-private.
     */
    static float TryParseFloatWithOutRound(String valueString, float valueReturnedErreur) {
        float val;
        try {
            val = Float.parseFloat(valueString);
        } catch (Exception erreur) {
            return valueReturnedErreur;
        }
        return val;
    }

    public static double TryParseDouble(String valueString, double valueReturnedErreur) {
        double val;
        try {
            val = Double.parseDouble(valueString);
        } catch (Exception erreur) {
            return valueReturnedErreur;
        }
        return val;
    }

    /**
     * Unlike TryParseInt, any decimal part makes Integer.valueOf fail, so 12.7 returns
     * valueReturnedErreur.
     */
    public static int ConvertToInt(String valueString, int valueReturnedErreur) {
        try {
            return Integer.valueOf(valueString);
        } catch (Exception erreur) {
            return valueReturnedErreur;
        }
    }

    /**
     * Returns the text from the last dot, dot included, so a/b.c.jpg gives .jpg. A path with no
     * dot, or null, gives an empty string.
     */
    public static String getExtensionFile(String path) {
        String ext = "";
        if (path != null && path.indexOf(".") != -1)
            ext = path.substring(path.lastIndexOf("."));
        return ext;
    }

    /**
     * Replaces every '/' with '_' and removes newlines; null passes through as null.
     */
    public static String purifyString(String value) {
        return value == null ? value : value.replace("/", "_").replace("\n", "");
    }

    /**
     * Drops a trailing .0 from float text. When the first dot is the next-to-last character, every
     * ".0" is removed, so 12.0 becomes 12 while 12.5 and 12.25 stay unchanged.
     */
    public static String PurifierStringFloat(String inputString) {
        return inputString != null && inputString.indexOf(".") == inputString.length() - 2 ? inputString.replace(".0", "") : inputString;
    }

    /**
     * Returns a percentage of a price, cut to precision_montant decimals, so 15 percent of 200
     * gives 30.0.
     */
    public static float GetCalculValuePourcentage(float prixInit, float valPourcentage) {
        return getRoundFloat((valPourcentage * prixInit) / 100f);
    }

    /**
     * Decides whether getRoundFloat must act. When a comma or dot is present, it returns false
     * only if exactly precision_montant characters follow the first separator; text without a
     * separator returns true. With 2 decimals, 3.5 gives true and 3.25 gives false.
     */
    public static boolean isToRoundFloat(String value) {
        if (value.replace(",", ".").indexOf(".") != -1) {
            String val = value.replace(",", ".");
            if (val.indexOf(".") < val.length()) {
                if (val.substring(val.indexOf(".") + 1, val.length()).length() == precision_montant)
                    return false;
                else
                    return true;
            } else
                return true;
        }
        return true;
    }

    /**
     * Walks the cursor from its first row and returns the zero-based index of the first row whose
     * columnIndex value equals id. It returns -1 when the cursor is empty or nothing matches. The
     * cursor is left on the matching row or past the last one, so callers reposition it before
     * reading.
     */
    public static int getItemPositionById(int id, int columnIndex, Cursor cursor) {
        if (!cursor.moveToFirst())
            return -1;
        int i = 0;
        boolean found = false;
        do {
            if (cursor.getInt(columnIndex) == id) {
                found = true;
                break;
            }
            i++;
        } while (cursor.moveToNext());

        if (found)
            return i;

        return -1;
    }

    /**
     * Same search as the overload above, fixed to column 0.
     */
    public static int getItemPositionById(int id, Cursor cursor) {
        if (!cursor.moveToFirst())
            return -1;
        int i = 0;
        boolean found = false;
        do {
            if (cursor.getInt(0) == id) {
                found = true;
                break;
            }
            i++;
        } while (cursor.moveToNext());

        if (found)
            return i;

        return -1;
    }

    /**
     * Returns the button text. When toFrenchDate is set, the text is not empty and DATE_FORMAT is
     * 2, MM/dd/yyyy text is turned back into dd/MM/yyyy. A missing button or any failure gives an
     * empty string.
     */
    public static String getValueButtonText(int id, Activity currentActivity, boolean toFrenchDate) {
        try {
            Button b = currentActivity.findViewById(id);
            return b == null ?
                    "" :
                    (toFrenchDate && !("" + b.getText()).equals("") ?
                            (DATE_FORMAT == 2 ? ConvertFormatDateToFr("" + b.getText()) : "" + b.getText()) :
                            "" + b.getText());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Swaps the first two fields of a ten-character date when DATE_FORMAT is 2 and returns it
     * unchanged otherwise; any other length, null included, gives an empty string. The swap works
     * both ways, turning MM/dd/yyyy into dd/MM/yyyy and back.
     */
    public static String ConvertFormatDateToFr(String date_Input) {
        if (Toolbox.IsNull(date_Input, "").length() == 10) {
            if (DATE_FORMAT == 2)
                return date_Input.substring(3, 5) + "/" + date_Input.substring(0, 2) + "/" + date_Input.substring(6);
        } else {
            return "";
        }
        return date_Input;
    }

    public static void setValueButtonText(int id, Activity currentActivity, String val) {
        try {
            if (currentActivity.findViewById(id) != null)
                ((Button) currentActivity.findViewById(id)).setText(val);
        } catch (Exception ignored) {
        }
    }

    public static void setCheckedToggleButton(int id, Activity currentActivity, boolean isChecked) {
        try {
            if (currentActivity.findViewById(id) != null)
                ((ToggleButton) currentActivity.findViewById(id)).setChecked(isChecked);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a one-button dialog whose title and icon follow type, matched through the getValue
     * codes. The OK button has no listener, so it only dismisses the dialog.
     */
    public static void SendMessage(final Context context, String message, TypeDialogMessage type) {
        final AlertDialog.Builder alertDial = new AlertDialog.Builder(context);

        alertDial.setMessage(message);
        alertDial.setPositiveButton(R.string.OK, null);

        if (type.getValue() == TypeDialogMessage.INFO.getValue()) {
            alertDial.setTitle(context.getString(R.string.Information));
            alertDial.setIcon(context.getResources().getDrawable(R.drawable.ic_info));
        } else if (type.getValue() == TypeDialogMessage.WARNING.getValue()) {
            alertDial.setTitle(context.getString(R.string.Warning));
            alertDial.setIcon(context.getResources().getDrawable(R.drawable.ic_warning));
        } else if (type.getValue() == TypeDialogMessage.INTERROGATION.getValue()) {
            alertDial.setTitle(context.getString(R.string.Choose));
            alertDial.setIcon(context.getResources().getDrawable(R.drawable.ic_interro));
        } else if (type.getValue() == TypeDialogMessage.ERROR.getValue()) {
            alertDial.setTitle(context.getString(R.string.Error));
            alertDial.setIcon(context.getResources().getDrawable(R.drawable.ic_error));
        }
        alertDial.show();
    }

    /**
     * Builds a new Gson on each call that reads and writes dates as yyyy-MM-dd'T'HH:mm:ss, with no
     * time zone part.
     */
    public static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return builder.create();
    }

    /**
     * Replaces literal {0}, {1} and later placeholders with args in order, so "{0} of {1}" with 2
     * and 5 gives "2 of 5". Placeholders without a matching argument stay in the text, and a call
     * with no args returns format unchanged.
     */
    public static String StringFormat(String format, String... args) {
        if (args != null && args.length > 0) {
            String stringFormat = format;

            for (int i = 0; i < args.length; i++) {
                stringFormat = stringFormat.replace("{" + i + "}", args[i]);
            }

            return stringFormat;
        }

        return format;
    }

    /**
     * Asks for confirmation and finishes currentActivity only on OK; Cancel just dismisses the
     * dialog.
     */
    public static void confirmExitApplication(final Activity currentActivity, final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);

        alertDialog.setTitle(R.string.exit);
        alertDialog.setMessage(R.string.ask_exit);
        alertDialog.setIcon(currentActivity.getResources().getDrawable(R.drawable.ic_exit));

        alertDialog.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                currentActivity.finish();
            }
        });

        alertDialog.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Rien
            }
        });
        alertDialog.show();
    }

    /**
     * Informational dialog whose only button, OK, finishes currentActivity.
     */
    public static void OkAndFinishActivity(final Activity currentActivity, final Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(currentActivity.getResources().getDrawable(R.drawable.ic_info));
        alertDialog.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                currentActivity.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * DrawableCompat.wrap may return a different object, so callers must use the returned
     * drawable. SRC_IN keeps the drawable's alpha shape and paints it with color.
     */
    public static Drawable tintMyDrawable(Drawable drawable, int color) {
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);

        return drawable;
    }

    /**
     * Joins two phone numbers with " / " only when both are non-empty; otherwise plain
     * concatenation returns whichever one is present.
     */
    public static String getSalonPhonesUI(String phone1st, String phone2nd) {
        if (IsNullOrEmpty(phone1st) || IsNullOrEmpty(phone2nd))
            return phone1st + phone2nd;
        else
            return phone1st + " / " + phone2nd;
    }

    /**
     * Timing text holds a start-end range. After spaces are removed, the first five characters are
     * the start, so "09:00 - 18:00" gives 09:00.
     */
    public static String getStartTimingUI(String strTiming) {
        String timing = IsNullOrEmpty(strTiming) ? "" : strTiming.replace(" ", "");
        if(timing.length() > 4) timing = timing.substring(0, 5);
        return  timing ;
    }

    /**
     * Zero-pads an hour below 10, so 7 gives 07.
     */
    public static String getHourTimeUI(int _hour) {
        return _hour >= 10 ? "" + _hour : "0" + _hour;
    }

    /**
     * After spaces are removed, characters 6 to 10 are the end time, so "09:00-18:00" gives 18:00.
     * Text of ten characters or fewer is returned whole.
     */
    public static String getEndTimingUI(String strTiming) {
        String timing = IsNullOrEmpty(strTiming) ? "" : strTiming.replace(" ", "");
        if(timing.length() > 10) timing = timing.substring(6, 11);
        return  timing ;
    }

    /**
     * A day counts as closed when it has no timing or its range is 00:00-00:00, ignoring spaces.
     */
    public static boolean IsClosedDay(String startTiming) {
        return IsNullOrEmpty(startTiming) || startTiming.replace(" ", "").equals("00:00-00:00");
    }

    public static String getNbVoteWithReviewsUI(int _nbVote, String _reviewsText, String _noVoteText) {
        return _nbVote > 0 ? _nbVote + " " + _reviewsText : _noVoteText;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits. Adding 0x100 before converting and dropping the first digit keeps a leading zero, so
     * byte 0x0a becomes 10a and then 0a. If MD5 is unavailable, an empty string is returned.
     */
    public static String getHashString(String toHash) {
        String retour = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toHash.getBytes());
            byte hashage[] = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hashage.length; i++)
                sb.append(Integer.toString((hashage[i] & 0xff) + 0x100, 16).substring(1));
            retour = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retour;
    }

    public static Exception getExceptionFromMessage(String errorMessage) {
        return new Exception("Custom ERROR: " + errorMessage);
    }

    /**
     * Must run before salon type labels, getDayWeek or getPriceUI are used. It replaces
     * LOCAL_LANGUAGE and currency with the localized resources and fills hTypeSalon with the seven
     * salon type labels under keys 1 to 7. Calling it again overwrites the same keys.
     */
    public static void initDataApplication(Activity context) {
        // On initialise les variables
        LOCAL_LANGUAGE = context.getString(R.string.local_language);
        currency = context.getString(R.string.currency);

        // Les types des salons
        hTypeSalon.put(1, context.getString(R.string.salon_maquillage));
        hTypeSalon.put(2, context.getString(R.string.institut_beaute));
        hTypeSalon.put(3, context.getString(R.string.salon_coiffure));
        hTypeSalon.put(4, context.getString(R.string.salon_manucure));
        hTypeSalon.put(5, context.getString(R.string.salon_massages));
        hTypeSalon.put(6, context.getString(R.string.hammam_sauna_spa));
        hTypeSalon.put(7, context.getString(R.string.barber_shop));
    }

    public static List<ItemSpinner> getItemSpinnerList(int typeItemSpn, String textFirst) {
        List<ItemSpinner> list = new ArrayList<>();
        return list;
    }

    // return position
    public static int getItemIndexById(List<ItemSpinner> listSpn, int idToFind) {
        // Returns the index of the first item whose id is idToFind. A null list or no match
        // returns 0, which selects the first entry rather than signalling absence.
        if (listSpn != null) {
            for (ItemSpinner spn : listSpn) {
                if (spn.id == idToFind)
                    return listSpn.indexOf(spn);
            }
        }
        return 0;
    }

    // return 0 if nothing selected
    public static int getSelectedSpinnerItemId(Spinner spn) {
        // The cast requires the spinner adapter to hold ItemSpinner objects. With nothing selected
        // it returns 0, the same id used by the leading "all" entries.
        ItemSpinner selectedItem = (ItemSpinner) spn.getSelectedItem();
        if (selectedItem != null)
            return selectedItem.id;
        else
            return 0;
    }

    // Types des salons
    public static Hashtable<Integer, String> hTypeSalon = new Hashtable<>();
    /**
     * Lists salon types in a fixed display order (7, 6, 2, 3, 4, 1, 5) rather than by id,
     * optionally preceded by an id 0 entry labelled allTypesLabel. The labels come from
     * hTypeSalon, so they are null until initDataApplication has run.
     */
    public static List<ItemSpinner> getTypesSalonItemSpinner(String allTypesLabel) {
        List<ItemSpinner> retour = new ArrayList<>();
        if (!IsNullOrEmpty(allTypesLabel)) retour.add(new ItemSpinner(0, allTypesLabel));

        retour.add(new ItemSpinner(7, hTypeSalon.get(7)));
        retour.add(new ItemSpinner(6, hTypeSalon.get(6)));
        retour.add(new ItemSpinner(2, hTypeSalon.get(2)));
        retour.add(new ItemSpinner(3, hTypeSalon.get(3)));
        retour.add(new ItemSpinner(4, hTypeSalon.get(4)));
        retour.add(new ItemSpinner(1, hTypeSalon.get(1)));
        retour.add(new ItemSpinner(5, hTypeSalon.get(5)));
        return retour;
    }

    /**
     * Joins the labels of typesIds with ", ". The loop leaves a trailing ", ", one more "," is
     * added and the resulting ", ," is removed, so ids 1 and 3 give "label1, label3". An empty
     * table or id list returns an empty string.
     */
    public static String getStringFromHList(Hashtable<Integer, String> hTypes, List<Integer> typesIds) {
        String retour = "";
        String hTypesStr = "";
        if (hTypes.size() > 0 && typesIds.size() > 0) {
            for (int i = 0; i < typesIds.size(); i++)
                hTypesStr += hTypes.get(typesIds.get(i)) + ", ";

            retour = hTypesStr + ",";
            retour = retour.replace(", ,", ""); // Retire le séparateur final
        }
        return retour;
    }

    /**
     * Returns the text after the last '/'; a path without '/' comes back whole because lastIndexOf
     * gives -1.
     */
    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Adds an optional id 0 entry first, then one entry per key in the Hashtable's iteration
     * order, which is not sorted by id.
     */
    public static List<ItemSpinner> getItemSpinnerListFromHashtable(Hashtable<Integer, String> hList, String labelFirst) {
        List<ItemSpinner> list = new ArrayList<>();
        // Si on a une première ligne (all, all types...)
        if (!IsNullOrEmpty(labelFirst, "").equals("")) list.add(new ItemSpinner(0, labelFirst));

        if (hList != null && hList.size() > 0) {
            Integer[] ids = hList.keySet().toArray(new Integer[hList.size()]);
            for (int i = 0; i < ids.length; i++)
                list.add(new ItemSpinner(ids[i], hList.get(ids[i])));
        }
        return list;
    }

    /**
     * The getMyVote methods compare this id, as a string, with each vote's idUserC; it stays 0
     * until assigned.
     */
    public static int currentIdUser = 0;

    /**
     * Returns the first name followed by the upper-cased initial of the last name and a dot, so
     * First and last give "First L."; with no last name, only the first name is returned.
     */
    public static String getNameUserVote(String _firstName, String _lastName) {
        String _nameUserVote = "";
        _nameUserVote += _firstName;

        if (!IsNullOrEmpty(_lastName, "").equals(""))
            _nameUserVote += (" " + ("" + _lastName).charAt(0) + ".").toUpperCase();

        return _nameUserVote;
    }

    /**
     * Distances are in meters. Below 10 the inf_10 resource string and the meter unit are shown,
     * below 1000 whole meters, and otherwise whole kilometers cut down, so 2750 gives 2 km.
     */
    public static String getDistanceUI(Context context, float _distance) {
        if (_distance < 1000) {
            if (_distance < 10)
                return context.getString(R.string.inf_10) + " " + context.getString(R.string.m);
            else
                return ((int) _distance) + " " + context.getString(R.string.m);
        } else
            return ((int) _distance) / 1000 + " " + context.getString(R.string.km);

    }

    /**
     * Turns minutes into text: 135 gives "2 h 15 min", 60 gives "1 h", 45 gives "45 min" and 0
     * gives an empty string.
     */
    public static String getDurationTimeUI(int _durationTime) {
        String retour = "";
        int h = _durationTime / 60;
        int min = _durationTime - (h * 60);
        if(h>0) retour += h + " h";
        if(min>0) retour += (h > 0 ? " " : "")+min+" min";

        return retour;
    }

    /**
     * Returns the prefix plus the discount cut to a whole number and " %"; a zero discount gives
     * an empty string.
     */
    public static String getDiscountUI(String _discount, float _discountVal) {
        String retour = "";
        if (_discountVal != 0f)
            retour = _discount + ((int) _discountVal) + " %";
        return retour;
    }

    /**
     * Returns the whole-number price followed by currency; a zero price gives an empty string.
     */
    public static String getPriceUI(float _price) {
        String retour = "";
        if (_price != 0f) retour = ((int) _price) + " " + currency;
        return retour;
    }

    /**
     * Wraps the vote count as " (n)" with a leading space; zero gives an empty string.
     */
    public static String getNbVoteUI(int _nbVote) {
        String retour = "";
        if (_nbVote != 0) retour = " (" + _nbVote + ")";
        return retour;
    }

    /**
     * Returns the first vote whose idUserC string equals currentIdUser, or null. The two methods
     * below do the same for service and expert votes.
     */
    public static VoteSalonDto getMyVoteSalon(List<VoteSalonDto> _lstAllVotes) {
        VoteSalonDto votre = null;

        for (VoteSalonDto v : _lstAllVotes) {
            if (IsNullOrEmpty(v.idUserC, "").equals("" + currentIdUser)) {
                votre = v;
                break;
            }
        }
        return votre;
    }

    public static VoteServiceDto getMyVoteService(List<VoteServiceDto> _lstAllVotes) {
        VoteServiceDto votre = null;

        for (VoteServiceDto v : _lstAllVotes) {
            if (IsNullOrEmpty(v.idUserC, "").equals("" + currentIdUser)) {
                votre = v;
                break;
            }
        }
        return votre;
    }

    public static VoteExpertDto getMyVoteExpert(List<VoteExpertDto> _lstAllVotes) {
        VoteExpertDto votre = null;

        for (VoteExpertDto v : _lstAllVotes) {
            if (IsNullOrEmpty(v.idUserC, "").equals("" + currentIdUser)) {
                votre = v;
                break;
            }
        }
        return votre;
    }

    /**
     * Lists each requested service as " - name: (price)" using getPriceUI, so a zero price shows
     * empty parentheses. The items have no click handler, and OK just closes the dialog.
     */
    public static void showRequestServiceList(Context context, List<RequestSalonServiceDto> requestServices) {
        List<String> lstServices = new ArrayList<>();
        for(RequestSalonServiceDto s : requestServices)
            lstServices.add(" - " + s.nameService + ": (" + Toolbox.getPriceUI(s.price) + ")");

        CharSequence[] cs = lstServices.toArray(new String[lstServices.size()]);

        // Création d'une boîte de dialogue
        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getString(R.string.Prestations));// titre de la boîte de dialogue
        b.setItems(cs, null);

        b.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        AlertDialog dialog = b.create();
        dialog.show();
    }

    /**
     * Picasso callback for a user image. On success, the bitmap Picasso placed in imageUser is
     * replaced by a circular RoundedBitmapDrawable, which requires the loaded drawable to be a
     * BitmapDrawable. On error, the default user image is shown.
     */
    public static Callback getUserCallback(final ImageView imageUser, final Context context) {
        return new Callback() {
            @Override
            public void onSuccess() {
                Bitmap imageBitmap = ((BitmapDrawable) imageUser.getDrawable()).getBitmap();
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                imageDrawable.setCircular(true);
                imageUser.setImageDrawable(imageDrawable);
            }

            @Override
            public void onError(Exception e) {
                imageUser.setImageResource(R.drawable.default_user);
            }
        };
    }

    /**
     * Without an exception, only data is returned. With one, the exception's message and toString
     * are added on separate arrow-prefixed lines.
     */
    public static String getMessageFromException(String data, Exception ex) {
        String retour = "" + data;
        if (ex != null)
            retour = " -->" + data + "\n  -->EXCEPTION MSG:" + ex.getMessage() +
                    "\n  -->EXCEPTION STR:" + ex.toString();
        return retour;
    }

    /**
     * Shows a dialog with a title, a message and a single Close button that only dismisses it.
     */
    public static void simpleAlert(Context context, String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(context.getString(R.string.Close), null);
        builder.create();
        builder.show();
    }

    /**
     * Sets the window's soft input mode to SOFT_INPUT_STATE_ALWAYS_HIDDEN, which takes effect when
     * the window receives focus.
     */
    public static void hideKeyboard(Activity _activity) {
        _activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shows a long snackbar on cLayout with the error background color; SnackbarInformation below
     * differs only in its color.
     */
    public static void SnackbarError(Context context, View cLayout, String msg) {
        Snackbar snackbar = Snackbar.make(cLayout, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.colorSnackbarError));
        snackbar.setAction("Action", null).show();
    }

    public static void SnackbarInformation(Context context, View cLayout, String msg) {
        Snackbar snackbar = Snackbar.make(cLayout, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.colorSnackbarInformation));
        snackbar.setAction("Action", null).show();
    }

    /**
     * Joins name and sub-name with a space, then adds the city in parentheses when present, so
     * Name, Sub and City give "Name Sub (City)".
     */
    public static String getSalonName(String name_, String subName_, String city_) {
        String name = name_ + " " + subName_;
        String city = IsNullOrEmpty(city_) ? "" : (" (" + city_ + ")");
        return name + city;
    }

    /**
     * The date must start with yyyy-MM-dd for ConvertToFRDate. The result is the dd/MM/yyyy date,
     * _text and the time, separated by spaces.
     */
    public static String getDateTimeUI(String _inputDate, String _inputTime, String _text) {
        String date = ConvertToFRDate(_inputDate);
        return date + " " + _text + " " + _inputTime;
    }

    /**
     * Shows a positive rate with a comma as the decimal mark, so 4.5 gives 4,5; zero or a negative
     * rate shows "- -".
     */
    public static String getRateUI(float _rate) {
        String r = "";
        if (_rate > 0f) {
            r = ("" + _rate).replace(".", ",");
        } else r = "- -";
        return r;
    }

    /**
     * Disables the view and posts a re-enable 500 ms later on the view's queue, so a quick second
     * tap does nothing.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    public static String getOnFailureErrorMessage(String _message) {
        return " -> " + _message;
    }

    /**
     * Attaches the listener to the button with _id inside the given view; a missing view throws
     * inside the try and is ignored.
     */
    public static void setOnClickButton(View activity, int _id, View.OnClickListener _listener) {
        try {
            Button b = activity.findViewById(_id);
            b.setOnClickListener(_listener);
        } catch (Exception ignored) {
        }
    }

    /**
     * Collects the idSalon of each favorite salon read back from AppPref.
     */
    public static List<String> getIdSalonFavoriteList(Context _context) {
        List<String> salonsFavoritesIds = new ArrayList<>();
        for (SalonDto s : AppPref.getPrefFavoritesSalon(_context))
            salonsFavoritesIds.add(s.idSalon);
        return  salonsFavoritesIds;
    }

    /**
     * Joins ids with commas: [3, 8] builds "3,8," then "3,8,,", and removing ",," leaves "3,8". A
     * null or empty list gives an empty string.
     */
    public static String convertListToString(List<Integer> _listId) {
        String result = "";
        if(_listId != null && _listId.size() > 0) {
            String id = "";
            for (int i = 0; i <_listId.size(); i++) {
                id = String.valueOf(_listId.get(i));
                result += id + ",";
            }
            result += ",";

            // Retire la virgule finale
            result = result.replace(",,", "");
        }
        return result;
    }

    /**
     * Returns the mean of the three rates cut to two decimals: 4, 4 and 5 give 13/3 = 4.333…,
     * times 100 is 433, so the result is 4.33.
     */
    public static float getAverageRate(float _rateTimer, float _rateQuality, float _ratePrice) {
        float _sum = _rateTimer + _rateQuality + _ratePrice;
        float _average = _sum / 3f;
        _average = (float) ((int)(100f * _average)) / 100f;
        return _average;
    }
}
