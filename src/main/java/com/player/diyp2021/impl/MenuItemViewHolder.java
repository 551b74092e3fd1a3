/*
 * Adapts a menu row's text view to the ViewHolder interface that settings plugins use. Each text
 * view gets one adapter, cached in a view tag, and the adapter can resolve only that single view.
 */
package com.player.diyp2021.impl;

import android.view.View;
import android.widget.TextView;

import app.tv.menu.MenuAdapter;

import com.elrevik.diypi.adapter.ViewHolder;
import com.player.diyp2027.R;

class MenuItemViewHolder implements ViewHolder {
    private final MenuAdapter.ItemHolder item;

    MenuItemViewHolder(MenuAdapter.ItemHolder item) {
        this.item = item;
    }

    /**
     * The first call for a text view creates the adapter and stores it under the tag key. Later
     * calls return the stored adapter, which still wraps the holder it was created with.
     */
    static ViewHolder get(MenuAdapter.ItemHolder holder) {
        Object holderTag = holder.textView.getTag(R.id.id00d7);
        if (holderTag instanceof ViewHolder)
            return (ViewHolder) holderTag;
        ViewHolder viewHolder = new MenuItemViewHolder(holder);
        holder.textView.setTag(R.id.id00d7, viewHolder);
        return viewHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends View> V findViewByAttr(String attr) {
        // Only the attribute "t" resolves; any other name gives null.
        if ("t".equals(attr))
            return (V) item.textView;
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        // Only the row's own text view id matches. Child views are never searched.
        if (item.textView.getId() == id)
            return (V) item.textView;
        return null;
    }

    @Override
    public TextView getItemView() {
        return item.textView;
    }
}
