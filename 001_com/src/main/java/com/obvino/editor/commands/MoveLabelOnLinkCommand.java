package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.IContainer;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Move a label around a link
 */
public class MoveLabelOnLinkCommand
    extends Command
{
    private RichTextLabel m_Label ;
    /**
     * Defaults to 0 when setOffset is never called.
     */
    private double m_Offset = 0;

    public MoveLabelOnLinkCommand()
    {
        super();
    }

    public void execute()
    {
        IContainer container = (IContainer)m_Label.getParent();
        // Every child of the label's parent is changed, not just m_Label.
        List labels = container.getChildren();

        for (int i=0; i<labels.size(); i++)
        {
            AbstractMapItem lbl = (AbstractMapItem)labels.get(i);
            lbl.setPropertyValue("com.obvino.link offer", new Double(m_Offset));
        }
    }

    public void undo()
    {
        IContainer container = (IContainer)m_Label.getParent();
        List labels = container.getChildren();

        for (int i=0; i<labels.size(); i++)
        {
            AbstractMapItem lbl = (AbstractMapItem)labels.get(i);
            // Undo writes the same offset as execute and keeps no earlier value, so it does not
            // bring back what was there before.
            lbl.setPropertyValue("com.obvino.link offer", new Double(m_Offset));
        }
    }

    public void setLabel(RichTextLabel label)
    {
        m_Label = label;
    }

    public void setOffset(double offset)
    {
        m_Offset = offset;
    }
}
