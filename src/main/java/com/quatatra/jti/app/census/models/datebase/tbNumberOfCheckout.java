package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.IdentifierInterface;

/**
 * Lookup entry whose label is the String Number, which toString returns. getId returns the
 * separate int id.
 */
public class tbNumberOfCheckout implements IdentifierInterface {
    public String Number;
    public int id;

    @Override
    public String toString() {
        return Number;
    }

    @Override
    public int getId() {
        return id;
    }
}
