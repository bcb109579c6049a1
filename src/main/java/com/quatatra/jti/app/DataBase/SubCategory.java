/*
 * Holds one outlet category row, with all four fields filled by the constructor.
 */
package com.quatatra.jti.app.DataBase;

/**
 * An outlet category.
 */
public class SubCategory {

    public int SubCategoryId;

    public String SubCategoryName;

    /**
     * The code is kept as text beside the numeric id, so it can hold values that are not numbers.
     */
    public String SubCategoryCode;

    public int SubCategoryCategoryId;

    public SubCategory(int subCategoryId, String subCategoryName, String subCategoryCode, int subCategoryCategoryId) {
        SubCategoryId = subCategoryId;
        SubCategoryName = subCategoryName;
        SubCategoryCode = subCategoryCode;
        SubCategoryCategoryId = subCategoryCategoryId;
    }
}
