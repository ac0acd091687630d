/*
 * Lets persistence code use an ORMLite dao without handling checked exceptions. Each call goes
 * straight to the wrapped dao, and a SQLException becomes a DataAccessException whose message
 * names the operation and, where there is one, the id, field, entity or query text. The two
 * builder accessors return the dao's own QueryBuilder and DeleteBuilder, so running a statement
 * built with them still throws SQLException. The dao is the only state, set once through createDao
 * or the constructor.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Wraps an ORMLite {@link Dao} in the shape of ORMLite's RuntimeExceptionDao: the same calls,
 * but a {@link SQLException} is rethrown as the unchecked {@link DataAccessException} of the
 * persistence layer.
 * 
 * @param <T>
 *            the entity type
 * @param <ID>
 *            the type of the entity's id
 */
public class DataAccessExceptionDao<T, ID> {

    /** The wrapped dao. */
    private final Dao<T, ID> dao;

    /**
     * Instantiates a new data access exception dao.
     * 
     * @param dao
     *            the dao to wrap
     */
    public DataAccessExceptionDao(Dao<T, ID> dao) {
        this.dao = dao;
    }

    /**
     * Creates the ORMLite dao of the class on the connection source (DaoManager caches it) and
     * wraps it.
     */
    public static <T, ID> DataAccessExceptionDao<T, ID> createDao(ConnectionSource connectionSource, Class<T> clazz) {
        try {
            Dao<T, ID> dao = DaoManager.createDao(connectionSource, clazz);
            return new DataAccessExceptionDao<T, ID>(dao);
        } catch (SQLException e) {
            // The class goes into the message so a failure shows which entity the dao was asked
            // for.
            throw new DataAccessException("Could not create dao for " + clazz, e);
        }
    }

    public T queryForId(ID id) {
        try {
            // ORMLite returns null when no row has this id, so callers check for null rather than
            // expect an exception.
            return dao.queryForId(id);
        } catch (SQLException e) {
            throw new DataAccessException("queryForId threw exception on: " + id, e);
        }
    }

    public List<T> queryForAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            throw new DataAccessException("queryForAll threw exception", e);
        }
    }

    public List<T> queryForEq(String fieldName, Object value) {
        try {
            return dao.queryForEq(fieldName, value);
        } catch (SQLException e) {
            // The message names the field but not the value searched for.
            throw new DataAccessException("queryForEq threw exception on: " + fieldName, e);
        }
    }

    public QueryBuilder<T, ID> queryBuilder() {
        // Needs no try here; the SQLException from preparing or running the returned builder
        // reaches the caller unchanged.
        return dao.queryBuilder();
    }

    public DeleteBuilder<T, ID> deleteBuilder() {
        return dao.deleteBuilder();
    }

    public int create(T data) {
        try {
            // Returns the number of rows inserted, normally 1; with a generated id ORMLite writes
            // the new id into data.
            return dao.create(data);
        } catch (SQLException e) {
            throw new DataAccessException("create threw exception on: " + data, e);
        }
    }

    public int update(T data) {
        try {
            return dao.update(data);
        } catch (SQLException e) {
            throw new DataAccessException("update threw exception on: " + data, e);
        }
    }

    public int delete(T data) {
        try {
            return dao.delete(data);
        } catch (SQLException e) {
            throw new DataAccessException("delete threw exception on: " + data, e);
        }
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(T data) {
        try {
            // ORMLite decides between insert and update by the data's id; the returned status
            // tells which one happened.
            return dao.createOrUpdate(data);
        } catch (SQLException e) {
            throw new DataAccessException("createOrUpdate threw exception on: " + data, e);
        }
    }

    public GenericRawResults<String[]> queryRaw(String query, String... arguments) {
        try {
            // Each argument fills one ? placeholder in order; the message carries the query text
            // but not the arguments.
            return dao.queryRaw(query, arguments);
        } catch (SQLException e) {
            throw new DataAccessException("queryRaw threw exception on: " + query, e);
        }
    }

    public GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) {
        try {
            return dao.queryRaw(query, columnTypes, arguments);
        } catch (SQLException e) {
            throw new DataAccessException("queryRaw threw exception on: " + query, e);
        }
    }

    public <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) {
        try {
            return dao.queryRaw(query, mapper, arguments);
        } catch (SQLException e) {
            throw new DataAccessException("queryRaw threw exception on: " + query, e);
        }
    }

    public long queryRawValue(String query, String... arguments) {
        try {
            // Returns the first column of the first row as a long, which suits counts and sums.
            return dao.queryRawValue(query, arguments);
        } catch (SQLException e) {
            throw new DataAccessException("queryRawValue threw exception on: " + query, e);
        }
    }

    public void closeLastIterator() {
        try {
            // Closes the iterator this dao opened last, releasing what it still holds.
            dao.closeLastIterator();
        } catch (SQLException e) {
            throw new DataAccessException("closeLastIterator threw exception", e);
        }
    }
}
