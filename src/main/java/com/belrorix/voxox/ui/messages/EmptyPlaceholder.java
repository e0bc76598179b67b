/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.belrorix.voxox.ui.messages;

class EmptyPlaceholder {
}
