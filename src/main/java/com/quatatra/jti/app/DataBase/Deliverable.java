package com.quatatra.jti.app.DataBase;

/**
 * Numeric id and display name of an item that can be delivered.
 */
public class Deliverable {

    public int  DeliverableId;

    public String  DeliverableName;

    public Deliverable(int deliverableId, String deliverableName) {
        DeliverableId = deliverableId;
        DeliverableName = deliverableName;
    }
}
