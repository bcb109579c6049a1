package com.quatatra.jti.app.DataBase;

/**
 * One delivery line. It links a deliverable and an outlet by int id, and refers to its visit by
 * String id.
 */
public class Delivery  {

    public String DeliveryId;

    public int DeliveryDeliverable;

    public int  DeliveryOutlet;

    public String  DeliveryVisit;

    public int DeliveryAmount;

    public Delivery(String deliveryid,int deliverydeliverable,int deliveryoutlet,String deliveryvisit,int deliveryamount) {
        DeliveryId = deliveryid;
        DeliveryDeliverable = deliverydeliverable;
        DeliveryOutlet =deliveryoutlet;
        DeliveryVisit = deliveryvisit;
        DeliveryAmount = deliveryamount;
    }
}
