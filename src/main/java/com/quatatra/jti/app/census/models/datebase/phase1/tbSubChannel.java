/*
 * Holds one sub-channel row with its own id, a second int SubChannelChannelId, a code and a name;
 * getId returns SubChannelId and toString returns the name only.
 */
package com.quatatra.jti.app.census.models.datebase.phase1;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbSubChannel implements IdentifierInterface {

    public int SubChannelId;
    public int SubChannelChannelId;
    public String SubChannelCode;
    public String SubChannelName;

    @Override
    public String toString() {
        return this.SubChannelName;
    }

    @Override
    public int getId() {
        return this.SubChannelId;
    }
}
