package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

/**
 * Class lookup row. getId returns ClassId and toString returns ClassName, which is null until
 * assigned.
 */
public class tbClass implements IdentifierInterface{
    public int ClassId;
    public String ClassName;

    @Override
    public String toString() {
        return ClassName;
    }

    @Override
    public int getId() {
        return ClassId;
    }
}
