/*
 * Lets the user pick either a ready action or an app's shortcut, and returns it as extra "item".
 * Rows come from TypedHolderAdapter. onClick returns an ActionItem at once. A PackageItem instead
 * launches that app's ACTION_CREATE_SHORTCUT activity, and onActivityResult wraps the returned
 * shortcut intent in an ActionItem. pendingPackageName carries the chosen package from the click
 * to that result.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.adapter.TypedHolderAdapter;
import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;
import com.example.xf.negativeonescreen.pro.model.PackageItem;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

public class ShortcutPickerActivity extends Activity implements View.OnClickListener
{

    private RecyclerView recyclerView;

    private String pendingPackageName;

    /**
     * Flattens a Parcelable to Parcel bytes and then to Base64 text so it fits in a string key.
     * The parcel is recycled after marshalling. Base64 text never contains ';', so the key built
     * in onActivityResult splits cleanly at its first ';'.
     */
    private String encodeParcelable(Parcelable parcelable)
    {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    private void finishWithItem(BaseItem item)
    {
        setResult(RESULT_OK, new Intent().putExtra("item", item));
        finish();
    }

    private void setupList()
    {
        recyclerView = findViewById(R.id.rv_common);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            // 70dp is converted to pixels once. Every row gets a quarter of it above, the first
            // row the full amount above, and the last row the full amount below. At 2 pixels per
            // dp that is 140 px, with 35 px between rows. With a single row only the first-row
            // branch runs, so it gets no bottom space.
            int padding = (int) CommonUtils.dpToPx(70);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                int pos = parent.getChildAdapterPosition(view);
                outRect.top = padding / 4;
                if (pos == 0)
                {
                    outRect.top = padding;
                } else if (pos == parent.getAdapter().getItemCount() - 1)
                    outRect.bottom = padding;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(new TypedHolderAdapter(this));
    }

    private void applyWindowStyle()
    {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK)
            return;

        // A result without EXTRA_SHORTCUT_INTENT is ignored and the picker stays open.
        Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (shortcutIntent != null)
        {
            ActionItem shortcut = new ActionItem();
            shortcut.setType(ActionItem.TYPE_SHORTCUT_INTENT);
            // Key: source package and the Base64-encoded shortcut intent
            shortcut.setKey(pendingPackageName + ";" + encodeParcelable(shortcutIntent));
            shortcut.setName(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            finishWithItem(shortcut);
        }
    }

    @Override
    public void onClick(View view)
    {
        BaseItem tag = (BaseItem) view.getTag();

        if (tag instanceof ActionItem)
            finishWithItem(tag);
        else if (tag instanceof PackageItem)
        {
            Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            // The item's key serves as the package name, and its alias as the activity class that
            // creates the shortcut.
            pendingPackageName = tag.getKey();
            intent.setComponent(new ComponentName(pendingPackageName, ((PackageItem) tag).getAlias()));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);

        setupList();

        applyWindowStyle();
    }
}
