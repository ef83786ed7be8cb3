/*
 * Robolectric tests that drive the app's main screens the way a user, a notification, a link or
 * the web page would, then check what the screen shows. Each test prepares an account or session
 * through Host, builds StartActivity or MainActivity, and idles the paused main looper so that
 * posted and delayed work runs before any assertion. Many checks read the URL last loaded into the
 * WebView through loadedUrl, and callFromPage reaches the page's JavaScript bridge by reflection.
 * Waits on background sync go through Host.runUntil with a timeout in milliseconds, and tearDown
 * calls Host.stopServices after every test.
 */
package com.galrelin.healthstorylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.Pubnub.PubnubService;
import com.galrelin.healthstorylines.Ui.Cards.CardsFragment;
import com.galrelin.healthstorylines.Ui.Settings.PreferencesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    /**
     * Returns the URL most recently passed to the WebView's loadUrl, as recorded by its
     * Robolectric shadow, so tests can tell which page a click or intent opened.
     */
    private static String loadedUrl(MainActivity main) {
        WebView web = main.findViewById(R.id.webViewFrag);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** What the web page calls on window.androidInterface. */
    private static void callFromPage(MainActivity main, String method, Object... args) throws Exception {
        // The shadow returns the object the activity registered under the name page script uses,
        // so calling its methods here stands for a call from the page.
        Object bridge = shadowOf((WebView) main.findViewById(R.id.webViewFrag)).getJavascriptInterface("androidInterface");
        for (Method candidate : bridge.getClass().getMethods()) {
            // Matches on name and argument count only, so the first method found with that arity
            // wins; argument types are not checked, and a wrong type fails inside invoke.
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                // The bridge's class need not be public, and invoking even a public method
                // declared in a non-public class throws IllegalAccessException without this.
                candidate.setAccessible(true);
                candidate.invoke(bridge, args);
                return;
            }
        }
        // No method of that name and arity exists, so the test fails naming the method.
        throw new AssertionError(method);
    }

    @Test
    public void withoutASessionTheStartOpensTheWebPagesWithoutTheBottomBar() throws Exception {
        Host.bindSpiceService();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advancing the clock by five seconds runs any delayed start, so the intent StartActivity
        // launched can be read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity gets the same intent StartActivity sent, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no session the page is the bare app URL and the bottom bar stays gone.
        assertEquals(Host.app().HS_URL_APP, loadedUrl(main));
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void theBottomBarSwitchesBetweenCardsStorylinesAndTheWebPages() throws Exception {
        Host.signedInUser("bar@example.com");
        MainActivity main = Host.mainScreenWithCards();

        main.findViewById(R.id.pollsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each button click is followed by an idle so the page load has happened; note the
        // messages page ends in a slash and polls does not.
        assertEquals(Host.app().HS_URL_APP + "polls", loadedUrl(main));
        main.findViewById(R.id.messagesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Host.app().HS_URL_APP + "messages/", loadedUrl(main));
        main.findViewById(R.id.homeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Home does not load a URL but shows the cards fragment again, so the check looks for a
        // visible CardsFragment.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CardsFragment && f.isVisible()));
        main.findViewById(R.id.menu_button).performClick();
        // One second lets the menu's slide run to its end; a translationY of 0 means the menu
        // container is at its resting, open position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, main.findViewById(R.id.bottom_bar_menu_container).getTranslationY(), 0);
    }

    @Test
    public void theBottomBarHidesWhileTheKeyboardIsUp() throws Exception {
        Host.signedInUser("keyboard@example.com");
        MainActivity main = Host.mainScreenWithCards();
        View content = main.findViewById(R.id.activity_main);
        View root = content.getRootView();

        // Laying the content out at half the root's height is how a raised keyboard looks to the
        // activity; calling layout directly notifies no global-layout listeners, so the test
        // dispatches that event itself.
        content.layout(0, 0, root.getWidth(), root.getHeight() / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
        // Back at full height the bar must return.
        content.layout(0, 0, root.getWidth(), root.getHeight());
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void newPollsAndUnreadMessagesShowAsBadges() throws Exception {
        long userId = Host.server().createAccount("badges@example.com", "secret", "Ann");
        Host.server().setNewPolls(userId, true);
        // The second arguments, 2 and 1, add up to the 3 the messages badge has to show.
        Host.server().addConversation(userId, 2);
        Host.server().addConversation(userId, 1);
        Host.signIn("badges@example.com", "secret");
        Host.bindSpiceService();
        Host.startRequestedServices();
        // Waits up to 10000 ms for the sign-in to yield a session before the main screen is built.
        Host.runUntil(() -> Host.app().hasSession(), 10000);
        MainActivity main = Host.mainScreenWithCards();

        TextView polls = main.findViewById(R.id.pollsButton).findViewById(R.id.notification_icon);
        TextView messages = main.findViewById(R.id.messagesButton).findViewById(R.id.notification_icon);
        // Both badges fill in from background sync, so the test polls for up to 15 seconds instead
        // of idling once.
        Host.runUntil(() -> "New".contentEquals(polls.getText()) && "3".contentEquals(messages.getText()), 15000);

        // Logging out empties the stored conversations, so the badge no longer shows them.
        Host.app().sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT"));
        // Idling after each broadcast lets its receiver finish before the next one arrives,
        // keeping logout ahead of the sync.
        shadowOf(Looper.getMainLooper()).idle();
        Host.app().sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_CONVERSATIONS_SYNCED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", messages.getText().toString());
    }

    @Test
    public void aMessageOnAConversationChannelIsFetchedAndNotified() throws Exception {
        long userId = Host.signedInUser("pushed@example.com");
        long conversationId = Host.server().addConversation(userId, 1);
        long messageId = Host.server().addMessage(userId, conversationId, "Bob", "bob@example.com", "Hello");

        // What the realtime service hears on the conversation's channel.
        PubnubService service = Host.service(PubnubService.class);
        // getDeclaredMethod finds the handler whatever its access, and setAccessible lets invoke
        // call it.
        Method received = PubnubService.class.getDeclaredMethod("handleNewMessage", String.class, Object.class);
        received.setAccessible(true);
        // The payload carries only the message id, so the text in the notification must come from
        // fetching the message from the server.
        received.invoke(service, "conversation-" + conversationId, "{\"id\":" + messageId + "}");

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 10 seconds for any notification to be posted.
        Host.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 10000);
        // The expected text is the sender's name, a colon and the body, built from the "Bob" and
        // "Hello" given to addMessage.
        assertEquals("Bob: Hello", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void aLinkToTheAppOpensThePageItNames() throws Exception {
        Host.signedInUser("link@example.com");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("healthstorylines://open#/messages/3"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with the BROWSABLE category checks that the manifest routes this scheme to
        // MainActivity, as a browser would.
        ResolveInfo opens = Host.app().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), opens.activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The part after the hash, /messages/3, becomes MESSAGES_URL followed by the id 3.
        assertEquals(Host.app().HS_APP_URLS.MESSAGES_URL + "3", loadedUrl(main));
    }

    @Test
    public void theWebPageChangesToolsOpensScreensAndLogsOut() throws Exception {
        Host.signedInUser("bridge@example.com");
        MainActivity main = Host.mainScreenWithCards();

        callFromPage(main, "addTool", "{\"id\":77,\"title\":\"Sleep Diary\",\"objectives\":[]}");
        // The tool's JSON id 77 is stored as the quest's remote_id, and removeTool finds the row
        // again by that id.
        assertEquals(1, Host.count(HSContentProviderContract.URI_QUESTS, "remote_id = ?", "77"));
        callFromPage(main, "removeTool", "{\"id\":77,\"title\":\"Sleep Diary\"}");
        assertEquals(0, Host.count(HSContentProviderContract.URI_QUESTS, "remote_id = ?", "77"));

        callFromPage(main, "openSettings");
        assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        callFromPage(main, "openStorylines");
        // Storylines are opened by an intent identified by its action string, not by a component.
        assertEquals(Host.app().getString(R.string.action_show_storylines), shadowOf(main).getNextStartedActivity().getAction());

        // The logout page, reached through the menu, logs out and leads to the sign-in page.
        Intent openUrl = new Intent(Host.app().getString(R.string.action_open_url));
        openUrl.putExtra(Host.app().getString(R.string.extra_webview_url), Host.app().HS_APP_URLS.LOGOUT_URL);
        Host.app().sendBroadcast(openUrl);
        // Logging out is asynchronous, so the test waits up to 5 seconds for the session to go
        // before checking that the login page loaded.
        Host.runUntil(() -> !Host.app().hasSession(), 5000);
        assertEquals(Host.app().HS_URL_APP + "login", loadedUrl(main));
    }

    @Test
    public void theWebPageReportsNewPollsAndOpensTheMenu() throws Exception {
        Host.signedInUser("page@example.com");
        MainActivity main = Host.mainScreenWithCards();
        TextView polls = main.findViewById(R.id.pollsButton).findViewById(R.id.notification_icon);

        // The Java boolean true is boxed for reflection and unboxed again by invoke for the
        // bridge's parameter.
        callFromPage(main, "newPolls", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New", polls.getText().toString());
        callFromPage(main, "openMenu");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, main.findViewById(R.id.bottom_bar_menu_container).getTranslationY(), 0);
    }

    @Test
    public void reminderAndStorylinesNotificationsOpenTheirPages() throws Exception {
        Host.signedInUser("notified@example.com");
        AndroidApplication app = Host.app();
        Intent reminder = new Intent(app, MainActivity.class);
        reminder.putExtra(app.getString(R.string.notifications_action_type), app.getString(R.string.notifications_action_type_reminder));
        reminder.putExtra(app.getString(R.string.notifications_action_extra_reminder_quest_id), 5);
        reminder.putExtra(app.getString(R.string.notifications_action_extra_reminder_category_name), "symptoms");
        MainActivity quest = Robolectric.buildActivity(MainActivity.class, reminder).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reminder opens QUESTS_URL followed by the category name, a slash and the quest id:
        // "symptoms" and 5 give "symptoms/5".
        assertEquals(app.HS_APP_URLS.QUESTS_URL + "symptoms/5", loadedUrl(quest));

        Intent storylines = new Intent(app, MainActivity.class);
        storylines.putExtra(app.getString(R.string.notifications_action_type), app.getString(R.string.notifications_action_type_my_storylines));
        // The empty middle entry checks that blank ids are dropped.
        storylines.putStringArrayListExtra(app.getString(R.string.extra_storylines_priority_quest_ids), new ArrayList<>(Arrays.asList("12", "", "7")));
        MainActivity history = Robolectric.buildActivity(MainActivity.class, storylines).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // "12", "" and "7" become "?priorityOrder=12,7": blanks skipped, the rest kept in order
        // and joined by commas.
        assertEquals(app.HS_APP_URLS.MY_STORYLINES_URL + "?priorityOrder=12,7", loadedUrl(history));
    }

    @Test
    public void theMenuListsTheServersExtraPagesAndOpensItsItems() throws Exception {
        long userId = Host.signedInUser("menu@example.com");
        Host.server().addExtraPage(userId, "Support", "ion-help");
        MainActivity main = Host.mainScreenWithCards();
        View menu = main.findViewById(R.id.menu_items);
        // The menu fills from the server's extra pages after sync, so the test waits for the
        // "Support" label to appear.
        Host.runUntil(() -> Host.find(menu, TextView.class).stream().anyMatch(view -> "Support".contentEquals(view.getText())), 10000);

        View support = Host.find(menu, TextView.class).stream().filter(view -> "Support".contentEquals(view.getText())).findFirst().get();
        ((View) support.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the prefix is checked because the page's id is assigned by the server.
        assertTrue(loadedUrl(main).startsWith(Host.app().HS_URL_APP + "extra_pages/"));

        main.findViewById(R.id.menu_item_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Host.app().HS_APP_URLS.PROFILE_URL, loadedUrl(main));
        // Opening an item also marks it selected in the menu.
        assertTrue(main.findViewById(R.id.menu_item_profile).isSelected());

        main.findViewById(R.id.menu_item_settings).performClick();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Settings opens its own activity and must not have loaded the logout page along the way.
        assertFalse(loadedUrl(main).endsWith("logout"));
    }

    @Test
    public void losingTheConnectionShowsTheOfflineScreenAndAMessageOpensItsConversation() throws Exception {
        Host.signedInUser("offline@example.com");
        MainActivity main = Host.mainScreenWithCards();
        Fragment offline = main.getSupportFragmentManager().findFragmentById(R.id.offline_fragment);
        // The offline screen exists from the start but stays hidden while connected.
        assertTrue(offline.isHidden());

        Host.app().sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_CONNECTIVITY_OFFLINE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isHidden());
        // Retry hides the screen again once clicked.
        main.findViewById(R.id.offline_retry_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isHidden());

        Intent message = new Intent(Host.app(), MainActivity.class);
        message.putExtra(Host.app().getString(R.string.notifications_action_type), Host.app().getString(R.string.notifications_action_type_message));
        // The conversation id travels as a String extra, and "12" ends the messages URL.
        message.putExtra(Host.app().getString(R.string.notifications_action_extra_message_conversation_id), "12");
        MainActivity conversation = Robolectric.buildActivity(MainActivity.class, message).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Host.app().HS_APP_URLS.MESSAGES_URL + "12", loadedUrl(conversation));
    }
}
