/*
 * Fills a one-screen call summary from the starting intent's extras. The extras are "name",
 * "number", "totalTime", "initials" and "conference". It then schedules finishRunnable on a
 * main-thread Handler, and onDestroy removes it so it never runs after the screen is gone.
 */
package com.belrorix.voxox.ui.calls;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.utils.PhoneNumbers;
import com.voicepass.R;

/**
 * End-of-call summary: who was called, for how long. It closes by itself after a few seconds.
 */
public class EndCallCardActivity extends Activity {

    private final Handler handler = new Handler();
    private final Runnable finishRunnable = new FinishActivityRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_call_card);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.EndCallCard_name)).setText(extras.getString("name"));
        String number = extras.getString("number");
        ((TextView) findViewById(R.id.EndCallCard_number)).setText(TextUtils.isEmpty(number) ? "" : PhoneNumbers.formatPhone(number));
        ((TextView) findViewById(R.id.EndCallCard_time)).setText(extras.getString("totalTime"));
        TextView initials = (TextView) findViewById(R.id.EndCallCard_initials);
        ImageView conference = (ImageView) findViewById(R.id.EndCallCard_conference);
        boolean isConference = extras.getBoolean("conference");
        initials.setText(extras.getString("initials"));
        // Exactly one of the initials and the conference icon is visible; "conference" defaults to
        // false, which shows the initials.
        initials.setVisibility(isConference ? View.GONE : View.VISIBLE);
        conference.setVisibility(isConference ? View.VISIBLE : View.GONE);
        // 3000 ms after creation the screen closes itself.
        handler.postDelayed(finishRunnable, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops it firing after the user has already left the screen.
        handler.removeCallbacks(finishRunnable);
        super.onDestroy();
    }
}
