/* Stand-in for the obfuscated MPAndroidChart class d.o that the first commit's charting/h/f.java
 * uses: the Entry class under its obfuscated name, with f() = getXIndex() and d_() = getVal(). */
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.Entry;

public class o extends Entry {
    public o(float val, int xIndex) {
        super(val, xIndex);
    }

    public int f() {
        return getXIndex();
    }

    public float d_() {
        return getVal();
    }
}
