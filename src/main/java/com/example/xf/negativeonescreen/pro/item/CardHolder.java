/*
 * Base view holder for the panel's cards. bindItem stores the item, hands it to the card view, and
 * paints the card's background and corner radius from the item and the shared DisplayConfig. It
 * then calls the subclass's onCardColor with the colour it chose. Subclasses add their own content
 * through onCardColor and setupLayout.
 */
package com.example.xf.negativeonescreen.pro.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.xf.negativeonescreen.pro.model.DisplayConfig;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.negativeonescreen.pro.widget.NosCardView;

/**
 * Base of the panel's cards. The view is the NosCardView built by ScreenItemAdapter. Subclasses set
 * their own fields after super and then call setupLayout themselves where they need it.
 */
public abstract class CardHolder extends RecyclerView.ViewHolder {
    /**
     * Same object as itemView, kept under this name for subclasses.
     */
    protected View rootView;
    private DisplayConfig config;
    /**
     * Last non-null item given to bindItem; a rebind with null reuses it.
     */
    private ItemData item;

    public CardHolder(View view, DisplayConfig config) {
        super(view);
        rootView = view;
        this.config = config;
    }

    public DisplayConfig getConfig() {
        return config;
    }

    public NosCardView getCardView() {
        return (NosCardView) itemView;
    }

    /**
     * Re-reads this card's preferences. ScreenItemAdapter calls it when one of them changes.
     */
    public abstract void setupLayout();

    /**
     * Called on every bind with the background colour the card was given.
     */
    public abstract void onCardColor(int bgColor);

    /**
     * A null item, as refresh() passes, keeps the item bound before. Colour and corner radius are
     * read from the config on every bind, so a changed nos_bg or nos_card_radius shows after a
     * rebind.
     */
    public void bindItem(ItemData data) {
        if (data != null) {
            item = data;
            getCardView().setNOSItem(data);
        }
        // -10 means the panel's background colour
        int bgColor = item.getBgColor() == -10 ? config.getBgColor() : item.getBgColor();
        getCardView().setCardBackgroundColor(bgColor);
        getCardView().setRadius(config.getCardRadius());
        // Runs last, after setNOSItem, so a subclass that reads getCardView().getNOSItem() here
        // already sees the new item.
        onCardColor(bgColor);
    }
}
