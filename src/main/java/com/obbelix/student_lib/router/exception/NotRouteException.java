/*
 * Unchecked exception for URLs that no route can resolve; its message combines the route type and
 * the URL.
 */
package com.obbelix.student_lib.router.exception;

/**
 * 未找到路由异常
 *
 */
public class NotRouteException extends RuntimeException {
    public NotRouteException(String type,String url) {
        super(String.format("%s cannot be resolved with pattern %s, have you declared it in your Router?", type, url));
    }
}
