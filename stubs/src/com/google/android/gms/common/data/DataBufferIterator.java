// Stand-in for Google Play services' DataBufferIterator: walks a DataBuffer.
package com.google.android.gms.common.data;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class DataBufferIterator<T> implements Iterator<T> {
    private final DataBuffer<T> buffer;
    private int position;

    /**
     * A null buffer is accepted here and fails only at hasNext.
     */
    public DataBufferIterator(DataBuffer<T> buffer) {
        this.buffer = buffer;
    }

    @Override
    public boolean hasNext() {
        return position < buffer.getCount();
    }

    @Override
    public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        return buffer.get(position++);
    }
}
