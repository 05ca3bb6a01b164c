/*
 * Contract each handler meets: store a class for a URL, then build a target object for that URL.
 */
package com.obbelix.student_lib.router.route;

import android.content.Context;

public interface Route<T, V> {
    void bindClass(String url, Class<T> clazz);
    V createTarget(Context context,String url);

}
