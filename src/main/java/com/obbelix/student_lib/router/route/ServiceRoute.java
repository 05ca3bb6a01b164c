/*
 * Ties the route handler to Service targets and sets the exception type that throwNotRouted
 * raises.
 */
package com.obbelix.student_lib.router.route;

import android.app.Service;

import com.obbelix.student_lib.router.exception.ServiceNotRouteException;

public class ServiceRoute extends RouteHandler<Service> {
    @Override
    public void throwNotRouted(String url) {
        throw new ServiceNotRouteException(url);
    }
}
