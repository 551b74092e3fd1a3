/*
 * Holds a named option with a list of item strings that is created on the first addition; until
 * then every reader treats the list as empty.
 */
package com.elrevik.diypi.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingOption {
    public String name;

    private List<String> items;

    public SettingOption() {
    }

    public SettingOption(String name) {
        this.name = name;
    }

    public void addItem(String item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public void addItems(List<String> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        if (this.items == null) {
            // The list is copied from the argument, so later changes to the caller's list do not
            // reach this option.
            this.items = new ArrayList<>(items);
        } else {
            this.items.addAll(items);
        }
    }

    public String getChildName(int index) {
        int length = items == null ? 0 : items.size();
        // An index of -1 or one equal to the size returns an empty string instead of throwing.
        return index < 0 || index >= length ? "" : items.get(index);
    }

    public int getChildSize() {
        return items == null ? 0 : items.size();
    }

    public List<String> getItems() {
        return items == null ? Collections.emptyList() : items;
    }
}
