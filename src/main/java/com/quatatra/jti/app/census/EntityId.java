/*
 * Holds an id string with a display name and an optional tag of any type. The two-argument
 * constructor leaves the tag null, and setters allow every field to change later.
 */
package com.quatatra.jti.app.census;

public class EntityId {

    private String _id;
    private String _name;
    private Object _tag;

    public EntityId(String id, String name) {
        _id = id;
        _name = name;
    }

    public EntityId(String id, String name, Object tag) {
        _id = id;
        _name = name;
        _tag = tag;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object _tag) {
        this._tag = _tag;
    }

    /**
     * Returns only the name, so anything that renders this object through toString shows the name,
     * not the id.
     */
    @Override
    public String toString() {
        return _name;
    }
}
