package tv.core.common;

import com.elrevik.diypi.model.EpgItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The player's channel.
 */
public class Channel {

    public int number;
    public String name;
    public String url;
    /** Today's programmes; null until requested. */
    public List<EpgItem> epgs;

    public Channel(int number, String name, String url) {
        this.number = number;
        this.name = name;
        this.url = url;
    }

    /**
     * Title of the programme on now (start <= now < end, as HH:mm), or "" when none is known.
     */
    public String programmeNow() {
        // Read once into a local, because another thread may replace epgs during the loop.
        List<EpgItem> list = epgs;
        if (list == null) return "";
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        for (EpgItem item : list) {
            // Plain text comparison, valid because HH:mm is zero-padded, e.g. "09:05" < "10:00".
            // The first match wins, and the end time itself is excluded.
            if (item.getStart().compareTo(now) <= 0 && now.compareTo(item.getEnd()) < 0) {
                return item.getTitle();
            }
        }
        return "";
    }
}
