/*
 * Reads a getCompanyPhoneByUser reply into a StringMapModel as name-to-text pairs. startElement
 * raises inCompanyPhone when that element opens. While the flag is up, handleTag stores every
 * other tag the base parser does not take under its own name. The closing getCompanyPhoneByUser
 * tag lowers the flag.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.StringMapModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser implementation for {@code getCompanyPhoneByUser} response.
 */
public class CompanyPhoneResponseParser extends ResponseParser<StringMapModel> {

    /**
     * Only tags seen while this is true are stored; tags outside the getCompanyPhoneByUser element
     * are left alone, and their text is not cleared here.
     */
    boolean inCompanyPhone = false;

    @Override
    protected void createModel() {
        model = new StringMapModel();
    }

    private boolean handleField(String localName) {
        if (localName.equalsIgnoreCase("getCompanyPhoneByUser")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (handleField(localName)) {
            inCompanyPhone = true;
        }
    }

    @Override
    public boolean handleTag(String localName) {
        boolean handled = super.handleTag(localName);

        if (!handled) {
            if (inCompanyPhone) {
                if (handleField(localName)) {
                    inCompanyPhone = false;
                } else {
                    String value = getText().toString();
                    model.put(localName, value);
                    clearText();
                }
            }
        }

        return handled;
    }
}
