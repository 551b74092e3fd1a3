package app.tv.menu;

import java.util.ArrayList;

public class MenuController {

    /** The group and item last clicked. */
    public static int groupIndex;
    public static int itemIndex;

    /**
     * The plugins fill this in onMenuCreate. Positions in the group list index into it.
     */
    public final ArrayList<MenuGroup> groups = new ArrayList<>();
}
