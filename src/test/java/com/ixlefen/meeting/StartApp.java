/*
 * Manual run that makes sure an XMPP server answers on port 5222, starting one through prosody.sh
 * only when none is listening. It then launches MainActivity, waits until the first visible
 * RecyclerView has rows, and prints the title, the checked bottom tab and the texts of up to five
 * rows. The finally block stops the server only if this run started it.
 */
package com.ixlefen.meeting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlefen.meeting.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Brings up the stand-in servers (stubs/server in this
 * JVM, prosody through stubs/xmpp/prosody.sh), launches MainActivity from the seed user's saved
 * profile as the home screen would, and prints what the screen shows. No assertions.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        boolean prosodyUp = listening(5222);
        if (!prosodyUp) new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", "start").inheritIO().start().waitFor();
        try {
            System.out.println("server: " + StubServer.url() + ", user " + ME);
            MainActivity main = launch();
            // Waits at most 5 s; a timeout is ignored and the printout shows whatever has loaded.
            waitFor(() -> firstList(main.getWindow().getDecorView()) != null
                    && firstList(main.getWindow().getDecorView()).getChildCount() > 0);
            idle(500);
            View root = main.getWindow().getDecorView();
            System.out.println("title: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
            for (int id : new int[] {R.id.navigation_liveclub, R.id.navigation_ixlefen,
                    R.id.navigation_moment, R.id.navigation_message, R.id.navigation_charge}) {
                RadioButton tab = main.findViewById(id);
                if (tab.isChecked()) System.out.println("selected tab: " + tab.getText());
            }
            RecyclerView list = firstList(root);
            // Stops at five rows or at the rows laid out, so a short or missing list prints fewer
            // or none.
            for (int i = 0; list != null && i < Math.min(5, list.getChildCount()); i++) {
                List<String> texts = new ArrayList<>();
                texts(list.getChildAt(i), texts);
                System.out.println("row " + (i + 1) + ": " + String.join(" | ", texts));
            }
        } finally {
            if (!prosodyUp) new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", "stop").inheritIO().start().waitFor();
        }
    }

    static boolean listening(int port) {
        // Any IOException, such as a refused connection, counts as not listening.
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    static RecyclerView firstList(View v) {
        // Depth-first, first match wins; a RecyclerView that is not shown is skipped, but its
        // children are still searched.
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static void texts(View v, List<String> out) {
        // Collects shown, non-empty TextViews in child order; a hidden or empty TextView adds
        // nothing.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
