package com.lorbedex.oos.pos;

public abstract class BuildConfig {

    public static final String clientId = null;
    public static final String clientSecret = null;

}
