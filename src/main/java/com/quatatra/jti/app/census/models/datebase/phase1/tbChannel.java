/*
 * Holds one channel row as an id, a code and a name; getId returns the id, toString returns the
 * name, and neither method reads the code.
 */
package com.quatatra.jti.app.census.models.datebase.phase1;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbChannel implements IdentifierInterface {

    public int ChannelId;
    public String ChannelCode;
    public String ChannelName;

    @Override
    public String toString() {
        return this.ChannelName;
    }

    @Override
    public int getId() {
        return this.ChannelId;
    }
}
