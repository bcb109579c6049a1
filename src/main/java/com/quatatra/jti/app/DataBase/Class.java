/*
 * Id and name pair. Inside this package the simple name Class refers to this type, not to
 * java.lang.Class.
 */
package com.quatatra.jti.app.DataBase;

public class Class  {

    public int ClassId;

    public String ClassName;

    public Class(int classId, String className) {
        ClassId = classId;
        ClassName = className;
    }
}
