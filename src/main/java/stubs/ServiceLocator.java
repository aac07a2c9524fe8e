package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry where a game puts the providers that the library looks up, such as its
 * PrivacyProvider and FIAMProvider.
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Registers the service under its type; null removes the one registered.
     */
    public <T> void register(Class<T> type, T service) {
        if (service == null) {
            services.remove(type);
        } else {
            services.put(type, service);
        }
    }

    /**
     * null when nothing is registered for the type.
     */
    public <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
