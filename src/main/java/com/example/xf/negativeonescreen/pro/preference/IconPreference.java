/*
 * Shows a settings row whose icon is loaded by IconLoader from the string persisted under this
 * preference's key, passing null when nothing is stored. Callers that change that stored string
 * elsewhere call update, whose notifyChanged makes the list rebind the row and so reload the icon.
 */
package com.example.xf.negativeonescreen.pro.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.IconLoader;

public class IconPreference extends Preference {
    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        IconLoader.getInstance().loadIcon(imageView, getPersistedString(null));
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.k, parent, false);
    }

    public void update() {
        notifyChanged();
    }
}
