/*
 * A growable character buffer that implements CharSequence. Each append calls ensureCapacity,
 * copies at position used and then advances used. toString condenses the array before building the
 * String. subSequence returns a CharSlice over the current array, so a later grow or condense
 * leaves that slice on the old array.
 */
package com.callavel.saxon.om;

import java.io.IOException;
import java.io.Writer;

public final class FastStringBuffer implements CharSequence {

    private char[] array;

    /**
     * Count of valid characters; array slots at or beyond this index hold no content.
     */
    private int used = 0;

    public FastStringBuffer(int size) {
        array = new char[size];
    }

    public void append(String string) {
        int len = string.length();
        ensureCapacity(len);
        string.getChars(0, len, array, used);
        used += len;
    }

    public void append(CharSlice string) {
        int len = string.length();
        ensureCapacity(len);
        string.copyTo(array, used);
        used += len;
    }

    public void append(FastStringBuffer buf) {
        int len = buf.length();
        ensureCapacity(len);
        buf.getChars(0, len, array, used);
        used += len;
    }

    public void append(StringBuffer buf) {
        int len = buf.length();
        ensureCapacity(len);
        buf.getChars(0, len, array, used);
        used += len;
    }

    public void append(CharSequence buf) {
        int len = buf.length();
        ensureCapacity(len);
        // Copies in bulk for known types; any other CharSequence goes through toString first.
        if (buf instanceof CharSlice) {
            ((CharSlice) buf).copyTo(array, used);
        } else if (buf instanceof String) {
            ((String) buf).getChars(0, len, array, used);
        } else if (buf instanceof FastStringBuffer) {
            ((FastStringBuffer) buf).getChars(0, len, array, used);
        } else {
            buf.toString().getChars(0, len, array, used);
        }
        used += len;
    }

    public void append(char[] buf, int start, int len) {
        ensureCapacity(len);
        System.arraycopy(buf, start, array, used, len);
        used += len;
    }
    
    public void append(char ch) {
        ensureCapacity(1);
        array[used++] = ch;
    }

    public int length() {
        return used;
    }

    public char charAt(int index) {
        if (index >= used) {
            // Only the upper bound is checked; a negative index fails at the array access instead.
            throw new IndexOutOfBoundsException("" + index);
        }
        return array[index];
    }

    public CharSequence subSequence(int i, int j) {
        // Shares the array without copying; after ensureCapacity or condense replaces the array,
        // the slice still reads the old one.
        return new CharSlice(array, i, j-i);
    }
    
    public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        if (srcBegin < 0) {
            throw new StringIndexOutOfBoundsException(srcBegin);
        }
        if (srcEnd > used) {
            throw new StringIndexOutOfBoundsException(srcEnd);
        }
        if (srcBegin > srcEnd) {
            throw new StringIndexOutOfBoundsException(srcEnd - srcBegin);
        }
        System.arraycopy(array, srcBegin, dst, dstBegin, srcEnd - srcBegin);
    }
    
    public String toString(){
        // Condensing here may replace the array, detaching any CharSlice handed out earlier.
        condense();
        return new String(array, 0, used);
    }

    public void setCharAt(int index, char ch) {
        if (index < 0 || index > used) {
            throw new IndexOutOfBoundsException("" + index);
        } 
        array[index] = ch;
    }
    
    public void setLength(int len) {
        // Out-of-range lengths are ignored silently, so this can only shrink the content, never
        // extend it.
        if (len < 0 || len > used) {
            return;
        }
        used = len;
    }
    
    public void ensureCapacity(int need) {
        if (used + need > array.length) {
            // Doubles the capacity, or grows to used plus twice the need when doubling is too
            // small: capacity 16, used 10, need 40 gives 32, which is below 50, so the new
            // capacity is 90.
            int newLength = array.length * 2;
            if (newLength < used + need) {
                newLength = used + need * 2;
            }
            char[] newArray = new char[newLength];
            System.arraycopy(array, 0, newArray, 0, used);
            this.array = newArray;
        }
    }
    
    public CharSequence condense() {
        // Trims when more than 256 slots are spare or under half is used, e.g. capacity 100 with
        // used 40 gives 100 > 80, so the array shrinks to 40.
        if(array.length - used > 256 || array.length > used * 2) {
            char[] newArray = new char[used];
            System.arraycopy(array, 0, newArray, 0, used);
            this.array = newArray;
        }
        return this;
    }

    public void write(Writer writer) throws IOException {
        writer.write(array, 0, used);
    }
}
