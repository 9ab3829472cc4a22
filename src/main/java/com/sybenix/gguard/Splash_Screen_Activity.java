/*
 * Shows a splash layout and, after a short delay, routes the user: a saved token opens the home
 * page in a fresh task, and otherwise the first-launch flag chooses between the get-started screen
 * and the menu. onDestroy drops the pending routing so it never runs after the screen is gone.
 */
package com.sybenix.gguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sybenix.gguard.Utilities.UserSharedPreferences;

public class Splash_Screen_Activity extends Activity {

    UserSharedPreferences userSharedPreferences;
    /**
     * Created on the main thread with the activity, so the delayed routing runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash__screen_);

        // Waits 800 ms before routing, unless the screen is destroyed first. A saved token skips
        // straight to the home page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                userSharedPreferences = UserSharedPreferences.getInstance(Splash_Screen_Activity.this);
                // A non-empty token is the one registration saved.
                if (!userSharedPreferences.getData("gguardToken").isEmpty()){

                    Intent i=new Intent(Splash_Screen_Activity.this,MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("fragment","homepage");
                    startActivity(i);
                }else {
                    // A false flag opens the menu; a true flag opens the get-started screen.
                    if (!userSharedPreferences.firstTimeLaunch())
                        launchMenuScreen();
                    else {

                        Intent splashScreenIntent = new Intent(Splash_Screen_Activity.this,
                                Get_Started_Activity.class);

                        Splash_Screen_Activity.this.startActivity(splashScreenIntent);
                        Splash_Screen_Activity.this.finish();
                    }
                }
            }
        }, 800);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the delayed routing.
        handler.removeCallbacksAndMessages(null);
    }

    private void launchMenuScreen() {
        // Stores the flag as false, then finishes so back does not return to the splash.
        userSharedPreferences.setFirstTime(false);
        startActivity(new Intent(Splash_Screen_Activity.this, Menu_Activity.class));
        finish();
    }
}
