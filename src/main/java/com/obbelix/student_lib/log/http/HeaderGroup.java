/*
 * Keeps headers in insertion order, plus an index from the lower-cased name (Locale.US) to headers
 * with that name. The index makes lookups case-insensitive, so "Content-Type" and "content-type"
 * share one entry.
 */
package com.obbelix.student_lib.log.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HeaderGroup implements Iterable<Header> {
    private final List<Header> headers;
    private final Map<String, List<Header>> headersByName;

    public HeaderGroup() {
        super();
        headers = new LinkedList<Header>();
        headersByName = new HashMap<String, List<Header>>();
    }

    /**
     * Returns the earliest-added header with this name, or null when the name is null or not
     * present.
     */
    public Header getFirstHeader(String name) {
        Header header = null;
        if (name == null) {
            return header;
        }
        List<Header> entryList = headersByName.get(name.toLowerCase(Locale.US));
        if ((entryList != null) && (!entryList.isEmpty())) {
            header = entryList.get(0);
        }
        return header;
    }

    public void addHeader(final Header header) {
        if (header == null) {
            return;
        }
        final String key = header.getName().toLowerCase(Locale.US);
        List<Header> headerList = headersByName.get(key);
        if (headerList == null) {
            headerList = new LinkedList<Header>();
            headersByName.put(key, headerList);
        }
        headerList.add(header);
        headers.add(header);
    }

    @Override
    public Iterator<Header> iterator() {
        // The returned iterator cannot remove entries, which keeps the list and the name index
        // consistent.
        return Collections.unmodifiableList(this.headers).iterator();
    }

    @Override
    public String toString() {
        return this.headers.toString();
    }
}
