/*
 * Dagger binding that supplies the account-response unmarshaler by calling its no-argument
 * constructor; no fields are injected.
 */
package com.lorbedex.oos.pos.comm;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class JsonQueryOnlineAccountResponseUnmarshaler$$InjectAdapter extends Binding<JsonQueryOnlineAccountResponseUnmarshaler> implements Provider<JsonQueryOnlineAccountResponseUnmarshaler> {

  public JsonQueryOnlineAccountResponseUnmarshaler$$InjectAdapter() {
    // The true flag makes the binding a singleton, matching the @Singleton annotation on the
    // class.
    super("com.lorbedex.oos.pos.comm.JsonQueryOnlineAccountResponseUnmarshaler", "members/com.lorbedex.oos.pos.comm.JsonQueryOnlineAccountResponseUnmarshaler", true, JsonQueryOnlineAccountResponseUnmarshaler.class);
  }

  @Override
  public JsonQueryOnlineAccountResponseUnmarshaler get() {
    return new JsonQueryOnlineAccountResponseUnmarshaler();
  }

}
