/*
 * Set of transaction line ids kept in insertion order, with duplicates collapsed: ids 5, 7, 5 give
 * a count of 2 and the text "[5, 7]".
 */
package com.lorbedex.oos.pos.business.engine;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TransactionLinesIdentifier implements Serializable {
	private static final long serialVersionUID = -6017487133799154801L;
	private final Set<Long> ids = new LinkedHashSet();

	TransactionLinesIdentifier(long... lineIds) {
		for (long id : lineIds) {
			ids.add(id);
		}
	}

	boolean containsId(long id) {
		return ids.contains(id);
	}

	int getIdCount() {
		return ids.size();
	}

	@Override
	public String toString() {
		return ids.toString();
	}

	/**
	 * Union of both sets: the ids of ids1 first, then any new ones from ids2.
	 */
	TransactionLinesIdentifier(TransactionLinesIdentifier ids1, TransactionLinesIdentifier ids2) {
		ids.addAll(ids1.ids);
		ids.addAll(ids2.ids);
	}
}
