/*
 * Ties the route handler to Activity targets and sets the exception type that throwNotRouted
 * raises.
 */
package com.obbelix.student_lib.router.route;

import android.app.Activity;

import com.obbelix.student_lib.router.exception.ActivityNotRouteException;

/**
 * 活动跳转
 *
 */
public class ActivityRoute extends RouteHandler<Activity> {
    @Override
    public void throwNotRouted(String url) {
        // This always throws with the URL, so the override never returns normally.
        throw new ActivityNotRouteException(url);
    }
}
