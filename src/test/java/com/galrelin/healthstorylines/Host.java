package com.galrelin.healthstorylines;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.Sync.SyncAdapter.SyncService;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * What Android and the web page do for the app in a run: the web sign-in's cookies, services
 * the app starts or binds, and time for the main thread to run what was posted to it.
 */
public class Host {
    private static final List<ServiceController<? extends Service>> sServices = new ArrayList<>();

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
            ServiceController<? extends Service> running = null;
            for (ServiceController<? extends Service> service : sServices) {
                if (service.get().getClass() == serviceClass) {
                    running = service;
                }
            }
            // A running service is handed the new start; any other is created first.
            if (running != null) {
                running.withIntent(intent).startCommand(0, 1);
            } else if (serviceClass != Jackson2GoogleHttpClientSpiceService.class) {
                sServices.add(Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1));
            }
        }
    }

    /** The running service of this class. */
    public static <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> service : sServices) {
            if (type.isInstance(service.get())) {
                return type.cast(service.get());
            }
        }
        throw new AssertionError(type.getName());
    }

    /** Stops the services of a run, as Android does when the app's process ends. */
    public static void stopServices() throws Exception {
        // The cards and storylines pull threads are static and outlive a run here, so a run ends
        // once its pulls have: a pull left waiting on the next run's main thread would hold back
        // every later pull. So do the screens' background loads, whose results would otherwise
        // reach the next run's screens-to-be with its empty data.
        waitForPulls();
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        runUntil(() -> loads.getActiveCount() + loads.getQueue().size() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), 10000);
        for (ServiceController<? extends Service> service : sServices) {
            service.destroy();
        }
        sServices.clear();
    }

    /** Runs the main thread until the cards and storylines pulls asked for so far have ended. */
    public static void waitForPulls() throws Exception {
        ThreadPoolExecutor cards = (ThreadPoolExecutor) field(CardsSyncHelper.class, null, "SCHEDULED_THREAD_POOL_EXECUTOR");
        Object pages = field(StorylinesSyncHelper.class, null, "CUSTOM_THREAD_POOL_EXECUTOR");
        ThreadPoolExecutor pageThread = (ThreadPoolExecutor) field(pages.getClass(), pages, "mScheduledThreadPoolExecutor");
        Collection<?> pageQueue = (Collection<?>) field(pages.getClass(), pages, "mQueue");
        runUntil(() -> cards.getActiveCount() + cards.getQueue().size() + pageThread.getActiveCount()
                + pageThread.getQueue().size() + pageQueue.size() == 0, 10000);
    }

    /** The user signed in on the web page, the app started and its session synced. */
    public static long signedInUser(String email) throws Exception {
        long userId = server().createAccount(email, "secret", "Ann");
        signIn(email, "secret");
        bindSpiceService();
        StartActivity.createSyncAccount(app());
        startRequestedServices();
        runUntil(() -> app().hasSession(), 10000);
        return userId;
    }

    /**
     * Opens the main screen as Android does: what it loads in the background arrives once it is
     * shown, not between the steps of its start.
     */
    public static MainActivity openMainScreen() {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return main;
    }

    /** Opens the app's main screen as the start does and waits for the day's cards. */
    public static MainActivity mainScreenWithCards() throws Exception {
        MainActivity main = openMainScreen();
        RecyclerView cards = main.findViewById(R.id.cardsRecyclerView);
        runUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The views of this class in the tree, in drawing order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Asks for a cards sync as the cards screen does and waits until it has ended. */
    public static void syncCards() throws Exception {
        shadowOf(app()).clearBroadcastIntents();
        CardsSyncHelper.syncCards(app());
        runUntil(() -> broadcast("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNCED"), 30000);
    }

    /** Runs the app's sync adapter, bound through its declared service, if a sync was asked for. */
    public static boolean runRequestedSync() throws Exception {
        Account account = new Account(HSContentProviderContract.ACCOUNT, HSContentProviderContract.ACCOUNT_TYPE);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, HSContentProviderContract.PROVIDER_AUTHORITY, true);
        if (status.syncRequests == 0) {
            return false;
        }
        status.syncRequests = 0;
        Intent intent = new Intent("android.content.SyncAdapter");
        IBinder binder = Robolectric.buildService(SyncService.class, intent).create().get().onBind(intent);
        final CountDownLatch finished = new CountDownLatch(1);
        // It is the system that starts a sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, HSContentProviderContract.PROVIDER_AUTHORITY, account, status.syncExtras);
        finished.await(10, TimeUnit.SECONDS);
        ShadowBinder.reset();
        return true;
    }

    /** Whether the app sent a broadcast with this action. */
    public static boolean broadcast(String action) {
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** The number of rows the app's content provider answers for the URI. */
    public static int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = app().getContentResolver().query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main thread until the condition holds, failing after the timeout. */
    public static void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The main thread's clock moves on with the wait, so delayed work comes due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
