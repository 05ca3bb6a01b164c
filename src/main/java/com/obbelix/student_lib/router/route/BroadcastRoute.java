/*
 * Ties the route handler to BroadcastReceiver targets and sets the exception type that
 * throwNotRouted raises.
 */
package com.obbelix.student_lib.router.route;

import android.content.BroadcastReceiver;

import com.obbelix.student_lib.router.exception.BroadcastNotRouteException;

public class BroadcastRoute extends RouteHandler<BroadcastReceiver> {
    @Override
    public void throwNotRouted(String url) {
        throw new BroadcastNotRouteException(url);
    }
}
