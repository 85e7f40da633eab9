/*
 * Phone: plays the phone's part for the app under Robolectric (the app's host), for the tests and
 * the start command: it starts the Graph API stand-in and points the app at it, runs the sign-in
 * stand-in that an activity started for a result and hands its answer back, and lets the main
 * looper run until the app's network answers have arrived.
 */
package phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.SignInActivity;
import com.galvinor.services.RequestHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import graph.GraphServer;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {

    private Phone() {
    }

    /** Starts a Graph API stand-in on this machine and points RequestHandler's setting at it. */
    public static GraphServer startGraph() throws IOException {
        GraphServer graph = GraphServer.start();
        System.setProperty(RequestHandler.GRAPH_URL_PROPERTY, graph.url());
        return graph;
    }

    /** Runs the sign-in activity that caller started for a result, and hands its result back. */
    public static void signIn(Activity caller) {
        ShadowActivity shadow = shadowOf(caller);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        ShadowActivity signIn = shadowOf(Robolectric.buildActivity(SignInActivity.class, intent).setup().get());
        shadow.receiveResult(intent, signIn.getResultCode(), signIn.getResultIntent());
    }

    /** Runs the main looper until done holds, for 30 seconds at most (the app's http client retries a refused connection for several seconds). */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app's answer did not come in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
