/*
 * Declares an empty package-private class that has no members.
 */
package com.belrorix.voxox.ui.preferences;

class PlaceholderMarker {}
