/*
 * Exposes an integer id, which OutletMiniModel and OutletPosmHolder return from their id fields.
 */
package com.quatatra.jti.app.census.models;

public interface IdentifierInterface {
    int getId();
}
