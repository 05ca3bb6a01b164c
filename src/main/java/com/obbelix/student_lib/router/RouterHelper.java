/*
 * Static shortcuts that forward bind and resolve to the Router singleton, creating it on first
 * use; Router's exceptions pass through unchanged.
 */
package com.obbelix.student_lib.router;

import android.content.Context;

public class RouterHelper {
    public static <T> Router bind(String pattern, Class<T> clazz){
        return Router.getInstance().bind(pattern, clazz);
    }

    public static <V> V resolve(Context context,String pattern){

        return Router.getInstance().resolve(context,pattern);
    }
}
