/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.belrorix.voxox.protocols.xmpp;

class XmppReservedType {
}
