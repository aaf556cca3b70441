/*
 * Wraps one untyped value behind a public field and getter/setter; callers must cast it.
 */
package com.zalvodex.models;

public class ActionListUserValueObject {

    public Object value;

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
