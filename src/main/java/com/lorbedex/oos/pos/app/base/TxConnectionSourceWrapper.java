package com.lorbedex.oos.pos.app.base;

import android.content.Context;

import com.lorbedex.oos.common.TechnicalException;
import com.lorbedex.oos.pos.persist.common.TxConnectionSource;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.io.File;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The connection source of the tx database. DAOs keep this wrapper, while the database behind it
 * can be released, reopened, or put aside under another file name and replaced by a new one:
 * <ul>
 * <li>beginTransaction(txName): the current tx database file is kept as "posdb.tx" + txName + ".db"
 * and a new, empty tx database is used from then on;</li>
 * <li>commitTransaction(): the database is closed, so everything is written to its file; it is
 * opened again on next use;</li>
 * <li>rollbackTransaction(): the connections are dropped and the database is opened again.</li>
 * </ul>
 */
public class TxConnectionSourceWrapper implements ConnectionSource, TxConnectionSource {

    private static final Logger log = LoggerFactory.getLogger(TxConnectionSourceWrapper.class);

    private final Context context;

    private TxDatabaseHelper helper;

    public TxConnectionSourceWrapper(Context context) {
        this.context = context;
    }

    private synchronized ConnectionSource source() {
        if (helper == null) {
            helper = new TxDatabaseHelper(context);
        }
        return helper.getConnectionSource();
    }

    private synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    @Override
    public synchronized void beginTransaction(final String txName) {
        log.info("beginTransaction(" + txName + ")");
        release();
        File current = context.getDatabasePath("posdb." + TxDatabaseHelper.DATABASE_NAME + ".db");
        if (current.exists()) {
            File kept = context.getDatabasePath("posdb." + TxDatabaseHelper.DATABASE_NAME + txName + ".db");
            if (!current.renameTo(kept)) {
                throw new TechnicalException("could not rename " + current + " to " + kept);
            }
            log.info("tx database kept as " + kept);
        }
        source();
    }

    @Override
    public synchronized void commitTransaction() {
        log.info("commitTransaction()");
        release();
    }

    @Override
    public synchronized void rollbackTransaction() {
        log.info("rollbackTransaction()");
        release();
        source();
    }

    @Override
    public DatabaseConnection getReadOnlyConnection() throws SQLException {
        return source().getReadOnlyConnection();
    }

    @Override
    public DatabaseConnection getReadWriteConnection() throws SQLException {
        return source().getReadWriteConnection();
    }

    @Override
    public void releaseConnection(DatabaseConnection connection) throws SQLException {
        source().releaseConnection(connection);
    }

    @Override
    public boolean saveSpecialConnection(DatabaseConnection connection) throws SQLException {
        return source().saveSpecialConnection(connection);
    }

    @Override
    public void clearSpecialConnection(DatabaseConnection connection) {
        source().clearSpecialConnection(connection);
    }

    @Override
    public DatabaseConnection getSpecialConnection() {
        return source().getSpecialConnection();
    }

    @Override
    public void close() throws SQLException {
        release();
    }

    @Override
    public void closeQuietly() {
        release();
    }

    @Override
    public DatabaseType getDatabaseType() {
        return source().getDatabaseType();
    }

    @Override
    public boolean isOpen() {
        return source().isOpen();
    }
}
