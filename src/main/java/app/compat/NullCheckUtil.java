package app.compat;

public abstract class NullCheckUtil {

    // throws if the given object is not null
    public static void requireNull(Object object) {
        if (object != null) {
            // Fails with an unchecked ClassCastException that carries no message.
            throw new ClassCastException();
        }
    }
}
