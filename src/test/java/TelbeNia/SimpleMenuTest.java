/*
 * Checks that adding a menu while the cursor is inside a submenu puts the cursor back on the root
 * list's first item, and that later moves stay in that list.
 */
package TelbeNia;

import static org.junit.Assert.*;

import org.junit.Test;

public class SimpleMenuTest {

    /**
     * Each item gets a distinct label and a null second argument.
     */
    private static MenuItem[] items(int count) {
        MenuItem[] items = new MenuItem[count];
        for (int i = 0; i < count; i++)
            items[i] = new MenuItem("item " + i, null);
        return items;
    }

    @Test
    public void aMenuAddedFromInsideASubmenuPutsTheCursorOnTheRootList() {
        SimpleMenu menu = new SimpleMenu();
        menu.addMenu(0, null, items(3));
        menu.addMenu(1, new int[] {1}, items(2));
        menu.down();
        menu.select();                           // into item 1's submenu
        assertEquals(1, menu.getCurrentMenu());

        // Menu 2 is added while menu 1 is current. Afterwards the current list is menu 0's three
        // items, and down moves from item 0 to item 1 without leaving menu 0.
        menu.addMenu(2, new int[] {2}, items(4));
        assertEquals(0, menu.getCurrentItem());
        assertEquals(3, menu.getCurrentLength());
        menu.down();
        assertEquals(0, menu.getCurrentMenu());
        assertEquals(1, menu.getCurrentItem());
    }
}
