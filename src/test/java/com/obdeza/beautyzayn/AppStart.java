/*
 * Walks the app from its launcher to the home against the replacement server that the base class
 * starts, printing each screen's class, title and visible texts. Each later screen is built by
 * next from the intent that the previous one started, so the steps must run in this order. The
 * presentation is advanced one click per page from its string array, and the login uses an account
 * seeded on the server just before signing in.
 */
package com.obdeza.beautyzayn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdeza.beautyzayn.Login.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start (README): the launcher screen under Robolectric against the replacement server,
 * then each screen that the user goes through to the home, with what it shows.
 */
public class AppStart extends AppTestBase {

    /**
     * Prints a header with the screen's class name and title, then the texts that collect finds
     * under the window's decor view.
     */
    private static void print(Activity screen) {
        StringBuilder shown = new StringBuilder();
        collect(screen.getWindow().getDecorView(), shown);
        System.out.println("\n== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // A view that is not visible cuts off its whole subtree, so children of a hidden group are
        // never printed even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            // An empty EditText prints its hint in brackets so blank fields still show up; null or
            // empty texts are skipped below.
            CharSequence text = view instanceof EditText && ((EditText) view).getText().length() == 0 ? "[" + ((EditText) view).getHint() + "]" : ((TextView) view).getText();
            if (text != null && text.length() > 0)
                shown.append("\n  ").append(text);
        }
        // Children are visited depth-first in child order, so texts print top to bottom as laid
        // out in the tree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), shown);
    }

    @Test
    public void start() {
        System.out.println("Replacement server at " + server.url());
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print(splash);
        Activity presentation = next(splash);
        String[] pages = presentation.getResources().getStringArray(R.array.presentation_pages);
        // One click per page, idling the main looper after each, so that after the last page the
        // presentation has started the screen that next picks up.
        for (int page = 0; page < pages.length; page++) {
            System.out.println("\n== " + presentation.getClass().getSimpleName() + ", page " + (page + 1) + "\n  " + pages[page]);
            presentation.findViewById(R.id.btn_presentation_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity login = next(presentation);
        print(login);

        // The shared server keeps accounts across tests, so a unique login avoids clashing with
        // accounts made elsewhere.
        String email = newLogin("visitor");
        seedUser(email, "secret1", "Visitor", "Tunis");
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.btn_sign_in).performClick();
        // Sign-in finishes in the background; waitFor runs the main queue until the login screen
        // closes.
        waitFor(login::isFinishing);
        shadowOf(app).grantPermissions(com.obdeza.beautyzayn.Nav.BaseNavActivity.PERMISSIONS);
        Activity home = next(login);
        // Lets work posted within 100 ms run before the home's texts are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        print(home);
    }
}
