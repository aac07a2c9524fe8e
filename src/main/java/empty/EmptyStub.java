/*
 * Declares an empty final class that has no fields or methods.
 */
package empty;

public final class EmptyStub {}
