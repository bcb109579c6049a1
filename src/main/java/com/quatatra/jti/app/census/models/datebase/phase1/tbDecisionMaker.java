/*
 * Holds one decision maker row as an int id and a name; getId returns the id and toString returns
 * the name, or null when unset.
 */
package com.quatatra.jti.app.census.models.datebase.phase1;

import com.quatatra.jti.app.census.models.IdentifierInterface;

public class tbDecisionMaker implements IdentifierInterface {

    public int DecisionMakerId;
    public String DecisionMakerName;

    @Override
    public String toString() {
        return this.DecisionMakerName;
    }

    @Override
    public int getId() {
        return this.DecisionMakerId;
    }
}
