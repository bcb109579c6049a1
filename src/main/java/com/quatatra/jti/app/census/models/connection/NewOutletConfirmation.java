/*
 * Outlet subtype with no added fields, so it has exactly Outlet's fields.
 */
package com.quatatra.jti.app.census.models.connection;

public class NewOutletConfirmation extends Outlet {
}
