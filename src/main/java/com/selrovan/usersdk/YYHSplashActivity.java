/*
 * Shows a full-screen splash in the given orientation and finishes itself after a delay. launch
 * passes orientation and duration as extras, and onCreate posts a FinishRunnable on a Handler with
 * that delay. onDestroy removes the runnable, so a splash closed early is not finished again
 * later.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class YYHSplashActivity extends YYHFragmentActivity {
    private int orientation;
    private long duration;

    private YYHSplashActivity.FinishRunnable finishRunnable;
    private Handler handler;

    public static void launch(Context context, int orientation, long duration) {
        Intent intent = new Intent(context, YYHSplashActivity.class);
        intent.putExtra("orientation", orientation);
        intent.putExtra("duration", duration);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so the full-screen setup is in place
        // before any content is set.
        fullScreen();
        super.onCreate(savedInstanceState);
        readIntentExtras(getIntent());
        GlobalUtils.setScreenOrientation(this, orientation);

        setContentView(ResourceUtils.getLayoutId(getBaseContext(), "yyh_activity_splash"));

        finishRunnable = new YYHSplashActivity.FinishRunnable(this);
        handler = new Handler();
        handler.postDelayed(finishRunnable, duration);
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            orientation = intent.getIntExtra("orientation", 0);
            // Without extras the orientation is 0 and the delay is 3000 ms; with a null intent
            // both fields stay 0 and the finish is posted with no delay.
            duration = intent.getLongExtra("duration", 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
    }

    private static class FinishRunnable implements Runnable {
        /**
         * Holds the activity weakly so the pending runnable does not keep a destroyed activity
         * reachable; run does nothing once the activity has been collected.
         */
        WeakReference<YYHSplashActivity> activityRef;

        FinishRunnable(YYHSplashActivity activity) {
            activityRef = new WeakReference<YYHSplashActivity>(activity);
        }

        @Override
        public void run() {
            YYHSplashActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
