/*
 * Reads zip archives by path. listEntries picks entries by name, and readEntry returns one entry's
 * bytes; each opens and closes its own ZipFile.
 */
package com.obbelix.courseplayback.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Returns matches in the archive's order. On an IOException it returns whatever was collected,
     * possibly an empty list, but never null.
     */
    public static List<ZipEntry> listEntries(String pathName, EntryFilter filter) {
        List<ZipEntry> entries = new ArrayList<>();
        ZipFile file = null;
        try {
            file = new ZipFile(pathName);
            Enumeration<? extends ZipEntry> em = file.entries();
            while (em.hasMoreElements()) {
                ZipEntry entry = em.nextElement();
                if (filter.accept(entry.getName())) {
                    entries.add(entry);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // If the ZipFile constructor failed, file is null and the resulting exception is
                // swallowed here.
                file.close();
            } catch (Exception e) {
            }
        }
        return entries;
    }

    public interface EntryFilter {
        boolean accept(String name);
    }

    /**
     * Returns null when opening or reading fails. The entry may come from an earlier listEntries
     * call and is read through a freshly opened ZipFile of the same path.
     */
    public static byte[] readEntry(String pathName, ZipEntry entry) {
        ZipFile file = null;
        byte[] data = null;
        BufferedInputStream bis = null;
        InputStream is = null;
        try {
            file = new ZipFile(pathName);
            is = file.getInputStream(entry);
            long declaredSize = entry.getSize();
            // Sizes the buffer from the declared size, capped at 2 MiB. A 5 MB entry starts at
            // 2097152 bytes and grows, while an unknown size (-1) or 0 starts at 2048.
            int initialSize = (declaredSize > 0 && declaredSize <= Integer.MAX_VALUE)
                    ? (int) Math.min(declaredSize, 2048L * 1024L) : 2048;
            ByteArrayOutputStream bos = new ByteArrayOutputStream(initialSize);
            byte[] temp = new byte[2048];
            int len = 0;
            bis = new BufferedInputStream(is);
            while ((len = bis.read(temp, 0, 2048)) != -1) {
                bos.write(temp, 0, len);
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (Exception e) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
            try {
                file.close();
            } catch (Exception e) {
            }
        }
        return data;
    }
}
