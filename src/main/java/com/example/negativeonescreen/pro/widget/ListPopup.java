/*
 * Full-screen popup that lists strings in a vertical RecyclerView. setItems and
 * setOnItemClickListener return the popup, so calls can be chained. A tap on an item reports its
 * adapter position to the listener and does not close the popup, while a click handled by the
 * content view dismisses it.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;

public class ListPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Null until setItems is called; until then the adapter reports zero rows.
     */
    private String[] items;

    public interface OnItemClickListener {

        void onClick(int position);
    }

    private OnItemClickListener itemClickListener;
    private ItemAdapter adapter;

    public ListPopup(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View contentView = LayoutInflater.from(context).inflate(R.layout.i, null);
        contentView.setOnClickListener(this);
        RecyclerView rv = contentView.findViewById(R.id.rv_common);
        rv.setLayoutManager(new LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
        ));
        adapter = new ItemAdapter();
        rv.setAdapter(adapter);
        setTouchable(true);
        setFocusable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
        setContentView(contentView);
    }

    public ListPopup setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * The array is stored by reference, so call this again after changing its contents to make the
     * list rebind.
     */
    public ListPopup setItems(String[] items) {
        this.items = items;
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the content view is registered here, so any click it receives closes the popup.
        dismiss();
    }

    class ItemAdapter extends RecyclerView.Adapter<BaseHolder> {
        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            holder.bindPosition(position);
        }

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x, parent, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.length;
        }

        class ItemHolder extends BaseHolder implements View.OnClickListener {
            private TextView textView;

            public ItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The item layout's root must be a TextView, or this cast fails.
                textView = (TextView) itemView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setGravity(Gravity.LEFT);
            }

            @Override
            public void bindPosition(int position) {
                textView.setText(items[position]);
            }

            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while a layout update is
                    // pending; that value is passed on unchanged.
                    itemClickListener.onClick(getAdapterPosition());
                }
            }
        }
    }
}
