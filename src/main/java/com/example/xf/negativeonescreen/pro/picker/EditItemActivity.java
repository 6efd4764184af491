/*
 * Small form activity. For activity items it forwards to AppListActivity; otherwise it shows key
 * and name fields with a hint for the chosen kind. It packs what was typed into a BaseItem and
 * hands it back through setResult.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.BaseItem;

/**
 * Edits one list item for ContentPickActivity, which stores it. The "action" extra picks the kind:
 * "30" website, "31" contact, "32" file, "33" shell, whose key (URL, phone number, absolute path,
 * command) and name are typed here, or "34" activity, which is chosen in AppListActivity. Finish
 * returns the item under "item" with RESULT_OK, while Back returns RESULT_CANCELED.
 */
public class EditItemActivity extends Activity implements View.OnClickListener
{
    private EditText keyEdit, nameEdit;

    private void findViews()
    {
        keyEdit = findViewById(R.id.et_content);
        nameEdit = findViewById(R.id.et_name);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both texts are taken as typed, empty ones included; the third and fourth constructor
        // arguments are always null and -1 here.
        BaseItem item = new BaseItem(keyEdit.getText().toString(), nameEdit.getText().toString(), null, -1);
        setResult(RESULT_OK, new Intent().putExtra("item", item));
        finish();
    }

    /**
     * AppListActivity's result, a PackageItem under "item" or a cancel, is handed on as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, as AppListActivity is the only activity this one
        // starts.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("action");
        if ("34".equals(action)) {
            // Returns before setContentView, so this activity shows no form of its own and only
            // waits for the result.
            startActivityForResult(new Intent(this, AppListActivity.class), 0);
            return;
        }
        // This must come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_item);

        // findViews must run first so keyEdit exists for setHint below; example: action "32" gives
        // index 2, the file hint.
        findViews();
        // "30" to "33" index the hints: website, contact, file, shell.
        keyEdit.setHint(getResources().getStringArray(R.array.edit_item_hints)[Integer.parseInt(action) - 30]);

        // Opens with the keyboard already up and focus in the key field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Together with the soft input mode above, this lets the user type the key at once.
        keyEdit.requestFocus();
    }
}
