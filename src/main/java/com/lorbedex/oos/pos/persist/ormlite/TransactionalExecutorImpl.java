/*
 * Runs a Callable inside a database transaction on the given connection source through ORMLite's
 * TransactionManager, which commits when the callable returns and rolls back when it throws.
 */
package com.lorbedex.oos.pos.persist.ormlite;

import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.TransactionalExecutor;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionalExecutorImpl implements TransactionalExecutor {
	private final ConnectionSource connectionSource;
    private static final Logger logger = LoggerFactory.getLogger(TransactionalExecutorImpl.class);

    public TransactionalExecutorImpl(ConnectionSource connectionSource) {
		this.connectionSource = connectionSource;
	}

	@Override
	public Object execute (Callable callable) {
		try {
			return TransactionManager.callInTransaction(connectionSource, callable);
		} catch (SQLException e) {
            // log the root cause
            Throwable t = e;
            // The loop walks to the deepest cause so the log shows the underlying error, while the
            // exception rethrown still wraps the outer SQLException.
            while (t.getCause() != null)
                t = t.getCause();
            logger.error("SQL ERROR", t);
			throw new DataAccessException(e);
		}
	}
}
