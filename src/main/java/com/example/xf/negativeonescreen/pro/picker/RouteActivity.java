/*
 * Short-lived entry activity that either shows the service's triggers again or opens the settings
 * screen, depending on the "action" extra and whether NosService is running.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.xf.negativeonescreen.pro.service.NosService;

/**
 * Launcher entry with no layout. The ongoing notification starts it with "action" 0 to show the
 * running service's hidden triggers again; any other start opens SettingsActivity. It always
 * finishes at once.
 */
public class RouteActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With the service stopped, the notification's tap falls back to the settings screen.
        if (getIntent().getIntExtra("action", -1) == 0 && NosService.instance != null)
            NosService.instance.setTriggersVisible(true);
        else
            startActivity(new Intent(this, SettingsActivity.class));
        // Finishing in onCreate leaves no screen of its own on the back stack.
        finish();
    }
}
