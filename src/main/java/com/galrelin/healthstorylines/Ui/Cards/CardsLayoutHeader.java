/*
 * Inflates a header with a background image, a greeting and the user's first name. init looks up
 * the child views first, because both checkTime and updateName write into them. checkTime picks
 * the image, greeting and text color from the current hour of the day. updateName reads the
 * current session from the application object. Both run once, during construction.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Models.Json.User;

import java.util.Calendar;

/**
 * Custom view layout for the header for the {@link CardsViewLayoutManager}
 */

public class CardsLayoutHeader extends RelativeLayout{

    /**
     * The three views are set by init and read by checkTime, updateName and setColor, so init must
     * run before any of those.
     */
    private ImageView mBackground;
    private TextView mGreeting;
    private TextView mUserName;

    public CardsLayoutHeader(Context context) {

        super(context);
        init();
    }

    public CardsLayoutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the greeting and the name are fixed when the view is built
     * and are not refreshed later.
     */
    private void init(){

        LayoutInflater.from(getContext()).inflate(R.layout.card_header, this, true);

        mBackground = findViewById(R.id.headerBackground);
        mGreeting = findViewById(R.id.greetingText);
        mUserName = findViewById(R.id.userName);

        checkTime();
        updateName();
    }

    private void checkTime(){

        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is in the range 0 to 23 in the device's default time zone.
        int time = c.get(Calendar.HOUR_OF_DAY);

        // Bands are half-open. For example, hour 11 is morning, 12 is afternoon and 20 is evening.
        // Hours 21 to 23 and 0 to 4 are night.
        if (time >= 5 && time < 12) {
            mBackground.setImageResource(R.drawable.header_goodmorning);
            mGreeting.setText(getResources().getString(R.string.good_morning));
            setColor(R.color.cards_layout_header_color);
        }
        else if (time >= 12 && time < 18) {
            mBackground.setImageResource(R.drawable.header_goodafternoon);
            mGreeting.setText(getResources().getString(R.string.good_afternoon));
            setColor(R.color.cards_layout_header_color);
        }
        else if(time >= 18 && time < 21){
            // Evening and night do not call setColor, so both text views keep the color set by the
            // layout.
            mBackground.setImageResource(R.drawable.header_goodevening);
            mGreeting.setText(getResources().getString(R.string.good_evening));
        }
        else if ((time >= 21 && time < 24) ||
                (time >= 0 && time < 5)) {
            mBackground.setImageResource(R.drawable.header_goodnight);
            mGreeting.setText(getResources().getString(R.string.good_night));
        }
        else{
            mBackground.setImageResource(R.drawable.header_goodmorning);
            mGreeting.setText("Greetings");
        }
    }

    /**
     * Update the user name. In case there's no session or user, nothing will be displayed
     */
    private void updateName(){

        // The application context must be an AndroidApplication, or this cast throws.
        AndroidApplication application = (AndroidApplication) getContext().getApplicationContext();
        HSSession session = application.getCurrentSession();
        if(session != null && session.getUser() != null) {
            User user = session.getUser();
            // Shows the first name followed by an exclamation mark.
            mUserName.setText(String.format("%s!", user.getFirst_name()));
        }else{
            mUserName.setText("");
        }

    }

    /**
     * Override default color with the specified color
     * @param id color resource id
     */
    private void setColor(int id){
        // Turns the resource id into a color value before it is applied to both text views.
        int color = ContextCompat.getColor(getContext(), id);
        mGreeting.setTextColor(color);
        mUserName.setTextColor(color);
    }
}
