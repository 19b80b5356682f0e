/*
 * Serialises a TextProperty as a single text value holding its HTML, and rebuilds one by passing
 * that HTML back through putHTML.
 */
package com.obvino.exp.converters;

import com.obvino.editor.styledtext.TextProperty;
import com.thoughtworks.xstream.converters.basic.AbstractBasicConverter;

/**
 * XStream converter plugin for TextProperty objects
 * (marshals/demarshals the internal text in HTML format)
 */
public class TextPropertyConverter extends AbstractBasicConverter {

    protected String toString(Object obj) {
        return ((TextProperty)obj).getHTML();
    }

    protected Object fromString(String str) {
        TextProperty result;
        result = new TextProperty();

        // Any exception from putHTML is printed and swallowed, so the caller still receives the
        // TextProperty rather than an error.
        try {
            result.putHTML(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }

    public boolean canConvert(Class type) {
        return TextProperty.class.equals(type);
    }
    
}
