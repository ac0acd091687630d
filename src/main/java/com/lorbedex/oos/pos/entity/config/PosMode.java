/*
 * Lists the operating modes. The in method tests whether a mode is among the given ones, as
 * DeviceConfiguration.isPosRestaurant does.
 */
package com.lorbedex.oos.pos.entity.config;

/**
 * Operating PosMode of the application.
 */
public enum PosMode {
    SingleCashierCounter,
    MultiCashierCounter,
    SingleCashierSingleBill,
    SingleCashierBistro,
    MultiCashierBistro,
    SingleCashierRetail,
    MultiCashierRetail,
    SelfCheckoutRetail,
    SingleCashierRestaurant,
    MultiCashierRestaurant,
    RestaurantMaster;

    /**
     * Called with no arguments, it returns false.
     */
    public boolean in(PosMode... values) {
        for (PosMode val : values) {
            if (this == val) {
                return true;
            }
        }
        return false;
    }
}
