/*
 * Dagger binding that creates a JsonTransactionDataMarshaler with its no-argument constructor.
 */
package com.lorbedex.oos.pos.comm;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class JsonTransactionDataMarshaler$$InjectAdapter extends Binding<JsonTransactionDataMarshaler> implements Provider<JsonTransactionDataMarshaler> {

  public JsonTransactionDataMarshaler$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so each get() builds a new marshaler.
    super("com.lorbedex.oos.pos.comm.JsonTransactionDataMarshaler", "members/com.lorbedex.oos.pos.comm.JsonTransactionDataMarshaler", false, JsonTransactionDataMarshaler.class);
  }

  @Override
  public JsonTransactionDataMarshaler get() {
    return new JsonTransactionDataMarshaler();
  }

}
