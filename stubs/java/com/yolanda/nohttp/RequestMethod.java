// Stand-in for NoHttp 1.1.0's RequestMethod (com.yolanda.nohttp, not served by any registry).
package com.yolanda.nohttp;

/**
 * Only GET and POST exist here, while NoHttp's own RequestMethod also has PUT, DELETE, HEAD and
 * other verbs.
 */
public enum RequestMethod {
    GET, POST
}
