// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: the direction a
// projection is laid out in.
package com.asha.vrlib.common;

public enum MDDirection {
    VERTICAL
}
