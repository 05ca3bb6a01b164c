package com.obbelix.student_lib.router;

import android.content.Context;

import com.obbelix.student_lib.router.route.ActivityRoute;
import com.obbelix.student_lib.router.route.BroadcastRoute;
import com.obbelix.student_lib.router.route.Route;
import com.obbelix.student_lib.router.route.ServiceRoute;
import com.obbelix.student_lib.router.exception.NotRouteException;

import java.util.HashMap;
import java.util.Map;

public class Router {
    private Map<String, Route> routes = new HashMap<>();
    private Router() {
        registerDefaults();
    }

    // the last registered prefix that matches wins
    @SuppressWarnings("unchecked")
    private <T, V> Route<T, V> findHandler(String url) {
        // Scans every entry and keeps the last match in the map's iteration order, returning null
        // when no prefix matches. The default prefixes never overlap, so for them at most one
        // entry matches.
        Route<T, V> result = null;
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                result = entry.getValue();
            }
        }
        return result;
    }

    private volatile static Router instance;

    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    private void registerDefaults() {
        register("activity://", new ActivityRoute());
        register("service://", new ServiceRoute());
        register("broadcast://", new BroadcastRoute());
    }

    public final Router register(String schemePrefix, Route route) {
        // Registering a prefix that is already present replaces its handler, because the prefixes
        // are the map keys.
        routes.put(schemePrefix, route);
        return this;
    }

    public final <T> Router bind(String url, Class<T> classType) {
        Route<T, Object> route = findHandler(url);
        if (route == null) {
            throw new NotRouteException("unknown", url);
        }
        route.bindClass(url, classType);
        return this;
    }

    @SuppressWarnings("unchecked")
    public final <V> V resolve(Context context, String url) {
        Route<?, V> route = findHandler(url);
        if (route == null) {
            throw new NotRouteException("unknown", url);
        }
        return route.createTarget(context, url);
    }

}
