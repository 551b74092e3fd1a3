/*
 * Feeds a ListView the item labels of one MenuGroup, held in currentGroup, which the caller swaps
 * before calling notifyDataSetChanged. Each row is a single inflated TextView that is also its own
 * holder tag; once the default text and colour are set, the Diyp hook may restyle the row.
 */
package app.tv.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.player.diyp2021.OkDiyp;
import com.player.diyp2027.R;

/**
 * The items of the menu group shown; plugins may restyle each row.
 */
public class MenuAdapter extends BaseAdapter {

    public static final int DEFAULT_COLOR = 0xE6FFFFFF;

    /**
     * Starts as an empty group, so getCount returns 0 until a group is chosen.
     */
    public MenuGroup currentGroup = new MenuGroup();

    public static class ItemHolder {
        public TextView textView;
    }

    @Override
    public int getCount() {
        return currentGroup.items.size();
    }

    @Override
    public String getItem(int position) {
        return currentGroup.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            holder.textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
            convertView = holder.textView;
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.textView.setText(getItem(position));
        // The colour is reset on every bind, so a colour a plugin gave a recycled row does not
        // carry over to another position.
        holder.textView.setTextColor(DEFAULT_COLOR);
        OkDiyp.getDiyp().displayMenu(this, holder, position);
        return convertView;
    }
}
