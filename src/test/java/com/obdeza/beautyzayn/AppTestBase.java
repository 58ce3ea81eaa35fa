package com.obdeza.beautyzayn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.obdeza.beautyzayn.Dto.UserDto;
import com.obdeza.beautyzayn.Login.SplashScreen;
import com.obdeza.beautyzayn.R;
import com.obdeza.beautyzayn.Nav.BaseNavActivity;
import com.obdeza.beautyzayn.Share.AppPref;
import com.obdeza.beautyzayn.Share.SelectAddressActivity;
import com.obdeza.beautyzayn.Tools.Toolbox;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdeza.beautyzayn.server.ReplacementServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the replacement server once, points the app at it, and starts the app as Android does:
 * the manifest's content providers first (Firebase, Picasso).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ReplacementServer server;
    protected static final Gson gson = new Gson();
    private static int unique = 0;
    protected Application app;

    static {
        try {
            server = new ReplacementServer(0, "stubs/server/catalog.json");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("beautyzayn.serverUrl", server.url());
    }

    /** A login that no other test uses. */
    protected static String newLogin(String name) {
        return name + "." + System.nanoTime() + "." + (unique++) + "@mail.example";
    }

    /** Calls the server as another device would; the body is sent as JSON. */
    protected static JsonElement api(String method, String path, Object body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "api/" + path).openConnection();
            http.setRequestMethod(method);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                in.transferTo(reply);
            }
            return gson.fromJson(reply.toString(StandardCharsets.UTF_8), JsonElement.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An account made on another device; returns its id. */
    protected static int seedUser(String login, String password, String firstName, String address) {
        JsonObject user = new JsonObject();
        user.addProperty("login", login);
        user.addProperty("pwd", password);
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", "TESTER");
        user.addProperty("address", address);
        user.addProperty("lat", "36.80");
        user.addProperty("lng", "10.18");
        user.addProperty("active", 1);
        return api("POST", "User/Create", user).getAsJsonObject().get("Id").getAsInt();
    }

    /**
     * An online salon for women of the owner at the given place, made on another device, with one
     * service (price 30, 45 minutes) for each catalogue service id given (in the catalogue a
     * service id is its category id followed by one digit); returns its id.
     */
    protected static int seedSalon(int idOwner, String name, double lat, double lng, int... services) {
        JsonObject salon = new JsonObject();
        salon.addProperty("idOwner", "" + idOwner);
        salon.addProperty("name", name);
        salon.addProperty("idTypeSalon", 3);
        salon.addProperty("address", "1 Avenue Habib Bourguiba, Tunis");
        salon.addProperty("lat", "" + lat);
        salon.addProperty("lng", "" + lng);
        salon.addProperty("isWomen", 1);
        salon.addProperty("description", "A salon");
        salon.addProperty("mobile", "22123456");
        int idSalon = api("POST", "Salon/Create", salon).getAsJsonObject().get("Id").getAsInt();
        updateSalon(idSalon, stored -> stored.addProperty("idStatus", 1));
        for (int idService : services) {
            JsonObject service = new JsonObject();
            service.addProperty("idSalon", "" + idSalon);
            service.addProperty("idService", "" + idService);
            service.addProperty("idCategory", "" + idService / 10);
            service.addProperty("price", 30);
            service.addProperty("nbMinutes", 45);
            service.addProperty("active", 1);
            api("POST", "SalonService/Create", service);
        }
        return idSalon;
    }

    /** An expert of the salon, added on another device; returns its id. */
    protected static int seedExpert(int idSalon, String firstName) {
        JsonObject expert = new JsonObject();
        expert.addProperty("idSalon", idSalon);
        expert.addProperty("firstName", firstName);
        expert.addProperty("lastName", "Expert");
        expert.addProperty("title", "Hairdresser");
        expert.addProperty("active", 1);
        return api("POST", "ExpertSalon/Create", expert).getAsJsonObject().get("Id").getAsInt();
    }

    /** The bytes of a small picture. */
    protected static byte[] picture() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** A picture file of the device, as a picker would hand it on. */
    protected File pictureFile() throws Exception {
        File file = File.createTempFile("picture", ".png", app.getCacheDir());
        Files.write(file.toPath(), picture());
        return file;
    }

    /** A day from today, as the app sends dates: dd/MM/yyyy. */
    protected static String day(int fromToday) {
        return java.time.LocalDate.now().plusDays(fromToday).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** A booking request for the salon's first service, sent from the customer's device; returns its id. */
    protected static int seedRequest(int idCustomer, int idSalon, String date, String message) {
        JsonObject salon = api("GET", "Salon/GetById/" + idSalon + "/1", null).getAsJsonObject();
        JsonObject service = salon.getAsJsonArray("salonServices").get(0).getAsJsonObject();
        JsonObject requested = new JsonObject();
        requested.addProperty("nameService", service.get("nameService").getAsString());
        requested.addProperty("price", service.get("price").getAsFloat());
        requested.addProperty("idRequestSalon", "0");
        requested.addProperty("idSalonService", service.get("idSalonService").getAsString());
        JsonObject request = new JsonObject();
        request.addProperty("idSalon", "" + idSalon);
        request.addProperty("idUserFrom", "" + idCustomer);
        request.addProperty("idStatus", "1");
        request.addProperty("startDate", date);
        request.addProperty("startTime", "10:00");
        request.addProperty("message", message);
        request.addProperty("dateC", day(-1) + " 08:00:00");
        com.google.gson.JsonArray services = new com.google.gson.JsonArray();
        services.add(requested);
        request.add("services", services);
        return api("POST", "RequestSalon/Create", request).getAsJsonObject().get("Id").getAsInt();
    }

    /** The fragment that the home shows. */
    protected static androidx.fragment.app.Fragment shown(Activity home) {
        androidx.fragment.app.FragmentManager fragments = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentById(R.id.FragmentContainer) != null && fragments.findFragmentById(R.id.FragmentContainer).getView() != null);
        return fragments.findFragmentById(R.id.FragmentContainer);
    }

    /** Changes a salon's stored details as its owner would on another device. */
    protected static void updateSalon(int idSalon, java.util.function.Consumer<JsonObject> change) {
        JsonObject stored = api("GET", "Salon/GetById/" + idSalon + "/0", null).getAsJsonObject();
        change.accept(stored);
        api("POST", "Salon/Update", stored);
    }

    @Before
    @SuppressWarnings("unchecked")
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
    }

    /**
     * The app's start for an account that logged in before: its stored profile and mode, then
     * the start screen, which opens the home that it routes to (permissions granted).
     */
    protected Activity startSignedIn(int idUser, Toolbox.AccountMode mode) {
        UserDto user = gson.fromJson(api("GET", "User/GetById/" + idUser, null), UserDto.class);
        AppPref.setUserFirstTime(app, "0");
        AppPref.setPrefUser(app, user);
        AppPref.setAccountModePref(app, mode.getValue());
        shadowOf(app).grantPermissions(BaseNavActivity.PERMISSIONS);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(splash);
    }

    /** Builds the screen that the given one has just started. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Choosing a picture as the user goes through it: in the picker that the given screen opened for a result,
     * a picture of the gallery is chosen.
     */
    protected void pickPicture(Activity picker) {
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).getNextStartedActivity();
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/" + (unique++));
        shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(picture()));
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Chooses a picture from a screen that has just opened the app's picture screen. */
    protected void choosePicture(Activity from) {
        Activity picture = next(from);
        pickPicture(picture);
        if (!picture.isFinishing())
            throw new AssertionError("the picture screen stayed open");
    }

    /** Taps the button that shows this text. */
    protected static void clickText(Activity activity, String text) {
        View button = find(activity.getWindow().getDecorView(), view -> view instanceof Button && text.contentEquals(((TextView) view).getText()));
        if (button == null)
            throw new AssertionError("no button " + text);
        button.performClick();
    }

    /** The first view of the tree, in order, that matches. */
    protected static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Picking an address as the user goes through it: the address screen that the given screen has just
     * started, its search page, and the address and coordinates typed there.
     */
    protected static void pickAddress(Activity from, String address, String latitude, String longitude) {
        Intent toSelect = shadowOf(from).getNextStartedActivity();
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, toSelect).setup().get();
        ShadowActivity.IntentForResult toSearch = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(select).getNextStartedActivity();
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, toSearch.intent).setup().get();
        search.address.setText(address);
        search.latitude.setText(latitude);
        search.longitude.setText(longitude);
        clickText(search, "OK");
        shadowOf(select).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        if (!select.isFinishing())
            throw new AssertionError("the address screen stayed open");
    }

    /** Runs the step while the device is offline, then comes back online. */
    protected void offline(Runnable step) {
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            step.run();
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    /** Taps the button while the device is offline, then comes back online. */
    protected void tapOffline(View button) {
        offline(() -> {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    /**
     * Runs the step on a slow network, checks that it returned before the server answered, then
     * lets the server answer.
     */
    protected static void onASlowNetwork(Runnable step) {
        int late = server.lateReplies();
        server.hold();
        try {
            step.run();
            if (server.lateReplies() != late)
                throw new AssertionError("the main thread waited for the server");
        } finally {
            server.release();
        }
    }

    /** Runs the main thread's queue until the condition holds, as background work finishes. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
