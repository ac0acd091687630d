package com.lorbedex.oos.pos.entity.config;

/**
 * Balance types in cash register.
 */
public enum BalanceType {
    cash, card, misc
}
