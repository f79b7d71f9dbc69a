/*
 * Pairs a value with a string tag; the one-argument constructor leaves the tag null, and setTag
 * can change it later.
 */
package com.zaldelia.lib.ui.adapter.fgm;

public class TagObject<T> {

    private T object;
    private String tag;


    public TagObject(T object) {
        this(null, object);
    }

    public TagObject(String tag, T object) {
        this.tag = tag;
        this.object = object;
    }

    /**
     * Returns the tag, which is null unless it was given in the constructor or set with setTag.
     */
    public String getFragmentTag() {
        return tag;
    }

    public T getObject() {
        return object;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
