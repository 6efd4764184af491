/*
 * Lists two built-in entries plus every installed activity that answers the
 * "org.adw.launcher.THEMES" intent, then acts on the pick according to the "action" extra. In pack
 * mode, tapping a theme package copies its "appfilter" XML to "iconpack/<package>.xml" under the
 * root path. The copy keeps one drawable per run of items from the same package, and the package
 * name is returned. In icon-pick mode, a theme opens IconPackActivity, the album entry opens
 * ImageCropActivity and the common entry returns a null image. onActivityResult turns child
 * results into the "image" extra this activity finishes with. The list is built on a background
 * thread and applied on the main thread.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Xml;
import android.view.Window;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.adapter.LoadingWrapperAdapter;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class IconPickerActivity extends Activity implements AppAdapter.ItemListener {
    /**
     * These are the values of the "action" extra. Pack mode returns a package name; icon-pick mode
     * returns an image path.
     */
    public static int modePack = 0;
    public static int modeIconPick = 1;

    private RecyclerView iconList;
    private AppAdapter iconAdapter;

    private int action;

    private void setupGrid() {
        iconList = findViewById(R.id.rv_common);
        iconList.setPadding(0, (int) CommonUtils.dpToPx(20), 0, (int) CommonUtils.dpToPx(20));
        iconList.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));

        iconAdapter = new AppAdapter(this);
        iconAdapter.setSize(35, 8);
        iconList.setAdapter(new LoadingWrapperAdapter(iconAdapter, 0));
    }

    private void readAction() {
        // -1 means the extra was absent, and the activity then closes without loading anything.
        action = getIntent().getIntExtra("action", -1);
        if (action == -1) {
            finish();
            return;
        }

        loadThemes();
    }

    private void loadThemes() {
        final BackgroundExecutor executor = BackgroundExecutor.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                List<ResolveInfo> themes = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);

                final List<BaseItem> items = new ArrayList<>();
                // The built-in entries have empty keys, which is how onItemClick tells them apart
                // from theme packages. Among themselves they are told apart by display name.
                items.add(new PackageItem("", null, getString(R.string.common)));
                // Only icon-pick mode lists the album entry.
                if (action == modeIconPick) {
                    items.add(new PackageItem("", null, getString(R.string.album)));
                }
                if (themes != null && themes.size() > 0) {
                    for (int i = 0; i < themes.size(); i++) {
                        items.add(new PackageItem(themes.get(i).activityInfo.packageName, null, themes.get(i).activityInfo.loadLabel(pm).toString()));
                    }
                }

                // Items are handed to the adapter on the main thread. The list shows the wrapper,
                // which hears nothing of the adapter's own notice, so it is told too.
                executor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        iconAdapter.setItems(items);
                        iconList.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void finishWithImage(String image) {
        setResult(RESULT_OK, new Intent().putExtra("image", image));
        finish();
    }

    @Override
    public void loadIcon(ImageView view, BaseItem item) {
        // Every row shows the same default icon.
        view.setImageResource(R.mipmap.default_icon);
    }

    @Override
    public void onItemClick(BaseItem item) {
        if (action == modePack) {
            // This is empty for the built-in entries. They skip the copy but still return
            // RESULT_OK with an empty "pkg_name".
            String packageName = item.getKey();
            if (!TextUtils.isEmpty(packageName)) {
                PackageManager pm = getPackageManager();

                FileOutputStream output = null;
                XmlResourceParser xml = null;
                try {
                    Resources res = pm.getResourcesForApplication(packageName);
                    // A pack without an "appfilter" resource gets identifier 0, and getXml throws.
                    // The outer catch then shows a toast.
                    xml = res.getXml(res.getIdentifier("appfilter", "xml", packageName));
                    int eventType = xml.getEventType();

                    XmlSerializer writer = Xml.newSerializer();
                    File iconPackDir = new File(PathConstants.ROOT_PATH + "/iconpack");
                    if (!iconPackDir.exists()) {
                        iconPackDir.mkdirs();
                    }
                    // Opening without append truncates any earlier copy of the same package's
                    // file.
                    output = new FileOutputStream(PathConstants.ROOT_PATH + "/iconpack/" + packageName + ".xml");

                    writer.setOutput(output, "UTF-8");
                    writer.startDocument("UTF-8", true);

                    // consecutive items of the same package are written once; broken items are skipped
                    String lastPackageName = null;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        // The last package is updated once an item is written.
                        String tmpPackageName = lastPackageName;
                        try {
                            if (eventType == XmlPullParser.START_TAG && "item".equals(xml.getName())) {
                                String component = xml.getAttributeValue(0);
                                // Takes the text between the first "{" and the first "/". For
                                // example, "ComponentInfo{com.a.b/com.a.b.Main}" gives "com.a.b".
                                // With no "/" in the value, substring throws and the surrounding
                                // catch drops the item.
                                String componentPackage = component.substring(component.indexOf("{") + 1, component.indexOf("/"));

                                // Only the last written package is compared. A package that comes
                                // back after another package is written again.
                                if (!TextUtils.isEmpty(componentPackage) && !componentPackage.equals(lastPackageName)) {
                                    try {
                                        // Read before the tag opens, so a missing drawable leaves no open tag.
                                        String drawable = xml.getAttributeValue(1);
                                        writer.startTag(null, "item");
                                        writer.attribute(null, "pkgname", componentPackage);
                                        writer.text(drawable);
                                        writer.endTag(null, "item");
                                        // Recorded only after the item is fully written, so a
                                        // failed item does not suppress the next item of the same
                                        // package.
                                        tmpPackageName = componentPackage;
                                    } catch (Exception e) {
                                        // the item is left out
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // the item is left out
                        }
                        lastPackageName = tmpPackageName;

                        eventType = xml.next();
                    }
                    writer.endDocument();
                } catch (Exception e) {
                    // An error stops the copy where it happened. The partly written file stays,
                    // and the result below is still set.
                    e.printStackTrace();
                    Toaster.showShort(e.getMessage());
                } finally {
                    if (xml != null) xml.close();
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            Toaster.showShort(e.getMessage());
                        }
                    }
                }
            }

            // Set whether or not the copy succeeded; the finish at the end of the method closes
            // the activity.
            setResult(RESULT_OK, new Intent().putExtra("pkg_name", packageName));
        } else if (action == modeIconPick) {
        	if (!TextUtils.isEmpty(item.getKey())) {
        		// Request 3 returns the drawable picked in the pack, which onActivityResult
        		// prefixes.
        		startActivityForResult(new Intent(this, IconPackActivity.class).putExtra("pkg_name", item.getKey()), 3);
        		return;
        	} else if (getString(R.string.common).equals(item.getName())) {
        		// The common entry finishes with RESULT_OK and a null image.
        		finishWithImage(null);
        		return;
        	} else if (getString(R.string.album).equals(item.getName())) {
        		startActivityForResult(new Intent(this, ImageCropActivity.class), 1);
        		return;
        	}
        }

        // Reached in pack mode and for any icon-pick entry that matches none of the branches.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child leaves this activity open, so another entry can still be picked.
        if (resultCode != RESULT_OK) {
            return;
        }

        String imgPath = null;
        switch (requestCode) {
        case 1:
        case 2:
        	imgPath = data.getStringExtra("image");
        	break;
        case 3:
        	// IconPackActivity returns "package/name", so the result reads, for example,
        	// "drawable/com.x.icons/ic_phone".
        	imgPath = "drawable/" + data.getStringExtra("image");
        	break;
        default:
        	// Unknown request codes are ignored and the activity stays open.
        	return;
        }

        finishWithImage(imgPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.g);
        setupGrid();
        readAction();
    }
}
