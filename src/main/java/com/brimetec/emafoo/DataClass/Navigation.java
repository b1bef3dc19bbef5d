package com.brimetec.emafoo.DataClass;

/**
 * One row of the navigation drawer: its title and whether it is the selected row.
 */
public class Navigation {
    private String name;
    private boolean selected;

    /** The third argument is accepted for the drawer's calls; nothing reads it. */
    public Navigation(String name, boolean selected, boolean unused) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the selection can change after construction; the title is fixed.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
