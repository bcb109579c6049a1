/*
 * Pairs an integer Id with an untyped Tag object.
 */
package com.quatatra.jti.app.census.models.connection;

public class SimpleIdModel {
    public int Id;
    public Object Tag;
}
