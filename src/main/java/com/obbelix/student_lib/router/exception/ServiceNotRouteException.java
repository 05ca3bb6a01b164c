/*
 * NotRouteException whose message names "service" as the route type.
 */
package com.obbelix.student_lib.router.exception;

public class ServiceNotRouteException extends NotRouteException {
    public ServiceNotRouteException(String url) {
        super("service", url);
    }
}
