package com.lorbedex.oos.pos.persist.ormlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;

import com.lorbedex.oos.pos.PosTestSupport;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.SearchActivity;
import com.lorbedex.oos.pos.business.engine.PosEngine;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.PLU;
import com.lorbedex.oos.pos.persist.common.DataAccessException;
import com.lorbedex.oos.pos.persist.common.PLUDao;
import com.lorbedex.oos.pos.persist.common.TransactionHeaderDao;
import com.lorbedex.oos.pos.persist.common.TxConnectionSource;

import java.io.File;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the persistence layer the jobs rest on, on a paired POS with an open shift. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

	private PosManager manager;

	@Before
	public void openShift() {
		PosTestSupport.pair(PosTestSupport.COUNTER_KEY);
		PosTestSupport.openShift();
		manager = PosTestSupport.field(PosApplication.getInstance(), PosManager.class);
	}

	private SearchActivity search(String query) {
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra(SearchManager.QUERY, query)).setup().get();
	}

	/** Typed search terms are values: quotes and SQL in them neither fail nor widen the search. */
	@Test
	public void searchTermsAreValuesNotSql() {
		SearchActivity found = search(" Col ");
		assertFalse(found.isFinishing());
		for (String term : new String[] {"'", "x' OR name LIKE '%", "1' OR '1'='1"}) {
			assertTrue(term, search(term).isFinishing());
		}

		// A failing statement surfaces as the unchecked DataAccessException with its SQL cause.
		PLUDao plus = PosTestSupport.field(found, PLUDao.class);
		PLU cola = plus.searchPlus("Cola").get(0);
		try {
			plus.savePLU(cola);
			throw new AssertionError("duplicate id saved");
		} catch (DataAccessException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
	}

	/** A new booking date keeps the day's tx database under its name and goes on with an empty one; commit and rollback reopen it. */
	@Test
	public void newTxDatabaseKeepsThePreviousOne() {
		TxConnectionSource source = PosTestSupport.field(manager, TxConnectionSource.class);
		TransactionHeaderDao headers = PosTestSupport.field(manager, TransactionHeaderDao.class);
		assertTrue(headers.findById(1L) != null);

		source.beginTransaction("-2026-01-02");
		assertEquals(null, headers.findById(1L));
		File kept = PosApplication.getInstance().getDatabasePath("posdb.tx-2026-01-02.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(kept.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertTrue(DatabaseUtils.queryNumEntries(db, "transaction_header") > 0);
		db.close();

		// commit closes the database (published), the next write opens it again; rollback reopens it with what was written
		manager.commitTxSource();
		PosEngine engine = PosTestSupport.field(manager, PosEngine.class);
		engine.postCashierLogonOff(false, engine.getDefaultEmployee());
		manager.reconnectTxSource();
		assertTrue(headers.findById(1L) != null);
	}
}
