package provider;

/**
 * The common type of the library's providers.
 */
public interface BaseProvider {
}
