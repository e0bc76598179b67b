/*
 * Models a receipt saying a message was displayed, reusing the id storage of DeliveryReceipt but
 * reporting and writing the element name "displayed". The nested Provider turns a parsed element
 * back into such a receipt.
 */
package org.jivesoftware.smackx.receipts;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

/**
 * Represents the "displayed" element sent in response to an original message, telling the
 * sender that the message was displayed.
 *
 * Something like:
 * <displayed xmlns='urn:xmpp:receipts' id='38de893h389'/>.
 *
 * @see DeliveryReceiptManager
 */
public class DisplayReceipt extends DeliveryReceipt
{
    /**
     * Shared by getElementName and toXML so the reported name and the written tag stay the same.
     */
    public static final String ELEMENT = "displayed";

    public DisplayReceipt(String id)
    {
        super(id);
    }

    @Override
    public String getElementName()
    {
        return ELEMENT;
    }

    @Override
    public String toXML()
    {
        // For id "a1" this gives <displayed xmlns='urn:xmpp:receipts' id='a1'/>.
        return "<" + ELEMENT + " xmlns='urn:xmpp:receipts' id='" + super.getId() + "'" + "/>";
    }

    public static class Provider extends EmbeddedExtensionProvider {

        /**
         * Ignores the element name, namespace and child content, reading only the id attribute; a
         * missing id leaves the receipt's id null.
         */
        @Override
        protected PacketExtension createReturnExtension(
           final String currentElement, final String currentNamespace,
           final Map<String, String> attributeMap,
           final List<? extends PacketExtension> content) {
            // always returns a new DisplayReceipt with only the 'id' attribute of the element.
            return new DisplayReceipt(attributeMap.get("id"));
        }
    }
}
