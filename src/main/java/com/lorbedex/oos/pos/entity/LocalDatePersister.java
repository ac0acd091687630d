/*
 * Stores a LocalDate as a text column for ORMLite, writing its toString and reading it back with
 * LocalDate.parse, with null passing through in both directions. ORMLite gets the single instance
 * through the static getSingleton when a field names this class as its persisterClass.
 */
package com.lorbedex.oos.pos.entity;

import com.lorbedex.oos.common.types.LocalDate;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

public class LocalDatePersister extends StringType {

    private static final LocalDatePersister  singleton                = new LocalDatePersister();

    private LocalDatePersister() {
        super(SqlType.STRING, new Class<?>[]{LocalDate.class});
    }
    
    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        LocalDate date = (LocalDate)javaObject;
        if(date == null)
            return null;
        return date.toString();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        String sqlString = (String)sqlArg;
        if(sqlString == null)
            return null;

        return LocalDate.parse(sqlString);
    }

    public static LocalDatePersister getSingleton() {
        return singleton;
    }
}
