/*
 * Records in the course_called table that a course number of a transaction was called. The call
 * time is stored as text by DateTimePersister, and txId is a plain id, not a foreign reference.
 */
package com.lorbedex.oos.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "course_called")
public class CourseCalled {
    @DatabaseField(generatedId = true)
    public Long     id;
    @DatabaseField(canBeNull = false)
    public Long     txId;
    @DatabaseField(canBeNull = false)
    public Integer  course;
    @DatabaseField(canBeNull = false, persisterClass = DateTimePersister.class)
    public Date  callTime;

    @Override
    public String toString() {
        return "CourseCalled " + this.id + "[tx:" + this.txId + ",course:" + this.course + ",callTime:" + this.callTime + "]";
    }

}
