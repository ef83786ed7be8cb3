package com.galrelin.healthstorylines.Ui.Storylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StorylinesJobsTest {

    @After
    public void tearDown() {
        Host.stopServices();
    }

    private static RecyclerView openStorylines(MainActivity main) throws Exception {
        main.findViewById(R.id.storylineButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = Host.find(main.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(view -> view.getId() == R.id.storylines_recycler_view && view.isShown()).findFirst().get();
        Host.runUntil(() -> texts(rows).contains("Symptoms"), 10000);
        return rows;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView text : Host.find(root, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The row of day columns below the title row with this text. */
    private static ViewGroup daysOf(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            if (rows.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                return (ViewGroup) rows.getChildAt(i + 1).findViewById(R.id.container);
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void aPageShowsTheSectionsAndASymptomAddedForTodayShowsInItsRow() throws Exception {
        Host.signedInUser("storylines@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);

        List<String> texts = texts(rows);
        assertTrue(texts.contains("Mood"));
        assertTrue(texts.contains("Medication"));
        assertTrue(texts.contains("Pain"));
        assertTrue(texts.contains("Vitals"));
        ViewGroup pain = daysOf(rows, "Pain");
        assertEquals(5, pain.getChildCount());

        // Today is the right-most column: add a symptom there.
        View today = pain.getChildAt(pain.getChildCount() - 1);
        today.findViewById(R.id.storylines_symptoms_day_add_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar slider = ShadowDialog.getLatestDialog().findViewById(R.id.symptoms_slider_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(50);
        listener.onStopTrackingTouch(slider);

        Host.runUntil(() -> daysOf(rows, "Pain").getChildAt(4).findViewById(R.id.storylines_symptoms_day_symptom).getVisibility() == View.VISIBLE, 10000);
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "SymptomEntry", "5.0"));
    }

    @Test
    public void theMedicationInvitationOpensTheQuestPage() throws Exception {
        Host.signedInUser("invite@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);

        TextView title = Host.find(rows, TextView.class).stream().filter(view -> view.getId() == R.id.invitation_title).findFirst().get();
        assertEquals("Track your Medication", title.getText().toString());
        ((View) title.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity next = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = next.findViewById(R.id.webViewFrag);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Host.app().HS_URL_APP + "activity/Medication/"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?showmodal=true"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void storylinesOpenedForAnObjectiveScrollToItsRow() throws Exception {
        Host.signedInUser("priority@example.com");
        Host.mainScreenWithCards();
        String weight;
        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_OBJECTIVES,
                null, "name = ?", new String[]{"Weight"}, null)) {
            cursor.moveToFirst();
            weight = cursor.getString(cursor.getColumnIndex("remote_id"));
        }

        Intent intent = new Intent(Host.app(), MainActivity.class);
        intent.setAction(Host.app().getString(R.string.action_show_storylines));
        ArrayList<String> ids = new ArrayList<>();
        ids.add(weight);
        intent.putStringArrayListExtra(Host.app().getString(R.string.extra_storylines_priority_objective_ids), ids);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = Host.find(main.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(view -> view.getId() == R.id.storylines_recycler_view && view.isShown()).findFirst().get();
        // The list starts at its top; the requested objective's row is brought into view.
        Host.runUntil(() -> texts(rows).contains("Weight") && !texts(rows).contains("Mood"), 10000);
    }
}
