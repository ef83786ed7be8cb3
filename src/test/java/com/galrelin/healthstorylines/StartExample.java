package com.galrelin.healthstorylines;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a user would, with Robolectric as its host: the server stand-in runs
 * (StandInApplication points the app at it), a user signs in on the web page, the launcher
 * activity starts and leads on; each screen that opens is printed and saved under target/.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    @Test
    public void start() throws Exception {
        Host.server().createAccount("ann@example.com", "secret", "Ann");
        Host.signIn("ann@example.com", "secret");
        Host.bindSpiceService();
        Host.startRequestedServices();
        Host.runUntil(() -> Host.app().hasSession(), 10000);

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shot(start, "1-start");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(start).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The cards show once the day's data has synced.
        RecyclerView cards = main.findViewById(R.id.cardsRecyclerView);
        Host.runUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shot(main, "2-main");

        main.findViewById(R.id.storylineButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shot(main, "3-storylines");
    }

    private static void shot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("opened " + activity.getClass().getSimpleName() + ": target/" + name + ".png");
    }
}
