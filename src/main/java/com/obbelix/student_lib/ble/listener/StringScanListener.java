/*
 * Scan listener for pens whose data arrives as String values.
 */
package com.obbelix.student_lib.ble.listener;

public interface StringScanListener extends ScanListener<String> {
}
