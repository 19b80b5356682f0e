/*
 * Lays out a draw2d text flow using StyledTextFragmentBox fragments, then changes each fragment's
 * ascent and descent according to the flow's style bits. getFragment supplies the styled boxes
 * that the parent layout fills during super.layout(). layout depends on this when it casts every
 * fragment back. For style bit 1 it also widens the enclosing line root's content ascent and
 * descent through reflection, so the line covers the moved fragment.
 */
package com.obvino.editor.styledtext;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.draw2d.text.LineBox;
import org.eclipse.draw2d.text.LineRoot;
import org.eclipse.draw2d.text.ParagraphTextLayout;
import org.eclipse.draw2d.text.StyledTextFlow;
import org.eclipse.draw2d.text.StyledTextFragmentBox;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.draw2d.text.TextFragmentBox;

/**
 * StyledParagraphLayout is a flow layout that uses StyledTextFragmentBox
 * instances.
 * 
 */
public class StyledParagraphLayout extends ParagraphTextLayout {

    /**
     * Creates a new StyledParagraphLayout.
     * 
     * @param textFlow
     */
    public StyledParagraphLayout(TextFlow textFlow) {
        super(textFlow);
    }

    /**
     * @see org.eclipse.draw2d.text.FragmentsLayout#getFragment(int, java.util.List)
     */
    protected TextFragmentBox getFragment(int index, List fragments) {
        // Reuses the box already at this index. A new styled box is created and appended only when
        // the list is too short, so the list grows by one each time the index reaches its end.
        if (fragments.size() > index) {
            return (TextFragmentBox) fragments.get(index);
        }

        TextFragmentBox box = new StyledTextFragmentBox((TextFlow) getFlowFigure());
        fragments.add(box);
        return box;
    }

    /**
     * @see org.eclipse.draw2d.text.FlowFragmentsLayout#layout()
     */
    @Override
    protected void layout() {
        // The standard paragraph layout runs first, so each fragment has its measured height,
        // ascent and descent before they are changed here. The cast below holds because
        // getFragment only creates styled boxes.
        super.layout();

        TextFlow figure = (TextFlow) getFlowFigure();
        for (int i = 0; i < figure.getFragments().size(); i++) {
            StyledTextFragmentBox fragment = (StyledTextFragmentBox) figure.getFragments().get(i);
            // style bit 2 lowers the text, style bit 1 raises it
            if ((((StyledTextFlow)figure).getStyle() & 2) != 0) {
                // With a height of 20 the ascent becomes (int)(20 * 0.8 * 2) = 32. This branch
                // leaves the descent and the line root as they are.
                fragment.setAscent((int) (fragment.getHeight() * 0.8 * 2));
            } else if ((((StyledTextFlow)figure).getStyle() & 1) != 0) {
                // The old ascent is kept so the descent can absorb the change. With height 20,
                // ascent 15 and descent 5, the ascent becomes 16 and the descent 5 + 15 - 16 = 4,
                // so their sum stays 20.
                int before = fragment.getAscent();
                fragment.setAscent((int) (fragment.getHeight() * 0.8));
                fragment.setDescent(fragment.getDescent() + before - fragment.getAscent());
                // The line root was sized by super.layout() from the old metrics, so it is widened
                // here to cover the new ascent and descent.
                updateLineRoot(fragment);
            }
        }
    }

    private void updateLineRoot(StyledTextFragmentBox fragment) {
        LineRoot lineRoot = fragment.getLineRootExt();

        // Taking the larger of the line's and the fragment's values means the line root can only
        // grow here, and other fragments on the line keep their room.
        int ascent = Math.max(lineRoot.getAscent(), fragment.getAscent());
        int descent = Math.max(lineRoot.getDescent(), fragment.getDescent());

        // Content ascent and descent are private fields of LineBox, so they are written by
        // reflection. If either field cannot be found or set, the exception is printed and the
        // remaining metrics are left unchanged.
        try {
            Field ascentField = LineBox.class.getDeclaredField("contentAscent"); // $NON-NLS-1$
            ascentField.setAccessible(true);
            ascentField.setInt(lineRoot, ascent);
            Field descentField = LineBox.class.getDeclaredField("contentDescent");
            descentField.setAccessible(true);
            descentField.setInt(lineRoot, descent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
