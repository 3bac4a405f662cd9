// Stand-in for OpenImage's MediaType (com.flyjingfish.openimagelib; no registry serves the library).
package com.flyjingfish.openimagelib.enums;

public enum MediaType {
    IMAGE, VIDEO, NONE
}
