/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.belrorix.voxox.internal.datatypes;

class EmptyMarker {
}
