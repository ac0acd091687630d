package com.lorbedex.oos.pos.persist.common;

import com.lorbedex.oos.pos.entity.CourseCalled;

import java.util.List;

/**
 * The Interface CourseCalledDao.
 */
public interface CourseCalledDao {

    /**
     * Find course called by tx id.
     * 
     * @param txId
     *            the tx id
     * @return the list< course called>
     */
    public List<CourseCalled> findCourseCalledByTxId(long txId);

    /**
     * Find course called.
     * 
     * @param txId
     *            the tx id
     * @param course
     *            the course
     * @return the course called
     */
    public CourseCalled findCourseCalled(long txId, int course);

    /**
     * Save course called.
     * 
     * @param called
     *            the called
     */
    public void saveCourseCalled(CourseCalled called);
}
