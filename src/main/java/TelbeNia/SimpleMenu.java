/*
 * Holds a tree of MenuItem lists built by addMenu and a cursor, currentItem, in the list being
 * browsed, currentMenu, where null stands for the root list. addMenu must first be called with a
 * null hierarchy to create the root, because later calls walk down from it by item positions.
 * Navigation moves the cursor within the current list, wrapping at both ends, or in and out of
 * submenus through each item's subMenu and parent links. Items are found again by the menuIndex
 * each was tagged with when added.
 */
package TelbeNia;

import java.util.Vector;

public class SimpleMenu {
    
    /**
     * Root list of MenuItem; each item's subMenu holds its child list.
     */
    private Vector menu = null;
    private MenuItem currentItem = null;
    /**
     * List holding currentItem, or null for the root list; readers fall back to menu on null.
     */
    private Vector currentMenu; 
           
    /**
     * Takes the first non-null getMenuWithIndex result over the root items and drops its list: a
     * root item clears the whole tree, otherwise its parent's subMenu is cleared.
     */
    public void deleteMenu(int menuIndex) {
        for (int i = 0;i < menu.size();i ++) {
            MenuItem m = ((MenuItem)menu.elementAt(i)).getMenuWithIndex(menuIndex);
            if (m != null) {
                if (m.parent == null)
                    menu = null;
                else
                    m.parent.subMenu = null;
                return;
            }
        }
    }
    
    public void setCurrentMenu(int menuIndex, int itemIndex) {
        for (int i = 0;i < menu.size();i ++) {
            MenuItem m = ((MenuItem)menu.elementAt(i)).getMenuWithIndex(menuIndex);
            if (m != null) {
                if (m.parent == null)
                    currentMenu = menu;
                else
                    currentMenu = m.parent.subMenu;
                // itemIndex is a position within that list, checked against its size by elementAt.
                currentItem = (MenuItem)currentMenu.elementAt(itemIndex);
                return;
            }
        }        
    }
    
    public void addMenu(int menuIndex, int[] hierarchy, MenuItem[] menuItems) {
        Vector currentMenu = null;
        MenuItem currentMenuItem = null;
        // A null hierarchy starts a new root list and replaces any tree built before.
        if (hierarchy == null) { // root menu
            menu = new Vector(menuItems.length);
            currentMenu = menu;
        } 
        else {
            currentMenu = menu;
            // Each entry is an item position at one depth; e.g. {2, 0} goes to root item 2's
            // submenu, then to item 0's submenu there, creating empty submenus on the way.
            for (int i = 0;i < hierarchy.length;i ++) { 
                currentMenuItem = (MenuItem)currentMenu.elementAt(hierarchy[i]);
                if (currentMenuItem.subMenu == null) 
                    ((MenuItem)currentMenu.elementAt(hierarchy[i])).subMenu = new Vector(menuItems.length);
                currentMenu = ((MenuItem)currentMenu.elementAt(hierarchy[i])).subMenu; 
            }
        }
        for (int i = 0;i < menuItems.length;i ++) {
            currentMenu.addElement(menuItems[i]);
            // The parent is the last item walked, or null at the root; back and deleteMenu rely on
            // it.
            menuItems[i].parent = currentMenuItem;
            menuItems[i].menuIndex = menuIndex;
            // Trimming keeps capacity equal to the element count, which up, down, getCurrentLength
            // and getMenuString use as the list length.
            currentMenu.trimToSize();
        }
        // Adding any menu moves the cursor back to the first root item, so the root list is the
        // current one again.
        currentItem = (MenuItem)menu.elementAt(0);
        this.currentMenu = null;
    }
    
    public void select() {
        // Enters the submenu at its first item; an item without a submenu is toggled instead.
        if (currentItem.subMenu != null) {
            currentMenu = currentItem.subMenu;
            currentItem = (MenuItem)currentItem.subMenu.elementAt(0);
        }
        else if (currentItem != null) {
            currentItem.toggleRight();
        }
    }
    
    /**
     * Climbs to the parent item, then takes position lastItem in the list holding that parent (the
     * root list when it has no parent) as the new cursor.
     */
    public void back(int lastItem) {
        if (currentItem.parent != null) {
            currentItem = currentItem.parent;
            if (currentItem.parent != null) {
                currentMenu = currentItem.parent.subMenu; // current menu items have the parent as the previous menu's item
                currentItem = (MenuItem)currentMenu.elementAt(lastItem);
            } else {
                currentMenu = null;
                currentItem = (MenuItem)menu.elementAt(lastItem);
            }
        }
    }
    
    public void up() {
        Vector m = currentMenu;
        if (m == null)
            m = menu;
        int index = m.indexOf(currentItem);
        index--;
        // Wraps from the first item to the last; e.g. with 4 items index -1 becomes 3.
        if (index < 0) {
            index = m.capacity()-1;
        }
        currentItem = (MenuItem)m.elementAt(index);
    }
    
    public void down() {
        Vector m = currentMenu;
        if (m == null)
            m = menu;
        int index = m.indexOf(currentItem);
        index++;
        // Wraps from the last item back to the first.
        if (index >= m.capacity()) {
            index = 0;
        }
        currentItem = (MenuItem)m.elementAt(index);
    }
           
    public void right() {
        if (currentItem != null)
            currentItem.toggleRight();
    }
    
    public void left() {
        if (currentItem != null)
            currentItem.toggleLeft();
    }
    
    public int getCurrentItem() {
        Vector m = currentMenu;
        if (m == null)
            m = menu;
        
        return m.indexOf(currentItem);
    }
    
    /**
     * Returns the menuIndex the current item was added with, not a list position.
     */
    public int getCurrentMenu() {
        return currentItem.menuIndex;
    }
    
    public int getCurrentLength() {
        Vector m = currentMenu;
        if (m == null)
            m = menu;
        return m.capacity();
    }
    
    public MenuItem getItemAt(int index) {
        Vector m = currentMenu;
        if (m == null)
            m = menu;
        return (MenuItem) m.elementAt(index);
    }
    
    public boolean currentMenuIsEmpty() {
        return (currentItem.getCaption() == null);
    }
    
    /**
     * Builds a depth-first text dump, one line per item with caption and toggle string, indented
     * one space per level and prefixed with an arrow on the current item.
     */
    private String getMenuString(Vector m, int layer) {
        String s = new String("");
        if (m != null) {
            for (int i = 0;i < m.capacity();i ++) {
                String indent = new String("");
                for (int j = 0;j < layer;j ++)
                    indent += " ";
                String arrow = new String("");
                if (currentItem == m.elementAt(i))
                    arrow = "--> ";
                s += arrow + indent + ((MenuItem)m.elementAt(i)).getCaption() + " (" + ((MenuItem)m.elementAt(i)).getToggleString() + ")" + "\n";
                s += getMenuString(((MenuItem)m.elementAt(i)).subMenu, layer+1); // recurse
            }
        }
        return s;
    }
    
    public String toString() {
        return getMenuString(menu, 0);
    }
}
