/*
 * Keeps an exact URL-to-class map and turns a bound URL into an explicit Intent for that class,
 * which createTarget returns. Subclasses supply throwNotRouted, and createIntent counts on it
 * throwing so that a missing binding never reaches the Intent constructor.
 */
package com.obbelix.student_lib.router.route;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class RouteHandler<T> implements Route {
    private HashMap<String, Class<T>> routeMap = new HashMap<>();

    public Intent createIntent(Context context, String url) {
        Class<T> clazz = routeMap.get(url);
        if (clazz == null) {
            throwNotRouted(url);

        }
        return new Intent(context, routeMap.get(url));
    }

    public abstract void throwNotRouted(String url);

    @Override
    public void bindClass(String url, Class clazz) {
        // Binding the same URL again overwrites the earlier class.
        routeMap.put(url, clazz);
    }

    @Override
    public Object createTarget(Context context, String url) {
        return createIntent(context, url);
    }

}
