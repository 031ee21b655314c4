/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.rendazo.sx;

class EmptyMarker {
}
