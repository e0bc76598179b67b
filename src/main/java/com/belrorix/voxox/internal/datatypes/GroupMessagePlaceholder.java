package com.belrorix.voxox.internal.datatypes;

/**
 * Package-private class with no fields or methods.
 */
class GroupMessagePlaceholder {
}
