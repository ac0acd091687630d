package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * The Class DaoBase.
 * 
 * @param <T>
 *            the generic type
 * @param <ID>
 *            the generic type
 */
public abstract class DaoBase<T, ID> {

    /** The dao. */
    protected final DataAccessExceptionDao<T, ID> dao;

    /**
     * Instantiates a new dao base.
     * 
     * @param dao
     *            the dao
     */
    public DaoBase(DataAccessExceptionDao<T, ID> dao) {
        this.dao = dao;
    }

    /**
     * Find all assortments.
     * 
     * @return the list< t>
     */
    public List<T> findAllAssortments() {
        // Returns every row of the table for whatever entity T is; the assortments name is shared
        // by all subclasses.
        return dao.queryForAll();
    }

    /**
     * Delete all assortments.
     * 
     * @throws DataAccessException
     *             the data access exception
     */
    public void deleteAllAssortments() {
        try {
            DeleteBuilder<T, ID> deleteBuilder = dao.deleteBuilder();
            // A delete with no where clause removes every row of the table.
            deleteBuilder.delete();
        } catch (SQLException e) {
            // Only the builder calls throw SQLException here; the other wrapped-dao calls declare
            // none, so they need no catch.
            throw new DataAccessException(e);
        }
    }

    /**
     * Find by id.
     * 
     * @param id
     *            the id
     * @return the t
     */
    public T findById(ID id) {
        return dao.queryForId(id);
    }

    /**
     * Creates the query builder.
     * 
     * @return the query builder< t, id>
     */
    public QueryBuilder<T, ID> createQueryBuilder() {
        return dao.queryBuilder();
    }

    /**
     * Creates the entity.
     * 
     * @param t
     *            the t
     */
    public void create(T t) {
        dao.create(t);
    }

    /**
     * Update.
     * 
     * @param t
     *            the t
     */
    public void update(T t) {
        dao.update(t);
    }
}
