/*
 * Two sale kinds, in house and take away.
 */
package com.lorbedex.oos.pos.entity;

public enum SalesType {
	IN_HOUSE,
	TAKE_AWAY
}
