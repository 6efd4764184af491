/*
 * Checks the widget picker end to end. Fake providers are installed for two apps, NosService is
 * started through Host, and the picker is built from the intent that
 * ContentPickActivityTest.pick(10) starts. After the picker answers, pick issues the bind request
 * and then the configure request, and each is answered by hand with receiveResult. The outcome is
 * checked in three places: the service's adapter items, the laid-out card's AppWidgetHostView, and
 * the stored rows from ImageCropActivityTest.stored(). The controller field connects the service
 * start to tearDown, which destroys the service only if one is running.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.service.NosService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * App widget (WidgetPickerActivity): providers grouped by package; the picked one is allocated,
 * bound and configured, and becomes a type 11 card on the running panel.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPickerActivityTest {
    private ServiceController<NosService> controller;

    @After
    public void tearDown() {
        // The second test never starts the service, so the controller is only destroyed when
        // NosService.instance is set.
        if (NosService.instance != null) controller.destroy();
    }

    @Test
    public void pickedWidgetIsBoundConfiguredAndShownAsWidgetCard() throws Exception {
        AppPickerActivityTest.install("com.example.clock", "Clock", "com.example.clock.Main");
        AppPickerActivityTest.install("com.example.notes", "Notes", "com.example.notes.Main");
        AppWidgetManager manager = AppWidgetManager.getInstance(App.instance);
        provider(manager, "com.example.clock", "Analog", null);
        // Only Digital has a configure component, so only picking it leads to the setup step
        // checked below.
        AppWidgetProviderInfo digital = provider(manager, "com.example.clock", "Digital", "com.example.clock.Setup");
        provider(manager, "com.example.notes", "Note", null);
        controller = Host.startService();

        ContentPickActivity pick = ContentPickActivityTest.pick(10);
        ShadowActivity.IntentForResult started = shadowOf(pick).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(WidgetPickerActivity.class, started.intent).setup().get();

        RecyclerView groups = ShortcutPickerActivityTest.layout(picker.findViewById(R.id.rv_common));
        List<String> labels = new ArrayList<>();
        View tap = null;
        for (int g = 0; g < groups.getChildCount(); g++) {
            RecyclerView widgets = ShortcutPickerActivityTest.layout(groups.getChildAt(g).findViewById(R.id.rv_common));
            // Each group becomes "Title:" followed by its widget names separated by spaces and
            // trimmed. For example, the clock group gives "Clock:Analog Digital".
            String group = ((TextView) groups.getChildAt(g).findViewById(R.id.tv_title)).getText() + ":";
            for (int w = 0; w < widgets.getChildCount(); w++) {
                group += ((TextView) widgets.getChildAt(w).findViewById(R.id.tv_name)).getText() + " ";
                // Each row's tag is compared with the Digital provider info by identity, so the
                // tapped row is the one bound to that exact object.
                if (widgets.getChildAt(w).getTag() == digital) tap = widgets.getChildAt(w);
            }
            labels.add(group.trim());
        }
        assertEquals("[Clock:Analog Digital, Notes:Note]", labels.toString());
        tap.performClick();
        ContentPickActivityTest.answer(pick, started, picker);

        // The system asks the user to allow the bind, binds the id and answers OK.
        ShadowActivity.IntentForResult bind = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
        // The id is read from the bind request, and the same id has to reappear in the setup
        // request, the card and the store.
        int id = bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // The shadow manager binds the id here in place of the system's consent screen, before the
        // OK result is delivered.
        shadowOf(manager).bindAppWidgetId(id, bind.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        shadowOf(pick).receiveResult(bind.intent, Activity.RESULT_OK, null);

        // The widget's own setup screen answers OK.
        ShadowActivity.IntentForResult setup = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(digital.configure, setup.intent.getComponent());
        assertEquals(id, setup.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        shadowOf(pick).receiveResult(setup.intent, Activity.RESULT_OK, null);
        // After the setup answers OK, Host.idle is called before the service's adapter is read.
        Host.idle();

        // The adapter's items field is read through reflection. Card 0's data must be the widget
        // id.
        List<ItemData> cards = ReflectionHelpers.getField(NosService.instance.recyclerView.getAdapter(), "items");
        assertEquals(id, cards.get(0).getData());
        ViewGroup card = (ViewGroup) ShortcutPickerActivityTest.layout(NosService.instance.recyclerView).getChildAt(0);
        assertEquals(id, ((AppWidgetHostView) card.getChildAt(0)).getAppWidgetId());
        assertEquals(11, ImageCropActivityTest.stored().get(0).getType());
        // The id is compared as a string, so the check holds whatever type the stored data has.
        assertEquals(String.valueOf(id), String.valueOf(ImageCropActivityTest.stored().get(0).getData()));
    }

    @Test
    public void widgetPickedWithoutARunningServiceClosesTheScreen() {
        // With no service running, an OK result carrying provider info makes the pick screen
        // finish instead of starting a bind.
        ContentPickActivity pick = ContentPickActivityTest.pick(10);
        ShadowActivity.IntentForResult started = shadowOf(pick).getNextStartedActivityForResult();
        shadowOf(pick).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("app_widget_provider_info", new AppWidgetProviderInfo()));
        assertTrue(pick.isFinishing());
    }

    /** Installs a widget provider of the package, as the widget service lists it. */
    private static AppWidgetProviderInfo provider(AppWidgetManager manager, String pkg, String label, String configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // The provider class is the package plus "." plus the label, so Digital under
        // com.example.clock becomes com.example.clock.Digital.
        info.provider = new ComponentName(pkg, pkg + "." + label);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = pkg;
        info.providerInfo.name = info.provider.getClassName();
        // nonLocalizedLabel supplies the name shown under the widget in its group.
        info.providerInfo.nonLocalizedLabel = label;
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = pkg;
        if (configure != null) info.configure = new ComponentName(pkg, configure);
        shadowOf(manager).addInstalledProvider(info);
        return info;
    }
}
