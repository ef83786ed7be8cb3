package com.galrelin.healthstorylines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * What Android and the web page do for the app in a run: the web sign-in's cookies, services
 * the app starts or binds, and time for the main thread to run what was posted to it.
 */
public class Host {

    public static StandInServer server() {
        return StandInApplication.sServer;
    }

    public static AndroidApplication app() {
        return (AndroidApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs in as the web page does and keeps its cookies for the app's pages. */
    public static void signIn(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().getBaseUrl() + "/api/sessions/login.json").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("sign-in refused: " + connection.getResponseCode());
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(app().HS_URL_APP, cookie);
                }
            }
        }
    }

    /** Lets bindService reach the robospice service, as Android would once it has created it. */
    public static void bindSpiceService() {
        Application app = app();
        Intent intent = new Intent(app, Jackson2GoogleHttpClientSpiceService.class);
        Service service = Robolectric.buildService(Jackson2GoogleHttpClientSpiceService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Jackson2GoogleHttpClientSpiceService.class), service.onBind(intent));
    }

    /** Creates and starts each service the app asked for so far, as Android would. */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (serviceClass != Jackson2GoogleHttpClientSpiceService.class) {
                Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the main thread until the condition holds, failing after the timeout. */
    public static void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
