package com.obbelix.student_lib.web.core;

/**
 * Cancel sign of a request or download; HttpClient.cancel(handle) cancels it.
 */
public class RequestHandle {
}
