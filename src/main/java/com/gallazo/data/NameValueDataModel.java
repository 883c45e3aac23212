/*
 * Serializable pair of a name with either an int id or a string value, shown by its name wherever
 * toString is used.
 */
package com.gallazo.data;

import java.io.Serializable;

public class NameValueDataModel implements Serializable {

    int id;
    String Name;
    String value;

    public NameValueDataModel() {
    }

    /**
     * Adapters that call toString show the name.
     */
    @Override
    public String toString() {
        return Name;
    }

    /**
     * This constructor leaves value null, and the one below leaves id at 0. Callers must know
     * which kind of pair they built.
     */
    public NameValueDataModel(int id, String name) {
        this.id = id;
        Name = name;
    }

    public NameValueDataModel(String name, String value) {
        Name = name;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
