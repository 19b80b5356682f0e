package com.obvino.editor.commands;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.interfaces.IMapItemProxy;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Link a label to a symbol or link on the underlying model
 */
public class LinkLabelToItemCommand
    extends CreateCommand
{
    private IMapItemProxy m_Leader;
    private double m_Offset;

    /** location of the leader point on the link */
    private Point leaderLinkPoint;

    public LinkLabelToItemCommand()
    {
        super();
    }

    public void setLeader(IMapItemProxy leader)
    {
        m_Leader = leader;
    }

    /**
     * If the leader is a Link, then the follower must have an offset from _that_ location
     */
    public void setOffset(double offset)
    {
        m_Offset = offset;
    }

    public void execute()
    {
        super.execute();

        // process pending UI events before linking
        while (Display.getCurrent().readAndDispatch());

        // Get the 'actual' items out of the proxies
        GraphicalItem model = (GraphicalItem)child.getMapItem();
        // child is the proxy made by the parent create command; m_Leader may hold a link or any
        // other item.
        AbstractMapItem leaderItem = m_Leader.getMapItem();

        // If the leader is a link, we need to set the position on the link itself
        if (leaderItem instanceof Link)
        {
            Link link = (Link)leaderItem;
            // For a link leader, both the offset along the link and the leader point are stored on
            // the link before the follower gets its leader.
            link.setFollowerOffset(child, m_Offset);
            link.setLeaderLinkPoint(model, leaderLinkPoint);

            model.addLeader(m_Leader);
            // In case there was already an offset set at this point, we unset
            // it because the link will now calculate the expected offset
            model.setOffset(new Dimension(0, 0));
            model.follow();
        }
        else
        {
            model.addLeader(m_Leader);
            // A null offset makes follow() place the label from the leader with no extra shift.
            model.setOffset(null);
            model.follow();
        }
    }

    public void undo()
    {
        // Undo removes the created child first, then detaches the leader; the values stored on a
        // link are not cleared.
        super.undo();

        GraphicalItem model = (GraphicalItem)child.getMapItem();

        model.removeLeader(m_Leader);
    }

    public void setLeaderLinkPoint(Point pt)
    {
        leaderLinkPoint = pt;
    }
}
