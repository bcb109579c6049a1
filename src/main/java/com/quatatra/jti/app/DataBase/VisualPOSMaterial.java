package com.quatatra.jti.app.DataBase;

/**
 * Links a visual to one POS material.
 */
public class VisualPOSMaterial {

    public int VisualPOSMaterialId;

    public int VisualPOSMaterialVisual;

    public int VisualPOSMaterialPOSMaterial;
}
