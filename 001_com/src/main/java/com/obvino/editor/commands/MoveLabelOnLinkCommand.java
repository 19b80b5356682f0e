/*
 * Writes one offset value into the same property of every child of the label's parent container,
 * not only the label, and puts each child's former value back on undo. setLabel must be called
 * before execute; if setOffset is never called, the offset stays 0. Old values are saved by list
 * position, so undo assumes the children keep the order they had when execute ran.
 */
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
    private double m_Offset = 0;
    private Object[] m_OldOffsets;

    public MoveLabelOnLinkCommand()
    {
        super();
    }

    public void execute()
    {
        IContainer container = (IContainer)m_Label.getParent();
        List labels = container.getChildren();
        m_OldOffsets = new Object[labels.size()];

        for (int i=0; i<labels.size(); i++)
        {
            AbstractMapItem lbl = (AbstractMapItem)labels.get(i);
            m_OldOffsets[i] = lbl.getPropertyValue("com.obvino.link offer");
            lbl.setPropertyValue("com.obvino.link offer", new Double(m_Offset));
        }
    }

    public void undo()
    {
        IContainer container = (IContainer)m_Label.getParent();
        List labels = container.getChildren();

        // Bounding by both lengths keeps undo inside the saved array when the container gained
        // children after execute.
        for (int i=0; i<labels.size() && i<m_OldOffsets.length; i++)
        {
            AbstractMapItem lbl = (AbstractMapItem)labels.get(i);
            // Undo brings back the offset each label had before execute.
            lbl.setPropertyValue("com.obvino.link offer", m_OldOffsets[i]);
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
