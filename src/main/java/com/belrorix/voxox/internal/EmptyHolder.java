/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.belrorix.voxox.internal;

class EmptyHolder {
}
