/*
 * Reads and writes CourseCalled records through the shared DaoBase wrapper, filtering on the txId
 * and course columns with ORMLite query builders and turning query SQLExceptions into
 * DataAccessException.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.entity.CourseCalled;
import com.lorbedex.oos.pos.persist.common.CourseCalledDao;
import com.lorbedex.oos.pos.persist.common.DataAccessException;

import java.sql.SQLException;
import java.util.List;

/**
 * The Class CourseCalledDao implementation.
 */
public class CourseCalledDaoImpl extends DaoBase<CourseCalled, Long> implements
        CourseCalledDao {

    /**
     * Instantiates a new course called dao impl.
     * 
     * @param dao
     *            the dao
     */
    public CourseCalledDaoImpl(DataAccessExceptionDao dao) {
        super(dao);
    }

    @Override
    public List<CourseCalled> findCourseCalledByTxId(long txId) {
        try {
            // Returns every row whose txId column matches, or an empty list when none do.
            return this.createQueryBuilder().where().eq("txId", txId)
                    .query();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }

    @Override
    public CourseCalled findCourseCalled(long txId, int course) {
        // Stays null when no row matches, so a missing txId and course pair yields null, not an
        // exception.
        CourseCalled courseCalled = null;
        try {
            List<CourseCalled> calledList = this.createQueryBuilder().where()
                    .eq("txId", txId).and().eq("course", course)
                    .query();
            // One row per txId and course is expected, so two matching rows, e.g. for txId 7
            // course 2, raise a DataAccessException.
            if (calledList.size() == 1) {
                courseCalled = calledList.get(0);
            } else if (calledList.size() > 1) {
                throw new DataAccessException(
                        "Found more than one transaction_coursecalled"
                                + " record for given txId " + txId
                                + " course " + course);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return courseCalled;
    }

    @Override
    public void saveCourseCalled(CourseCalled called) {
        // createOrUpdate updates the row when the entity's id already exists and inserts it
        // otherwise.
        this.dao.createOrUpdate(called);
    }

}
