/*
 * Provides JsonPosOpeningUnmarshaler instances to Dagger. There are no members to inject, so get
 * only constructs the object.
 */
package com.lorbedex.oos.pos.comm;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link com.lorbedex.oos.pos.comm.JsonPosOpeningUnmarshaler}.
 */
public final class JsonPosOpeningUnmarshaler$$InjectAdapter
  extends Binding<JsonPosOpeningUnmarshaler>
  implements Provider<JsonPosOpeningUnmarshaler> {

  public JsonPosOpeningUnmarshaler$$InjectAdapter() {
    // true marks the binding as a singleton.
    super("com.lorbedex.oos.pos.comm.JsonPosOpeningUnmarshaler",
      "members/com.lorbedex.oos.pos.comm.JsonPosOpeningUnmarshaler",
      true, JsonPosOpeningUnmarshaler.class);
  }

  @Override
  public JsonPosOpeningUnmarshaler get() {
    final JsonPosOpeningUnmarshaler object = new JsonPosOpeningUnmarshaler();
    return object;
  }
}
