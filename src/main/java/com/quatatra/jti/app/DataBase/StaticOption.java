package com.quatatra.jti.app.DataBase;

/**
 * A named option value. OptionValue is text: some values are not numbers.
 */
public class StaticOption {

    public int OptionId;

    public String OptionName;

    public String OptionValue;
}
