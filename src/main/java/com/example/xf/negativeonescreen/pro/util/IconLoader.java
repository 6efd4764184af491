/*
 * Puts an app or resource icon into an ImageView. loadIcon sends URLs and absolute paths to Glide,
 * "drawable/..." and "id/..." paths to another package's resources, and any other string, taken as
 * a package name, through the icon pack's mapping file and then the installed app icon. Work
 * outside Glide runs on BackgroundExecutor. The view's tag holds the requested path, and a result
 * is applied on the UI thread only while the tag still matches, so a reused view keeps its newest
 * icon. One lazily built instance starts with its pack name from the "nos_iconpack" preference.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;

import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

public class IconLoader {

    private static IconLoader instance;

    /**
     * Package name of the icon pack, and also the base name of its mapping file; null or empty
     * means no pack is used.
     */
    private String iconPack;

    private IconLoader() {
        iconPack = (String) PreferenceStore.getValue("nos_iconpack", "string", null);
    }

    private void loadAppIcon(final PackageManager pm, final ImageView iconView, final String pkgName) {
        try {
            Drawable drawable = pm.getApplicationIcon(pkgName);
            setIconIfTagMatches(iconView, pkgName, drawable);

        } catch (PackageManager.NameNotFoundException e2) {
            // A package that is not installed gets the app's default icon instead.
            setIconIfTagMatches(iconView, pkgName, iconView.getContext().getResources().getDrawable(com.example.xf.negativeonescreen.pro.R.mipmap.default_icon));
        }
    }

    private void setIconIfTagMatches(final ImageView iconView, String tag, final Drawable drawable) {
        // A null tag skips the check; otherwise the drawable is dropped if the view was given
        // another path in the meantime.
        if (tag == null || tag.equals(iconView.getTag())) {
            BackgroundExecutor.getExecutor().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iconView.setImageDrawable(drawable);
                }
            });
        }
    }

    private void loadFromIconPack(final ImageView iconView, final String appPackage) {
        PackageManager packageManager = iconView.getContext().getPackageManager();

        if (!TextUtils.isEmpty(iconPack)) {
            // The pack name is used both for the mapping file under ROOT_PATH/iconpack and as
            // the package supplying the drawables. The file is closed on every path.
            try (FileInputStream inputStream = new FileInputStream(PathConstants.ROOT_PATH + "/iconpack/" + iconPack + ".xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(inputStream, "UTF-8");

                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if ("item".equals(parser.getName())) {
                            // The first attribute of each item element is compared, whatever its
                            // name, and the element text names a drawable in the pack: <item
                            // x="com.foo">foo_icon</item> for package com.foo looks up drawable
                            // "foo_icon".
                            if (appPackage.equals(parser.getAttributeValue(0))) {
                                Resources res = packageManager.getResourcesForApplication(iconPack);
                                int id = res.getIdentifier(parser.nextText(), "drawable", iconPack);
                                setIconIfTagMatches(iconView, appPackage, res.getDrawable(id));
                                return;
                            }
                        }
                    }
                    eventType = parser.next();
                }
                // No matching item, a missing mapping file or a failed lookup all fall back to the
                // installed app icon.
                loadAppIcon(packageManager, iconView, appPackage);

            } catch (Exception e2) {
                loadAppIcon(packageManager, iconView, appPackage);
            }
        } else {
            loadAppIcon(packageManager, iconView, appPackage);
        }
    }

    public static IconLoader getInstance() {
        // Double-checked creation so that concurrent first calls build only one loader.
        if (instance == null) {
            synchronized (IconLoader.class) {
                if (instance == null) {
                    instance = new IconLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Changes only later loads; icons already on screen are not reloaded.
     */
    public void setIconPack(String iconPack) {
        this.iconPack = iconPack;
    }

    public void loadIcon(final ImageView view, final String path) {
        if (path == null) {
            view.setImageResource(R.mipmap.default_icon);
            return;
        }

        if (path.startsWith("http") || path.startsWith("/")) {
            // Clearing the tag makes any pending background load for this view fail its tag check,
            // so it can't overwrite the Glide image.
            view.setTag(null);
            Glide.with(view.getContext())
                    .load(path)
                    .placeholder(com.example.xf.negativeonescreen.pro.R.mipmap.default_icon)
                    .into(view);
            return;
        }

        view.setTag(path);

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (path.startsWith("drawable") || path.startsWith("id")) {
                        // Paths look like "drawable/com.foo/ic_name" or "id/com.foo/<numeric id>":
                        // the second segment is the package and the third is the drawable name or
                        // its integer id.
                        String[] args = path.split("/");
                        Resources res = view.getContext().getPackageManager().getResourcesForApplication(args[1]);

                        Drawable drawable;
                        if (path.startsWith("id")) {
                            drawable = res.getDrawable(Integer.valueOf(args[2]));
                        } else {
                            int resId = res.getIdentifier(args[2], "drawable", args[1]);
                            drawable = res.getDrawable(resId);
                        }

                        setIconIfTagMatches(view, path, drawable);

                    } else loadFromIconPack(view, path);

                } catch (Exception e) {
                    // Any failure, including a path with too few segments or an unknown resource,
                    // shows the default icon.
                    setIconIfTagMatches(view, path, view.getContext().getResources().getDrawable(R.mipmap.default_icon));
                }
            }
        });
    }
}
