/*
 * Empty abstract class with no members, usable only as a type or base class.
 */
package com.lorbedex.oos.pos.app.setup;

public abstract class SetupMarkerC {}
