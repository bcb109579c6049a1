/*
 * Creates an instance of the given class through its accessible no-argument constructor via
 * Class.newInstance.
 */
package com.quatatra.jti.app.census.database;

public class Wrapper<T> {
    public static Wrapper newInstance() {
        return new Wrapper();
    }


    public static <E> E createContents(Class<E> clazz) throws IllegalAccessException, InstantiationException {
        return clazz.newInstance();
    }
}
