// Stand-in for the platform's (kd.bos) service dispatcher: calls a method of the service the host registered.
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String app, String service, Object serviceObject) {
        SERVICES.put(app + "/" + service, serviceObject);
    }

    /**
     * This stub ignores the cloud argument and looks the service up by app and service name only,
     * unlike the platform, which routes the call within the given cloud.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return invokeBOSService(app, service, method, args);
    }

    public static Object invokeBOSService(String app, String service, String method, Object... args) {
        Object target = SERVICES.get(app + "/" + service);
        if (target == null) {
            throw new IllegalStateException("No service registered: " + app + "/" + service);
        }
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                try {
                    return candidate.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No method " + method + " on " + app + "/" + service);
    }
}
