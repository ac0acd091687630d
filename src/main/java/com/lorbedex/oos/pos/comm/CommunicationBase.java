/*
 * Abstract base type with no members, so subclasses inherit nothing from it.
 */
package com.lorbedex.oos.pos.comm;

abstract public class CommunicationBase {
}
