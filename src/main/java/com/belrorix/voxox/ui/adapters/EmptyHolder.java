/*
 * Declares a package-private class with no fields or methods.
 */
package com.belrorix.voxox.ui.adapters;

class EmptyHolder {
}
