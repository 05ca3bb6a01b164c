/*
 * NotRouteException whose message names "activity" as the route type.
 */
package com.obbelix.student_lib.router.exception;

public class ActivityNotRouteException extends NotRouteException {
    public ActivityNotRouteException(String url) {
        super("activity", url);
    }
}
