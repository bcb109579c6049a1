/*
 * Builds SQLite statements and ContentValues from model classes by reflection over the fields that
 * ClassHelper.getClassFields returns. createTableString names the table after the class's simple
 * name and turns each field whose type getSqlType maps into a column, with constraints read from
 * the PrimaryKey, Null and NotNull annotations. getSelectQuery builds a SELECT with one
 * placeholder per key. The two content-value methods copy field values under the field names and
 * leave out AutoIncreament fields. All of them use the field name as the column name, so written
 * values line up with the created table.
 */
package com.quatatra.jti.app.census.database;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.quatatra.jti.app.census.database.annotation.AutoIncreament;
import com.quatatra.jti.app.census.database.annotation.NotNull;
import com.quatatra.jti.app.census.database.annotation.Null;
import com.quatatra.jti.app.census.database.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QueryGenerator<T> {

    private static final String SPACE = " ";
    private static final String COMMA = ",";
    private static final String CREATE_TABLE = "CREATE TABLE ";


    private static final String SQL_NULL = "NULL";
    private static final String SQL_NOT_NULL = "NOT NULL";
    private static final String SQL_PRIMARY_KEY = "PRIMARY KEY";
    private static final String SQL_AUTOINCREMENT_KEY = "AUTOINCREMENT";



    private static final String SQL_TYPE_INT = "INTEGER";
    private static final String SQL_TYPE_STRING = "TEXT";
    private static final String SQL_TYPE_REAL = "REAL";
    private static final String SQL_TYPE_DATE = "datetime";

    /**
     * Returns a raw QueryGenerator, so getContentValue on it accepts any object without a
     * compile-time type check.
     */
    public static QueryGenerator newInstance() {
        return new QueryGenerator();
    }

    /**
     * Builds a CREATE TABLE statement from the declared fields of the class.
     * @param aClass
     * @return
     * @throws ClassNotFoundException
     */
    public String createTableString(Class<?> aClass) throws ClassNotFoundException {

        StringBuilder query = new StringBuilder();

        // getSimpleName drops the package, so two model classes with the same simple name in
        // different packages map to the same table name.
        String name = aClass.getSimpleName();

        Field[] fields = ClassHelper.getClassFields(aClass);

        // Example: class Shop with int id marked PrimaryKey and String name, fields in that order,
        // gives "CREATE TABLE Shop (id INTEGER PRIMARY KEY , name TEXT );" because every column
        // string ends with a space.
        query.append(CREATE_TABLE).append(name).append(" (");


        for (int i = 0; i < fields.length; i++) {



            Field field = fields[i];

            // getClassFields has already dropped synthetic fields, so this test never excludes
            // anything from its result.
            if (!field.isSynthetic()) {

                String columnString = createColumn(field);

                // Fields whose type getSqlType does not map, such as long or a nested object, get
                // no column.
                if (columnString != null) {
                    // The first column written, which need not be the first field, has no comma.
                    if (query.charAt(query.length() - 1) == '(') {
                        query.append(columnString);
                    } else {
                        query.append(COMMA).append(SPACE).append(columnString);
                    }
                }
            }



        }

        // If no field maps to a column, the result is "CREATE TABLE Name ();".
        query.append(");");

        return query.toString();
    }

    @NonNull
    public <T>  String getSelectQuery(Class<T> aClass, String[] argKey) {
        String query;

        if (argKey == null) {

            query = "SELECT * FROM " + aClass.getSimpleName();

        } else {
            query = "SELECT * FROM " + aClass.getSimpleName() + " where";

            for (int i = 0; i < argKey.length; i++) {
                query += " "+argKey[i] + " = ?";
                if (i != argKey.length - 1) {
                    query +=  " and";
                }
            }
        }

        return query;
    }

    /**
     * Converts the model fields into content values used to insert a new object in the database.
     * Fields annotated with AutoIncreament are skipped.
     * @param obj
     * @return
     * @throws ClassNotFoundException
     */
    public ContentValues getContentValue(T obj) throws ClassNotFoundException, IllegalAccessException {
       Field[] fields = ClassHelper.getClassFields(obj.getClass());

        ContentValues values = new ContentValues();
        for (Field field : fields) {

            if (!field.isAnnotationPresent(AutoIncreament.class)) {
                // Fields of types outside the five named in ClassHelper are not put at all, which
                // matches createColumn giving them no column.
                Object o = field.get(obj);

                if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_BOOLEAN)) {
                    // A boolean is stored as 1 or 0, matching the INTEGER column that getSqlType
                    // gives booleans.
                    values.put(field.getName(), (Boolean) o ? 1 : 0);
                } else if(field.getType().getName().equals(ClassHelper.JAVA_TYPE_DATE)) {
                    // Null Date and String fields are left out rather than put as null, so an
                    // insert gives those columns their default.
                    if (o != null) {
                        // The pattern keeps milliseconds. A new formatter is made for each field,
                        // and it uses the device's default time zone and locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        String reportDate = sdf.format((Date) o);

                        values.put(field.getName(), reportDate);
                    }

                } else if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_STRING)) {
                    if (o != null) {
                        values.put(field.getName(), (String) o);
                    }
                } else if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_INT)) {
                    // int and float fields are primitives, so field.get returns a boxed value that
                    // is never null here.
                    values.put(field.getName(), (int) o);
                } else if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_FLOAT)) {
                    values.put(field.getName(), (float) o);
                }
            }
        }

        return values;
    }

    /**
     * Behaves like getContentValue except that a boolean field is put as a Boolean instead of as 1
     * or 0.
     */
    public ContentValues getContentValueRespectTypes(T obj) throws ClassNotFoundException, IllegalAccessException {
        Field[] fields = ClassHelper.getClassFields(obj.getClass());

        ContentValues values = new ContentValues();
        for (Field field : fields) {

            if (!field.isAnnotationPresent(AutoIncreament.class)) {
                Object o = field.get(obj);

                if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_BOOLEAN)) {
                    values.put(field.getName(), (boolean) o);
                } else if(field.getType().getName().equals(ClassHelper.JAVA_TYPE_DATE)) {
                    if (o != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        String reportDate = sdf.format((Date) o);

                        values.put(field.getName(), reportDate);
                    }

                } else if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_STRING)) {
                    if (o != null) {
                        values.put(field.getName(), (String) o);
                    }
                } else if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_INT)) {
                    values.put(field.getName(), (int) o);
                } else if (field.getType().getName().equals(ClassHelper.JAVA_TYPE_FLOAT)) {
                    values.put(field.getName(), (float) o);
                }
            }
        }

        return values;
    }

    /**
     * The result has the form "name TYPE constraints ", or null when the type is unmapped.
     */
    private String createColumn(Field field) {
        String columnName = field.getName();

        String typeName = field.getType().getName();
        String sqlType = getSqlType(typeName);

        if (sqlType == null) {
            return null;
        }

        String annontationString = getAnnontationString(field);

        // The annotation string is empty or ends with a space, so an unannotated String field
        // gives "name TEXT ".
        return columnName+ SPACE + sqlType + SPACE + annontationString;
    }

    private String getAnnontationString(Field field) {
        StringBuilder stringBuilder = new StringBuilder();

        // Only PRIMARY KEY is written for a key field; no other clause comes from AutoIncreament
        // here.
        if (field.isAnnotationPresent(PrimaryKey.class)) {
            stringBuilder.append(SQL_PRIMARY_KEY).append(SPACE);
        }

        // Null wins when a field carries both Null and NotNull. With neither annotation no
        // nullability clause is written, and SQLite then allows null.
        if (field.isAnnotationPresent(Null.class)) {
            stringBuilder.append(SQL_NULL).append(SPACE);
        } else if (field.isAnnotationPresent(NotNull.class)) {
            stringBuilder.append(SQL_NOT_NULL).append(SPACE);
        }

        return stringBuilder.toString();
    }

    /**
     * int and boolean map to INTEGER, float to REAL, String to TEXT and Date to datetime. Every
     * other type gives null.
     */
    private String getSqlType(String objType) {
        // Matching is on exact type names, so boxed Integer, Boolean or Float fields give null and
        // get no column.
        return ClassHelper.JAVA_TYPE_INT.equals(objType) || ClassHelper.JAVA_TYPE_BOOLEAN.equals(objType)?
                SQL_TYPE_INT :
                ClassHelper.JAVA_TYPE_FLOAT.equals(objType) ?
                SQL_TYPE_REAL :
                ClassHelper.JAVA_TYPE_STRING.equals(objType) ?
                SQL_TYPE_STRING :
                ClassHelper.JAVA_TYPE_DATE.equals(objType) ?
                SQL_TYPE_DATE :
                null;
    }
}
