/*
 * A named menu group and the item labels MenuAdapter shows.
 */
package app.tv.menu;

import java.util.ArrayList;

public class MenuGroup {

    public String name;
    public ArrayList<String> items = new ArrayList<>();
}
