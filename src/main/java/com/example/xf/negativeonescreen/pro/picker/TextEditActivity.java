/*
 * Edits one text value. The title and starting text come from extras "title" and "c", and tapping
 * finish returns the edited text under "c" with RESULT_OK.
 */
package com.example.xf.negativeonescreen.pro.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;

public class TextEditActivity extends Activity implements View.OnClickListener
{
    private TextView finishView, titleView;
    private EditText contentEdit;

    private void findViews()
    {
        titleView = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);
        finishView = findViewById(R.id.tv_finish);
    }

    private void bindListeners() {
        finishView.setOnClickListener(this);
    }

    private void fillFromIntent() {
        Intent intent = getIntent();

        titleView.setText(intent.getStringExtra("title"));
        contentEdit.setText(intent.getStringExtra("c"));
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_OK, new Intent().putExtra("c", contentEdit.getText().toString()));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be dropped before setContentView, since requestWindowFeature
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d);

        findViews();
        bindListeners();
        fillFromIntent();

        // The keyboard is forced open and focus moved to the editor, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        contentEdit.requestFocus();
    }
}
