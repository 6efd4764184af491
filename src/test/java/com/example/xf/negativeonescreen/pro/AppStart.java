/*
 * Robolectric smoke run of the whole app. It resolves the launcher intent, lets RouteActivity hand
 * off to the settings screen and prints that screen's preferences. It then starts NosService
 * through Host, opens the panel, lays it out at display size and runs frames until the slide ends.
 * Last it prints each card's holder class and texts. writePng and texts are the helpers that
 * render and summarise views.
 */
package com.example.xf.negativeonescreen.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.picker.RouteActivity;
import com.example.xf.negativeonescreen.pro.service.NosService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host the way Android does and shows what it shows: the App from the
 * manifest, the launcher activity and the screen it opens, then NosService created as the
 * accessibility service with its panel opened. Prints titles, rows and cards and writes a PNG of
 * each screen to target/. Run it with `mvn test -Dtest=AppStart`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("App: " + App.instance.getClass().getName() + " \"" + App.instance.getString(R.string.app_name) + "\"");
        Intent launch = App.instance.getPackageManager().getLaunchIntentForPackage(App.instance.getPackageName());
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, launch).setup().get();
        // The launch intent has no "action" extra, so RouteActivity takes its settings branch; the
        // shadow records that start instead of launching it.
        Intent next = shadowOf(route).getNextStartedActivity();
        System.out.println("Launcher " + route.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());

        // The class is loaded from the recorded component rather than named here; asSubclass
        // throws ClassCastException if it is not a PreferenceActivity.
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(PreferenceActivity.class), next).setup().get();
        System.out.println("Screen \"" + settings.getTitle() + "\":");
        printRows(settings.getPreferenceScreen(), "  ");
        writePng(settings.getWindow().getDecorView(), "settings.png");

        // Host sets up the certificate, overlay and accessibility grants before creating the
        // service, and waits for its background loads.
        NosService service = Host.startService().get();
        service.showNos();
        // Runs the main looper and any background work that showNos may have queued, before the
        // cards are counted.
        Host.idle();
        RecyclerView cards = service.recyclerView;
        System.out.println("Panel (" + service.nosView.getClass().getSimpleName() + "), " + cards.getAdapter().getItemCount() + " cards:");
        View panel = service.nosView;
        DisplayMetrics metrics = App.instance.getResources().getDisplayMetrics();
        // Nothing attaches the panel to a real window here, so it is measured and laid out at full
        // display size by hand.
        panel.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        // With millis 0, frames stop at the first frame where the slide has finished.
        Host.frames(service, 0);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // Null for positions the layout did not create, such as cards below the display's
            // height.
            RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(i);
            System.out.println("  card " + i + ": " + (holder == null ? "(off screen)" : holder.getClass().getSimpleName()
                    + texts(holder.itemView)));
        }
        // Scroll offset once the slide has ended, where the panel came to rest.
        System.out.println("  panel slid open to " + panel.getScrollX() + " px");
        writePng(cards, "panel.png");
    }

    private static void printRows(PreferenceGroup group, String indent) {
        // Depth first: nested groups print right after their own row, two more spaces in.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference row = group.getPreference(i);
            System.out.println(indent + "[" + row.getKey() + "] " + row.getTitle()
                    + (row.getSummary() == null ? "" : " - " + row.getSummary()));
            if (row instanceof PreferenceGroup) {
                printRows((PreferenceGroup) row, indent + "  ");
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return " \"" + ((TextView) view).getText() + "\"";
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // The 200-character cap is checked before each child, so the last child appended can
            // still run past it.
            for (int i = 0; i < group.getChildCount() && builder.length() < 200; i++) {
                builder.append(texts(group.getChildAt(i)));
            }
        }
        return builder.toString();
    }

    private static void writePng(View view, String name) throws Exception {
        // A view never laid out has zero size and createBitmap would throw, so it gets the
        // display's size first.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics metrics = App.instance.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        // PNG is lossless, so the quality argument 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  wrote " + file.getPath() + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
