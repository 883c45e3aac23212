/*
 * Plain holder for one filter choice: the id and name are fixed when it is built, and only the
 * ticked flag can change afterwards, through setSelection.
 */
package com.gallazo.data;

/**
 * A filter choice (id and name) and whether it is ticked.
 */
public class SelectionDataModel {

    private int id;
    private String name;
    private boolean selection;

    public SelectionDataModel(int id, String name, boolean selection) {
        this.id = id;
        this.name = name;
        this.selection = selection;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelection() {
        return selection;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }
}
