/*
 * NotRouteException whose message names "broadcast" as the route type.
 */
package com.obbelix.student_lib.router.exception;

public class BroadcastNotRouteException extends NotRouteException {
    public BroadcastNotRouteException(String url) {
        super("broadcast", url);
    }
}
