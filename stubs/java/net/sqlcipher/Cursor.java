// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (SQLCipher is native and cannot run on a
// JVM). greenDAO's EncryptedDatabase hands it on as an android.database.Cursor; nothing more is used.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
