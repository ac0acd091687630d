/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.lorbedex.oos.pos.app.setup;

public abstract class SetupStepHelper {
}
