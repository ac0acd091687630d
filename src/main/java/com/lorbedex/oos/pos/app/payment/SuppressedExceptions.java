package com.lorbedex.oos.pos.app.payment;

public abstract class SuppressedExceptions {

    /** Calls Throwable.addSuppressed via reflection and ignores any failure,
     * e.g. where the method is not available.
     */
    public static void addSuppressedException(Throwable t, Throwable suppressed) {
        try {
            // Exceptions thrown by addSuppressed itself, such as for a null argument or
            // self-suppression, are swallowed too.
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(t, suppressed);
        } catch (Exception ignored) {
            /* ignore */
        }
    }

}
