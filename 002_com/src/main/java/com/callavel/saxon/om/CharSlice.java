/*
 * Presents a range of a char array as a CharSequence without copying. The array is shared, so
 * later writes to it show through. FastStringBuffer.subSequence returns these views.
 */
package com.callavel.saxon.om;

import java.io.IOException;
import java.io.Writer;

public final class CharSlice implements CharSequence {

    private char[] array;

    private int offset;

    private int count;

    public CharSlice(char[] array) {
        this.array = array;
        offset = 0;
        count = array.length;
    }

    public CharSlice(char[] array, int offset, int length) {
        this.array = array;
        this.offset = offset;
        count = length;
    }
    
    public int length(){
        return count;
    }

    public char charAt(int i) {
        // The index is not checked against count, so an index past the slice reads neighbouring
        // characters of the shared array or throws from the array access.
        return array[offset+i];
    }

    public CharSequence subSequence(int i, int j) {
        return new CharSlice(array, offset + i, j-i);
    }
    
    public String toString(){
        return new String(array, offset, count);
    }
    
    public boolean equals(Object obj){
       return toString().equals(obj);
    }
    
    public int hashCode(){
        int result = 0, len = offset + count;
        for(int i = offset; i < len; i++){
            // Uses the same 31-based formula as String.hashCode, e.g. "ab" gives 31*97+98 = 3105,
            // matching the equal String.
            result = 31 * result + array[i];
        }
        return result;
    }

    public int indexOf(char ch) {
        int len = offset + count;
        for(int i = offset; i < len; i++){
            if(array[i] == ch){
                // Returns the position relative to the slice start, not to the array.
                return i - offset;
            }
        }
        return -1;
    }

    public String substring(int start, int end) {
        return new String(array, offset + start, end-start);
    }
    
    public void copyTo(char[] to, int toStart){
        System.arraycopy(array, offset, to, toStart, count);
    }

    public void write(Writer writer) throws IOException {
        writer.write(array, offset, count);
    }
}
