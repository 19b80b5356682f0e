/*
 * Turns a TextProperty into plain label text by joining, in order, the text of every TextStyle in
 * every BlockStyle paragraph.
 */
package com.obvino.editor.styledtext;

import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * StyledTextLabelProvider provides text for StyledText.
 */
class StyledTextLabelProvider extends LabelProvider {

    /**
     * Constructor for StyledTextLabelProvider.
     */
    public StyledTextLabelProvider() {
    }
    /**
     * @see org.eclipse.jface.viewers.LabelProvider#getText(Object)
     */
    public String getText(Object element) {
        String rc = "";
        TextProperty text = (TextProperty) element;
        List<BlockStyle> value = text.getValue();
        // Paragraphs are joined with no separator, so paragraphs "ab" and "cd" give "abcd", and an
        // empty value gives an empty string. Any element that is not a TextProperty fails the
        // cast.
        for (int i = 0; i < value.size(); i++) {
            BlockStyle parag = value.get(i);
            for (int j = 0; j < parag.size(); j++) {
                TextStyle style = (TextStyle) parag.get(j);
                rc += style.getText();
            }
        }

        return rc;
    }
}
