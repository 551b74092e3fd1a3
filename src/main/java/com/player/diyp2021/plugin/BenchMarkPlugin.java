/*
 * Draws channel marks for list rows and for the player screen, and uses the hiddenChannel bit
 * flags to hide or show related views. The two method names it handles are checked through
 * method(), and any other name goes to the superclass.
 */
package com.player.diyp2021.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import app.tv.channel.ChannelInfo;

import com.elrevik.diypi.plugin.SpecialBenchMark;
import com.elrevik.diypi.ui.PlayerActivity;
import com.elrevik.diypi.util.Utils;
import com.elrevik.diypi.widget.TextDrawable;
import com.player.diyp2027.R;

public class BenchMarkPlugin extends SpecialBenchMark {

    public static final String METHOD_SET_TELEVISION = "setTelevision";

    @Override
    public Object invoke(String method, Object... args) {
        // The arguments arrive as ChannelInfo, view holder and boxed position, the order
        // DiypImpl.updateTelecast sends them in. Rows whose channel name is empty are left
        // unchanged, but the call still returns true.
        if (method("setBenchMark").equals(method)) {
            ChannelInfo info = (ChannelInfo) args[0];
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) args[1];
            int position = (Integer) args[2];
            final String titleText = info.name;
            if (!TextUtils.isEmpty(titleText)) {
                View iconView = viewHolder.itemView.findViewById(android.R.id.icon);
                if (iconView instanceof ImageView) {
                    // setBenchMark draws the mark into the row's icon view. Its MODE_MATCH result
                    // is what lets the flags below hide the texts.
                    final int showFor = setBenchMark((ImageView) iconView, titleText, position);
                    TextView textView = viewHolder.itemView.
                            findViewById(R.id.id013d);
                    // HIDDEN_CHANNEL_NAME hides this text when a logo was shown.
                    textView.setVisibility((showFor == MODE_MATCH && (hiddenChannel & HIDDEN_CHANNEL_NAME) != 0) ? View.GONE : View.VISIBLE);
                    textView = viewHolder.itemView.
                            findViewById(R.id.id014b);
                    if (textView != null) {
                        // HIDDEN_CHANNEL_EPG hides the second text; once GONE it stays GONE, since
                        // a hidden view never becomes visible here.
                        textView.setVisibility((showFor == MODE_MATCH && (hiddenChannel & HIDDEN_CHANNEL_EPG) != 0)
                                || textView.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
                    }
                }
            }
            return true;
        }
        // This branch handles the player screen rather than a list row. It uses the activity's
        // icon and its current title text.
        if (method(METHOD_SET_TELEVISION).equals(method)) {
            PlayerActivity playerActivity = (PlayerActivity) args[0];
            ImageView icon = playerActivity.findViewById(android.R.id.icon);
            if (icon != null) {
                // HIDDEN_PLAYER_BENCH_MARK hides the player icon entirely, and then the switcher
                // is left untouched.
                if ((hiddenChannel & HIDDEN_PLAYER_BENCH_MARK) != 0) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    // A position of -1 marks this call as the player screen, not a list row.
                    int showFor = setBenchMark(icon, playerActivity.titleView.getText().toString(), -1);
                    View custom = playerActivity.findViewById(android.R.id.custom);
                    if (custom instanceof ViewSwitcher) {
                        ((ViewSwitcher) custom).setDisplayedChild(showFor == MODE_MATCH ? 1 : 0);
                    }
                }
            }
            return true;
        }
        return super.invoke(method, args);
    }

    @Override
    protected void setRandomDrawableSize(TextDrawable.Builder builder) {
        // Every generated drawable is a 36 dp square, turned into pixels for this screen.
        int size = Utils.dp2px(36);
        builder.height(size).width(size);
    }

    @Override
    protected String method(String method) {
        return super.method(method);
    }
}
