/*
 * Edits a single note in a half-height, untitled window with the keyboard shown. The text arrives
 * in the "item" intent extra. The share icon hands the current text to a system chooser as plain
 * text. The finish label saves it under "note_content", notifies the running NosService if there
 * is one, and closes the screen. onCreate must run findViews before setListeners and setupWindow,
 * since both use the fields it fills.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;
import com.example.xf.negativeonescreen.pro.service.NosService;

/**
 * 记事内容编辑界面
 *  文本控制相关设置
 */
public class NoteActivity extends Activity implements View.OnClickListener {
    private EditText noteText;
    private ImageView shareButton;

    private void findViews() {
        this.noteText = findViewById(R.id.et_note);
        this.shareButton = findViewById(R.id.iv_share);
    }

    private void setListeners() {
        this.shareButton.setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Half the display height in pixels; for example, a 2000-pixel-tall screen gives a
        // 1000-pixel window.
        params.height = CommonUtils.getDisplayMetrics().heightPixels / 2;
        window.setAttributes(params);
        // The keyboard opens along with the focused note
        // field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // A missing extra gives null, which leaves the field empty.
        this.noteText.setText(getIntent().getStringExtra("item"));
        this.noteText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so the share branch can check for empty text.
        String content = this.noteText.getText().toString();
        switch (v.getId()) {
            case R.id.iv_share:
                // Empty text shows a toast instead of opening the chooser.
                if (!TextUtils.isEmpty(content)) {
                    Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, content), getString(R.string.share_to));
                    if (chooser != null) {
                        startActivity(chooser);
                        return;
                    }
                    return;
                }
                Toaster.showShortResource(R.string.share_enpty_content);
                return;
            case R.id.tv_finish:
                // Saved first, so the value is already stored when the service is notified. With
                // no running service the note is still saved, but no success toast shows.
                PreferenceStore.putValue("note_content", "string", this.noteText.getText().toString());
                if (NosService.instance != null) {
                    NosService.instance.onSharedPreferenceChanged(null, "23");
                    Toaster.showShortResource(R.string.update_succeed);
                }
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.c);
        findViews();
        setListeners();
        setupWindow();
    }
}
