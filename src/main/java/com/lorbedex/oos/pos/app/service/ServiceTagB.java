/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.lorbedex.oos.pos.app.service;

public abstract class ServiceTagB {
}
