package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderQueue;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.Framework.HealthyMoment;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.Framework.HealthyMomentFactory;
import com.galrelin.healthstorylines.Ui.Dialog.ResponseActivity;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Main Activity for the Healthy Moment Workflow.
 */
public class HealthyMomentActivity extends ResponseActivity
{
    public static final String  ARGS_HEALTHY_MOMENT_REMINDER_ID =   "ARGS_HEALTHY_MOMENT_REMINDER_ID";
    //Basic logging tag
    private static final String TAG = HealthyMomentActivity.class.getSimpleName();

    /**
     * A single instance is handed to every healthy moment through the factory, so all of their
     * steps call this activity's nextStep.
     */
    private HealthyMomentResponseCallback mCallback;

    //All healthy moment workflows.
    //Note that this list can have [0...size] null elements
    private List<HealthyMoment> mHealthyMomentList;
    //Index of the healthy moment currently shown.
    private int mCurrentHealthyMoment;

    //Stack of responses.
    //Each element contains entries that's been cached locally but not sent to the server yet.
    //each response corresponds to one question to the user.
    private Stack<Response> mResponses;
    //Whether the mResponses stack has been committed to disk.
    private boolean mResponsesCommitted;

    private HealthyMomentFactory mHealthyMomentFactory;

    //Container Fragment Shared By All Healthy Moments.
    private HealthyMomentContainerFragment mContainerFragment;

    public HealthyMomentActivity()
    {
        mCallback = new HealthyMomentResponseCallback();

        // Index into mHealthyMomentList. It equals the list size once the workflow is done, which
        // is what nextStep and onBackPressed check.
        mCurrentHealthyMoment = 0;
        mResponses = new Stack<>();
        mResponsesCommitted = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mReport.setBackButtonEventTag(getString(R.string.analytics_healthy_moment_back_button));
        //Check for and handle intents.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            extras.getInt(ARGS_HEALTHY_MOMENT_REMINDER_ID, 0);
        }

        //Get Saved Response Deck
        SharedPreferences prefs = getSharedPreferences(
                this.getString(R.string.healthy_moment_shared_pref), Context.MODE_PRIVATE);
        String healthyMomentJsonString =
                prefs.getString(getString(R.string.healthy_moment_shared_pref_json), null);
        Gson gson = new Gson();
        // When nothing is saved, the string is null and Gson returns null, which the factory
        // receives as is.
        HealthyMomentJSON json = gson.fromJson(healthyMomentJsonString, HealthyMomentJSON.class);

        //Convert this to the internal format.
        mHealthyMomentFactory = new HealthyMomentFactory();
        mHealthyMomentList = mHealthyMomentFactory.buildHealthyMomentWorkflow(this, json, mCallback);

        //Create and attach container fragment.
        mContainerFragment = new HealthyMomentContainerFragment();
        //Set Number of total Healthy Moments
        Bundle args = new Bundle();
        // The circle count comes from the factory's objective count, not the list size. nextStep
        // and prevStep walk it one circle at a time.
        args.putInt(HealthyMomentContainerFragment.ARGS_NUM_STEPS,
                mHealthyMomentFactory.mNumObjectives);
        mContainerFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both transactions are queued in this order, so the container's layout, which holds
        // healthy_moment_content_container, exists before the first moment is added to it.
        fragmentManager.beginTransaction().
                replace(android.R.id.content, mContainerFragment, TAG).commit();

        //Attach the first current healthy moment.
        if(mHealthyMomentList.size() > 0)
        {
            HealthyMoment currentHealthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);

            //prepare a response to add stuff too.
            newResponse(currentHealthyMoment);

            // Not added to the back stack, so back from the first moment falls through to the
            // default back handling, which finishes the activity.
            Fragment fragment = currentHealthyMoment.getFragment();
            //Set the content.
            fragmentManager.beginTransaction().replace(
                    R.id.healthy_moment_content_container,
                    fragment,
                    currentHealthyMoment.getTag()
            ).commit();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        int numberSteps = 0;
        String initialEvent = "";

        if(mHealthyMomentList != null && !mHealthyMomentList.isEmpty())
        {
            initialEvent = mHealthyMomentList.get(0).getTag();

            for (HealthyMoment healthyMoment : mHealthyMomentList)
            {
                if(healthyMoment != null)
                {
                    // Sums the steps of every non-null moment. For example, moments of 2 and 3
                    // steps log 5.
                    numberSteps += healthyMoment.count();
                }
            }
        }

        FlurryAgent.logEvent(String.format(getString(R.string.analytics_healthy_moment_started), String.valueOf(numberSteps)));
        mReport.logNewFragmentEvent(String.format(getString(R.string.analytics_healthy_moment_step), initialEvent));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mReport.endCurrentTimedEvent();

        //Submit any responses that have not been committed yet.
        if(!mResponsesCommitted)
        {
            // Leaving mid-workflow still commits the responses gathered so far, unless showDone
            // already committed them.
            commitResponses();
        }

        // Runs on every stop, not only when the activity finishes.
        ReminderQueue.getInstance().modalDialogDismissed();
    }

    /**
     * Show the next viewable fragment and push current fragment into the stack.
     */
    private void showNext()
    {
        // Called after the index has been advanced, so this is the new moment. Each moment gets
        // its own Response.
        HealthyMoment currentHealthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);
        //prepare a response to add stuff too.
        newResponse(currentHealthyMoment);

        //Go to next fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = currentHealthyMoment.getFragment();
        //Set the content.
        fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right)
                .replace(R.id.healthy_moment_content_container, fragment, currentHealthyMoment.getTag())
                .addToBackStack(null)
                .commit();
    }

    private void newResponse(HealthyMoment currentHealthyMoment)
    {
        //Start Recording the Response
        TimeZone timezone = TimeZone.getDefault();
        DateTime now = DateTime.now(timezone);
        Date nowDate = new Date(now.getMilliseconds(timezone));
        String dateString = ISO8601Utils.format(nowDate,
                true,
                timezone);

        //Start recording the response.
        Response toAdd = new Response();
        // measured_at is the time the moment was shown. Each entry's created_at is set separately
        // when the entry arrives.
        toAdd.setMeasured_at(dateString)
                .setIs_visible(true)
                .setQuest_remote_id(currentHealthyMoment.getQuestRemoteId())
                .setHealthy_moment_id(currentHealthyMoment.getId());
        mResponses.add(toAdd);
    }

    private void addEntryToCurrentResponse(Entry entry)
    {
        // A null entry is allowed. The step still advances, but nothing is recorded.
        if(entry == null || mResponses.isEmpty() || mResponses.peek() == null)
        {
            //Ignore if the entry is null
            //Or there are no responses.
            return;
        }

        Response currentResponse = mResponses.peek();

        //add entry to currentResponse.
        String created_at = ResponseSyncHelper.getTodayDateString();
        entry.setCreated_at(created_at);
        currentResponse.addEntry(entry);
    }

    private void removeLatestEntryFromCurrentResponse()
    {
        if(mResponses.isEmpty() || mResponses.peek() == null)
        {
            //Ignore if there are no responses.
            return;
        }

        Response currentResponse = mResponses.peek();
        // Only the last entry is removed; the Response stays, so answering again adds to it.
        if(currentResponse.hasEntries())
        {
            //Just remove the last entry to the current response, instead of removing the current response altogether.
            currentResponse.popEntry();
        }
    }

    /**
     * Records the given entry and advances to the next step of the workflow.
     */
    private void nextStep(Entry entry)
    {
        // An answer whose delay ends after the moment was closed has no step left to show.
        if(isDestroyed())
        {
            return;
        }

        //Responses are updated as steps are executed
        mResponsesCommitted = false;

        // Once the index reaches the list size, the workflow is done and further callbacks do
        // nothing.
        if(mCurrentHealthyMoment < mHealthyMomentList.size())
        {
            // The progress advances one circle per step, whether the step moves inside a moment or
            // to the next one.
            mContainerFragment.nextStep();

            //Add to current Response.
            addEntryToCurrentResponse(entry);
            HealthyMoment currentHealthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);

            // Steps inside one moment all add their entries to the same Response.
            if(currentHealthyMoment.hasNext())
            {
                //Attempt to move one level deeper.
                currentHealthyMoment.next();
                logCurrentHealthyMoment();
            }
            else if(mCurrentHealthyMoment < mHealthyMomentList.size() - 1)
            {
                //If we're not at the last healthy moment.

                //Move to the next healthy moment in the list.
                ++mCurrentHealthyMoment;
                //Go to Next View
                showNext();
                logCurrentHealthyMoment();
            }
            else
            {
                // Moves the index to the list size so later next and back calls take the done
                // branches.
                ++mCurrentHealthyMoment;
                showDone();
                mReport.logNewFragmentEvent(getString(R.string.analytics_healthy_moment_done));
            }
        }
    }

    private void logCurrentHealthyMoment()
    {
        //If there is no current healthy moment, log an empty tag.
        String currentHealthyMomentTag = "";
        if(mHealthyMomentList != null && !mHealthyMomentList.isEmpty())
        {
            HealthyMoment currentHealthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);
            if(currentHealthyMoment != null)
            {
                currentHealthyMomentTag = currentHealthyMoment.getTag();
            }
        }

        String fragmentTag = String.format(getString(R.string.analytics_healthy_moment_step), currentHealthyMomentTag);
        mReport.logNewFragmentEvent(fragmentTag);
    }

    /**
     * Steps back within the current healthy moment, or pops the fragment back stack.
     * If the workflow is already done, closes the dialog.
     */
    @Override
    public void onBackPressed()
    {
        if(mCurrentHealthyMoment < mHealthyMomentList.size())
        {
            // Moves back one circle per back press, mirroring the one-circle advance in nextStep.
            mContainerFragment.prevStep();
            HealthyMoment currentHealthyMoment = mHealthyMomentList.get(mCurrentHealthyMoment);
            if(currentHealthyMoment.hasPrev())
            {
                //Attempt to move one level up
                currentHealthyMoment.prev();
                removeLatestEntryFromCurrentResponse();

                mReport.logEvent(getString(R.string.analytics_back_button));
                mReport.popCurrentEventStack();
            }
            else
            {
                // The index moves back before super pops the fragment back stack, so the fragment
                // shown again matches the index.
                --mCurrentHealthyMoment;
                super.onBackPressed();

                //Drop the current response and only remove the last added entry of the previous one.
                mResponses.pop();
                removeLatestEntryFromCurrentResponse();
            }
        }
        else
        {
            // After showDone the index equals the list size, so back just closes the dialog.
            finish();
        }
    }

    private void showDone()
    {
        // Committing here also sets mResponsesCommitted, so the following onStop does not commit
        // again.
        commitResponses();

        //Display Storyline intent.
        Intent storylinesIntent= new Intent(this, MainActivity.class);
        storylinesIntent.setAction(getString(R.string.action_show_storylines));
        // CLEAR_TOP returns to an existing MainActivity and closes anything above it.
        storylinesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(storylinesIntent);
        finish();
    }

    private void commitResponses()
    {
        mResponsesCommitted = true;
        if(mResponses.size() > 0)
        {
            mReport.logEvent(getString(R.string.analytics_healthy_moment_commit));
        }

        //attach relations.
        for(Response response : mResponses)
        {
            // A response stored by an earlier commit has its local id. Only the entries added to
            // it since then are stored, in a response of their own.
            if(response.getId() != 0)
            {
                Response added = new Response().setMeasured_at(response.getMeasured_at())
                        .setIs_visible(response.isIs_visible())
                        .setQuest_remote_id(response.getQuest_remote_id())
                        .setHealthy_moment_id(response.getHealthy_moment_id());
                for(Entry entry : response.getEntries())
                {
                    if(entry.getId() == 0)
                    {
                        added.addEntry(entry);
                    }
                }
                if(!added.hasEntries())
                {
                    continue;
                }
                response = added;
            }
            HSContentProviderTablesTool.insertResponseEntryAnswers(this, response);
        }

        //Force a sync.
        NotificationSyncService.triggerResponseUpload(this);
    }

    public class HealthyMomentResponseCallback implements ResponseCallback
    {

        @Override
        public void next(Entry entry)
        {
            nextStep(entry);
        }

        /**
         * Intentionally empty; going back is handled in onBackPressed.
         */
        @Override
        public void prev()
        {
        }
    }
}
