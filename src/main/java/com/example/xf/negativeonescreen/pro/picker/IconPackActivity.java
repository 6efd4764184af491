/*
 * Shows the drawables of one installed icon pack in a grid and returns the one tapped. onCreate
 * builds the list first and then reads the "pkg_name" extra. If that extra is present, the pack's
 * "drawable" XML resource is parsed on a background thread into category headers and icon names.
 * The parsed list goes to the adapter on the main thread, along with a span lookup and a span
 * count of five, so a header fills a whole row and icons share one. onClick finishes with
 * "package/tag" as the "image" extra.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.IconAdapter;
import com.example.xf.negativeonescreen.pro.adapter.LoadingWrapperAdapter;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class IconPackActivity extends Activity implements View.OnClickListener {
	private RecyclerView iconList;
	
	private String packageName;
	
	/**
	 * Kept in a field so the background load can change the span lookup and span count once the
	 * icons arrive.
	 */
	private GridLayoutManager gridManager;
	
	private IconAdapter drawableAdapter;
	
	private void setupGrid() {
		iconList = findViewById(R.id.rv_common);
		iconList.setPadding(0, 0, 0, 0);
		
		// Starts with a single span; the count becomes five only after the icons have been set.
		gridManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
		iconList.setLayoutManager(gridManager);
		
        packageName = getIntent().getStringExtra("pkg_name");
        drawableAdapter = new IconAdapter(packageName, this);
		iconList.setAdapter(new LoadingWrapperAdapter(drawableAdapter, 0));
	}
	
	private void applyWindowStyle() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // Read again here. An empty or missing name finishes the activity before any load starts.
        packageName = getIntent().getStringExtra("pkg_name");
        if (TextUtils.isEmpty(packageName)) {
            this.finish();
            return;
        }

        loadPackDrawables();
    }
	
	private void loadPackDrawables() {
        final BackgroundExecutor executor = BackgroundExecutor.getInstance();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XmlResourceParser xml = null;
                try {
                    PackageManager pm = getPackageManager();
                    
                    // An unknown package throws here, and a missing "drawable" resource makes
                    // getIdentifier return 0, so getXml throws. Both cases end in the catch below,
                    // which toasts the message.
                    Resources res = pm.getResourcesForApplication(packageName);
                    xml = res.getXml(res.getIdentifier("drawable", "xml", packageName));
                    
                    // 0 marks a category header, 1 an icon
                    final List<Pair<Integer, String>> icons = new ArrayList<>();
                    Pair<Integer, String> entry;
                    int eventType = xml.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            if ("category".equals(xml.getName())) {
                                // The first attribute is taken as the name, whatever that
                                // attribute is called. For example, <category title="Apps"/>
                                // becomes (0, "Apps").
                                entry = new Pair<Integer, String>(0, xml.getAttributeValue(0));
                            } else if ("item".equals(xml.getName())) {
                                entry = new Pair<Integer, String>(1, xml.getAttributeValue(0));
                            } else {
                                // Other start tags are skipped. The parser is advanced here
                                // because continue jumps past the advance at the bottom of the
                                // loop.
                                eventType = xml.next();
                                continue;
                            }

                            icons.add(entry);
                        }

                        eventType = xml.next();
                    }
                    
                    // Views and adapters may only be touched on the main thread, so the result is
                    // posted there.
                    executor.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // category headers take five spans, icons one
                            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // The position is used directly as an index into icons, so the
                                    // adapter's rows must match this list one to one.
                                    if (icons != null && icons.get(position).first == 0) {
                                        return 5;
                                    }

                                    return 1;
                                }
                            });

                            drawableAdapter.setIcons(icons);
                            // Example: a header followed by three icons lays out as one full row,
                            // then three cells of the next row.
                            gridManager.setSpanCount(5);
                        }
                    });
                } catch (final Exception e) {
                    // Errors are toasted on the main thread. setIcons is never reached, so the
                    // grid gets no icons.
                    BackgroundExecutor.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            Toaster.showShort(e.getMessage());
                        }
                    });
                } finally {
                    // Closed on the error path too.
                    if (xml != null) xml.close();
                }
            }
        });
    }
	
	@Override
	public void onClick(View view) {
		Intent data = new Intent();
		// For example, pack com.x.icons with tag ic_phone returns "com.x.icons/ic_phone".
		data.putExtra("image", packageName + "/" + view.getTag());
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g);
		// setupGrid must run first, because the loader writes into gridManager and
		// drawableAdapter, which are created there.
		setupGrid();
		applyWindowStyle();
	}
}
