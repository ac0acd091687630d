package com.lorbedex.oos.pos.persist.util;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Helpers for searches typed in by the user. The search values always go to the database as
 * query arguments, never as part of the SQL text.
 */
public final class SearchTermHelper {

    private SearchTermHelper() {
    }

    /**
     * Trims the term. Returns null when there is nothing to search for (null or blank), so the
     * caller can skip the query.
     */
    public static String normalize(String term) {
        if (term == null) {
            return null;
        }
        String trimmed = term.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * Prepares a search string for the code/name search: the normalized term, or null when there
     * is nothing to search for.
     */
    public static String prepareSearchTerm(String searchString) {
        return normalize(searchString);
    }

    /**
     * Adds "column LIKE pattern" to the where, the pattern bound as a query argument. Returns the
     * where for chaining.
     */
    public static <T, ID> Where<T, ID> like(Where<T, ID> where, String column, String pattern) throws SQLException {
        return where.like(column, new SelectArg(pattern));
    }
}
