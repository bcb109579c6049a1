package com.quatatra.jti.app.DataBase;

/**
 * One cell of a planogram: the product shown at a row and column.
 */
public class PlanoDesign {

    public int PlanoDesignId;

    public int PlanoDesignPlanogram;

    public int PlanoDesignCigarette;

    public String PlanoDesignType;

    public int PlanoDesignRow;

    public int PlanoDesignColumn;
}
