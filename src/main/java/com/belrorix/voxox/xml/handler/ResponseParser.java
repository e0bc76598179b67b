/*
 * Turns SAX events into a response model. characters gathers element text into a shared buffer,
 * endElement passes each closing tag's local name to handleTag, and handleField copies the text of
 * the status, message, code, response and type tags into the model, then clears the buffer.
 * Subclasses supply the model through createModel, which the constructor calls, and widen
 * handleTag to cover their own tags. startDocument must run before any text arrives, because it
 * creates the buffer.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.BaseResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a response model from the standard response tags.
 */
public abstract class ResponseParser<T extends BaseResponse> extends DefaultHandler {

    public StringBuffer text;
    protected T model;

    public ResponseParser() {
        // Runs before a subclass's field initializers and constructor body, so createModel must
        // not depend on subclass fields.
        createModel();
    }

    public StringBuffer getText() {
        return text;
    }

    public void startDocument() throws SAXException {
        this.text = new StringBuffer();
        this.text.setLength(0);
    }

    public void clearText() {
        this.text.setLength(0);
    }

    public void endDocument() throws SAXException {
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        handleTag(localName);
    }

    public void characters(char[] ch, int start, int length) {
        //append new text to the existing ones
        this.text.append(ch, start, length);
    }

    public boolean handleTag(String name) {
        return handleField(name);
    }

    public static boolean parseBoolean(String value) {
        // Matches case-insensitively: "Y", "1", "yes", "T" and "TRUE" give true, while "no", "0"
        // and "" give false. A null value throws NullPointerException.
        return (value.equalsIgnoreCase("y") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("true"));
    }

    public static int parseInt(String value) {
        return Integer.valueOf(value);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return parseInt(value);
        } catch (NumberFormatException e) {
            // Covers non-numeric, empty, null and out-of-range text: "42" gives 42, while "4x" or
            // "3000000000" give defaultValue.
            return defaultValue;
        }
    }

    public T getModel() {
        return model;
    }

    public boolean isOk() {
        return model.isSuccess();
    }

    public String getMessage() {
        return model.getMessage();
    }

    private boolean handleField(String name) {
        boolean handled = true;
        if (name.equals("status")) {
            model.setStatus(getText().toString());
        } else if (name.equals("message")) {
            model.setMessage(getText().toString());
        } else if (name.equals("code")) {
            // Tag names do not match setter names here: code goes to setToken, response to setUrl
            // and type to setDetail. These matches are case-sensitive.
            model.setToken(getText().toString());
        } else if (name.equals("response")) {
            model.setUrl(getText().toString());
        } else if (name.equals("type")) {
            model.setDetail(getText().toString());
        } else {
            handled = false;
        }
        // Text is cleared only after a matched tag; after any other tag it keeps growing, so a
        // subclass that handles more tags must clear it itself.
        if (handled) {
            clearText();
        }
        return handled;
    }

    public boolean isListElement() {
        return false;
    }

    protected abstract void createModel();

}
