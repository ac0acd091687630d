/*
 * Plain data holder for a course-call request: course number, slot, bill id and employee number.
 */
package com.lorbedex.oos.pos.business.engine.masterclient;

public class ClientCallCourseRequestFacade {
    public int course;
    public Integer slotId;
    public long billId;
    public String empNo;
}
