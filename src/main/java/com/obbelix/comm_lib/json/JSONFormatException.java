/*
 * Checked exception thrown by JsonUtils when fastjson cannot parse or serialize.
 */
package com.obbelix.comm_lib.json;

public class JSONFormatException extends Exception {

    public JSONFormatException() {

    }

    public JSONFormatException(String msg) {
        super(msg);
    }

}
