package com.obbelix.student_lib.web.core;

/**
 * Cancel sign of a request or download; HttpClient.addCallback(handle) cancels it.
 */
public class RequestHandle {
}
