// Stand-in for Google Play services' DataBuffer: a list of results that must be released.
package com.google.android.gms.common.data;

public interface DataBuffer<T> {
    int getCount();

    T get(int position);

    void release();

    void close();
}
