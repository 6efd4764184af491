/*
 * Edits the keywords stored under "jump_keywords" through the "notification_auto_jump" preference.
 * Clicking that preference opens TextEditActivity with the current keywords. Its result, in extra
 * "c", is saved and shown as the summary, which falls back to a no-keywords text when the value is
 * empty. onCreate must load the screen before finding and wiring the preference. applyWindowStyle
 * runs last and also sets the first summary.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;

public class JumpKeywordsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    private Preference jumpPref;
    private String keywords;

    private void findJumpPref() {
        jumpPref = findPreference("notification_auto_jump");
    }

    private void bindClickListener() {
        jumpPref.setOnPreferenceClickListener(this);
    }

    private void applyWindowStyle() {
        int padding = (int) CommonUtils.dpToPx(5);
        View rootView = getWindow().getDecorView();
        rootView.setPadding(padding, 0, padding, 0);
        rootView.setBackgroundColor(Color.WHITE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Read with a null fallback, so nothing stored shows the no-keywords summary.
        keywords = (String) PreferenceStore.getValue("jump_keywords", "string", null);
        String summary = TextUtils.isEmpty(keywords) ? "跳转关键字(无)" : "跳转关键字：\n\n" + keywords;
        jumpPref.setSummary(summary);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // Any request code is accepted here; the click handler below is the only place that starts
        // an activity for result.
        keywords = data.getStringExtra("c");
        String summary = null;
        // An empty result is stored too, so clearing the keywords ends their jumps.
        PreferenceStore.putValue("jump_keywords", "string", keywords);
        if (TextUtils.isEmpty(keywords)) {
            summary = "跳转关键字(无)";
        } else {
            summary = "跳转关键字：\n\n" + keywords;
        }

        jumpPref.setSummary(summary);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.x);
        findJumpPref();
        bindClickListener();
        applyWindowStyle();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Request 0. The title asks for keywords separated by English commas, and the current
        // value is passed in "c" so editing starts from it.
        startActivityForResult(new Intent(this, TextEditActivity.class).putExtra("title", "请输入跳转关键字(以英文\" , \"隔开)").putExtra("c", keywords), 0);
        return true;
    }
}
