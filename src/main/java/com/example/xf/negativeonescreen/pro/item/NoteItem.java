/*
 * Shows a saved note as a bulleted text card and opens an editor for it on tap. The constructor
 * styles the card's first child TextView and then calls setupLayout. setupLayout reads the note
 * from preferences, keeps the raw text as the view's tag and appends one bulleted span per line.
 * onClick reads that tag back and passes it to NoteActivity as the "item" extra, so setupLayout
 * must have run before any click.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.picker.NoteActivity;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.PreferenceStore;
import com.example.xf.negativeonescreen.pro.util.Toaster;

public class NoteItem extends CardHolder implements View.OnClickListener {
    private TextView textView;

    public NoteItem(View itemView, DisplayConfig config) {
        super(itemView, config);
        textView = (TextView) ((ViewGroup) itemView).getChildAt(0);
        // Widens only the left padding by a third, e.g. 12 px becomes 16 px; top, right and bottom
        // stay as they were.
        textView.setPadding(textView.getPaddingLeft() * 4 / 3, textView.getPaddingTop(), textView.getPaddingRight(),
                textView.getPaddingBottom());
        textView.setGravity(Gravity.START);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        itemView.setOnClickListener(this);
        setupLayout();
    }

    @Override
    public void onCardColor(int color) {

    }

    @Override
    public void setupLayout() {
        // Clears earlier text first, because the loop below appends and a second call would
        // otherwise show the note twice.
        textView.setText(null);
        String text = (String) PreferenceStore.getValue("note_content", "string", null);
        if (TextUtils.isEmpty(text))
            text = rootView.getContext().getString(R.string.click_to_edit);
        // The tag holds the full text, including the placeholder when no note is saved, and it is
        // what onClick hands to the editor.
        textView.setTag(text);
        // String.split drops trailing empty strings, so "a\nb\n" yields two bullets, "a" and "b".
        String[] lines = text.split("\n");
        try {
            for (int i = 0; i < lines.length; i++) {
                // Every line but the last gets its newline back, so each BulletSpan covers exactly
                // one paragraph.
                SpannableString string = new SpannableString(lines[i] + (i == lines.length - 1 ? "" : "\n"));
                string.setSpan(new BulletSpan(20), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(string);
            }
        } catch (Exception e) {
            Toaster.showShort(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(rootView.getContext(), NoteActivity.class)
                .putExtra("item", (String) textView.getTag()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PendingIntent.getActivity(rootView.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    .send();
        } catch (PendingIntent.CanceledException e) {
            Toaster.showShort(e.getMessage());
        }
        // The overlay is hidden even when sending the intent failed.
        NosService.instance.hideNos();
    }

}
