/*
 * Checks that a signed-in user who launches the app passes from StartActivity to MainActivity and
 * lands on the cards screen with the bottom bar showing.
 */
package com.galrelin.healthstorylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galrelin.healthstorylines.Ui.Cards.CardsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    @Test
    public void signedInUserStartsOnTheCardsScreenWithTheBottomBar() throws Exception {
        Host.server().createAccount("ann@example.com", "secret", "Ann");
        Host.signIn("ann@example.com", "secret");
        Host.bindSpiceService();
        Host.startRequestedServices();
        // The session must exist before StartActivity starts, or it would take the signed-out
        // path.
        Host.runUntil(() -> Host.app().hasSession(), 10000);

        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Three seconds of looper time let any delayed launch happen before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the fragment's presence is checked here, not whether it is visible.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CardsFragment));
        View bar = main.findViewById(R.id.bottom_bar);
        assertNotNull(bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
