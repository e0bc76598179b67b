/*
 * Pulls the single conferenceid value out of the reply into a StringValueModel. Any other tag the
 * base parser rejects is reported as not handled.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.StringValueModel;

/**
 * Parser implementation for {@code conferenceid} response.
 */
public class ConferenceIdResponseParser extends ResponseParser<StringValueModel> {

    @Override
    protected void createModel() {
        model = new StringValueModel();
    }

    @Override
    public boolean handleTag(String localName) {
        boolean handled = super.handleTag(localName);

        if (!handled) {
            if (localName.equalsIgnoreCase("conferenceid")) {
                handled = true;

                String value = getText().toString();
                // If conferenceid appears more than once, the last one's text wins, since each
                // occurrence sets the value again.
                model.setValue(value);
            } else {
                handled = false;
            }

            clearText();
        }

        return handled;
    }
}
