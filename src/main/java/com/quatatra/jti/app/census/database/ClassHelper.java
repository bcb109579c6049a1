/*
 * Collects the non-synthetic declared fields of a class, each made accessible, for reflective
 * reads, and names the Java type strings that callers compare against field type names.
 */
package com.quatatra.jti.app.census.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ClassHelper<E> {

    public static Field[] getClassFields(Class<?> aClass) throws ClassNotFoundException {
        String className = aClass.getName();

        // Looks the class up again by name, so a class that this loader cannot find by name gives
        // ClassNotFoundException.
        Class<?> clazz = Class.forName(className);

        // Only fields declared on this class are returned, not inherited ones, and their order is
        // not fixed by the platform.
        Field[] fields = clazz.getDeclaredFields();
        List<Field> fieldList = new ArrayList<>();

        for (Field field : fields) {
            if (!field.isSynthetic()) {

                field.setAccessible(true);
                fieldList.add(field);
            }
        }

        Field [] resField = new Field[fieldList.size()];

        for (Field field : fieldList) {

        }

        for (int i = 0; i < fieldList.size(); i++) {
            resField[i] = fieldList.get(i);
        }

        return resField;
    }



    /**
     * These match Field.getType().getName(): primitives give their bare name, other classes their
     * fully qualified name.
     */
    public static final String JAVA_TYPE_INT = "int";
    public static final String JAVA_TYPE_STRING = "java.lang.String";
    public static final String JAVA_TYPE_DATE = "java.util.Date";
    public static final String JAVA_TYPE_BOOLEAN = "boolean";
    public static final String JAVA_TYPE_FLOAT = "float";
}
