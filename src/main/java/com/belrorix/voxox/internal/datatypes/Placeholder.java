/*
 * Declares an empty package-private class with no members.
 */
package com.belrorix.voxox.internal.datatypes;

class Placeholder {
}
