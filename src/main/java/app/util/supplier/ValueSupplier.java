/*
 * Generic single-method source of values; get returns a T.
 */
package app.util.supplier;

public interface ValueSupplier<T> {
    T get();
}
