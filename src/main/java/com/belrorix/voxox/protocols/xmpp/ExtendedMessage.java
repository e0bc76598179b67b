/*
 * Builds a stanza's XML by hand: the chosen element name, the packet's common attributes, the
 * added attributes in the order set, any extensions, then the closing tag.
 */
package com.belrorix.voxox.protocols.xmpp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A stanza with any element name and extra attributes, for stanzas Smack has no class for, such as
 * a presence of type "probe".
 */
class ExtendedMessage extends Packet {

	private final String element;
	/**
	 * LinkedHashMap keeps attributes in insertion order; setting a name again replaces its value
	 * in place.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	ExtendedMessage(String element) {
		this.element = element;
	}

	void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	@Override
	public CharSequence toXML() {
		XmlStringBuilder xml = new XmlStringBuilder();
		xml.halfOpenElement(element);
		addCommonAttributes(xml);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			xml.attribute(a.getKey(), a.getValue());
		}
		xml.rightAngelBracket();
		xml.append(getExtensionsXML());
		xml.closeElement(element);
		return xml;
	}
}
