/*
 * Node of a menu tree: each item has a caption, an optional list of toggle choices cycled left and
 * right, and a Vector of child items searched recursively by menuIndex.
 */
package TelbeNia;

import java.util.Vector;

public class MenuItem {

	 private String caption;         // The string of the menu
	 private String[] toggleStrings; // Array with toggle strings
	 /**
	  * Must stay within toggleStrings; setToggleIndex does not check it, and the toggle getters
	  * throw on an out-of-range value.
	  */
	 private int toggleIndex;    	 // Index of activated string
	 public int menuIndex;  		 // Index of the menu in the menu list
	 public Vector subMenu;	    	 // Submenu
	 public MenuItem parent;
	 
	 public MenuItem (String caption, String[] toggleCaptions) {
		 this.caption = caption;
		 this.toggleStrings = toggleCaptions;
		 toggleIndex = 0;
		 subMenu = null;
	 }
	 
	 public void setParent (MenuItem parent) {
		 this.parent = parent;
	 }
	 public void setToggleIndex (int toggleIndex) {
		 this.toggleIndex = toggleIndex;
	 }
	 public int getToggleIndex () {
		 return toggleIndex;
	 }
	 
	 public String getCaption () {
		 return caption;
	 }
	 
	 
	 /**
	  * Gives the caption alone when the current toggle string is empty, otherwise the caption, a
	  * space and the toggle, e.g. "Sound" with choices {"Off","On"} at index 1 gives "Sound On"; a
	  * null caption gives "" whatever the toggles.
	  */
	 public String getText () {
		 if(caption == null) return "";
		 String toggle = getToggleString();
		 if(toggle.equals("")) {
			 return caption; 
		 }
		 return caption+" "+getToggleString();
	 }
	 
	 public String getToggleString () {
		 if(toggleStrings == null) return "";		 
         return toggleStrings[toggleIndex];
	 }

    public String getToggleString (int index) {
        if(toggleStrings == null) return "";
        return toggleStrings[index];
    }
	 
	 /**
	  * Wraps around: with two choices, index 1 becomes 0.
	  */
	 public void toggleRight () {
		 if(toggleStrings != null) {
			 toggleIndex++;
			 if(toggleIndex >= toggleStrings.length) {
				 toggleIndex = 0;
			 }
		 }
	 }
	 
	 /**
	  * Wraps the other way: index 0 becomes the last choice.
	  */
	 public void toggleLeft () {
		 if(toggleStrings != null) {
			 toggleIndex--;
			 if(toggleIndex < 0) {
				 toggleIndex = toggleStrings.length-1;
			 }
		 }
	 }
	 
	 public int getToggleLength () {
		 return (toggleStrings == null ? 0 : toggleStrings.length);
	 }
	 
	 /**
	  * Depth-first search that checks this item before its children, in Vector order, and returns
	  * the first match or null; every subMenu element must be a MenuItem.
	  */
	 public MenuItem getMenuWithIndex (int index) {
		 if(this.menuIndex == index) {
			 return this; 
		 }
		 if(this.subMenu != null) {
			 for(int i=0; i< this.subMenu.size(); i++) {
				 MenuItem m = ((MenuItem) this.subMenu.elementAt(i)).getMenuWithIndex(index);
				 if(m != null) {
					 return m;
				 }
			 }
		 }
		 return null;
	 }
	 
}
