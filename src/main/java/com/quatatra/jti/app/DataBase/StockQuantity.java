/*
 * Holds one stock count made during a visit, with every field filled at once by the constructor.
 */
package com.quatatra.jti.app.DataBase;

/**
 * The stock counted of one product during a visit.
 */
public class StockQuantity {

    /**
     * The row id and the visit id are text while the product id is an int, so StockQuantityVisit
     * matches Visit.VisitId, which is also a String.
     */
    public String StockQuantityId;

    public String StockQuantityVisit;

    public int StockQuantityCigarette;

    /**
     * The amount counted for the product in StockQuantityCigarette.
     */
    public int StockQuantityAmount;

    public String StockQuantityComment;

    public StockQuantity(String stockQuantityId, String stockQuantityVisit, int stockQuantityCigarette, int stockQuantityAmount, String stockQuantityComment) {
        StockQuantityId = stockQuantityId;
        StockQuantityVisit = stockQuantityVisit;
        StockQuantityCigarette = stockQuantityCigarette;
        StockQuantityAmount = stockQuantityAmount;
        StockQuantityComment = stockQuantityComment;
    }
}
