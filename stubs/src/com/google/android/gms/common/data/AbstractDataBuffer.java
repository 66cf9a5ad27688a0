// Stand-in for Google Play services' AbstractDataBuffer: always empty, as the stand-in services make up no data.
package com.google.android.gms.common.data;

public abstract class AbstractDataBuffer<T> implements DataBuffer<T> {
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public T get(int position) {
        throw new IndexOutOfBoundsException("empty buffer: " + position);
    }

    @Override
    public void release() {
    }

    @Override
    public void close() {
        release();
    }
}
