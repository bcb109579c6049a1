package com.quatatra.jti.app.DataBase;

/**
 * The grid size of the planogram of one POS material.
 */
public class Planogram {

    public int PlanogramId;

    public int PlanogramPOSMaterial;

    public int PlanogramRows;

    public int PlanogramColumns;
}
