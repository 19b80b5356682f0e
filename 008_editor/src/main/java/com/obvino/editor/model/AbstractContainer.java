/*
 * Base model for graphical items that hold other map items. It keeps a child list and listens to
 * property changes from its children and its parent. It snaps its own size and location to the
 * grid of its parent container. addChild and removeChild register and unregister the container as
 * a listener on each child. propertyChange forwards child location changes to the subclass hook
 * changeLayoutConstraint and refreshes the cached grid when the grid size changes. getFormula and
 * getLinks walk the children through their proxies to build reaction text and to collect
 * connections.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IFormulaSource;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractContainer extends GraphicalItem implements IContainer, IFormulaSource, PropertyChangeListener {

    /**
     * Raw list maintained by addChild and removeChild; its elements are read back as IMapItemProxy
     * by sendFollowLeader, getFormula and getLinks. clone replaces it with a fresh empty list.
     */
    protected List children = new ArrayList();

    public static final int LANDING_AREA_WIDTH = 10;

    public static final int LINE_WIDTH = 2;

    @Override
    protected void sendFollowLeader() {
        super.sendFollowLeader();
        // Runs after the container's own handling, reaching each child's map item through its
        // proxy so the whole subtree follows in turn.
        for (int i = 0; i < getChildren().size(); i++) {
            ((GraphicalItem) ((IMapItemProxy) getChildren().get(i)).getMapItem()).sendFollowLeader();
        }
    }

    public AbstractContainer(String id, Map properties, IMapItemProxy proxy) {
        super(id, properties, proxy);
    }


    public AbstractContainer() {
    }

    /**
     * Adds the child element to the container.
     * @param child the item to be added to the container
     */
    public void addChild(AbstractMapItem child) {
        // An item whose parent already equals this container is not added again, so repeated calls
        // neither duplicate the list entry nor register the listener twice.
        if (!equals(child.getParent())) {
            children.add(child);
            child.setParent(this);
            // Listening to the child is what lets its location changes reach propertyChange and
            // from there changeLayoutConstraint.
            child.addPropertyChangeListener(this);
        }
    }

    /**
     * Removes the child element from the container.
     * Not to be used be undo-redo transferences as it would set the
     * parent of the child to "null".
     * @param child the item to be removed
     */
    public void removeChild(AbstractMapItem child) {
        // A child with no parent is left alone; otherwise the listener, the parent link and the
        // list entry are all removed, in that order.
        if (child.getParent() != null) {
            child.removePropertyChangeListener(this);
            child.setParent(null);
            children.remove(child);
        }
    }

    /* (non-Javadoc)
     * @see com.obvino.editor.model.interfaces.IContainer#getChildren()
     */
    public List getChildren() {
        return children;
    }

    protected abstract void layoutChildren();

    public void setSize(Dimension size) {
        Dimension tmpSize = getSize();
        // An equal size returns at once, with no snapping, no relayout and no event.
        if (tmpSize != null && tmpSize.equals(size)) {
            return;
        }
        SnapOptionsProperty options = (SnapOptionsProperty) getPropertyValue("com.obvino.snap options");
        // Because && binds tighter than ||, the raw size is used when snapping of sizes is
        // switched off in non-null options, or grid snapping is off, or there is no parent, or the
        // parent has no grid. Example: with options null, snapping on and a parent container that
        // has a grid, the size is snapped to that grid.
        if (options != null
                && !Constants.ON.equals(options.getPropertyValue("com.obvino.snap size"))
                || !isSnapToGrid()
                || getParent() == null
                || getParentGrid(getParent()) == null) {
            tmpSize = size;
        } else
            tmpSize = getParentGrid(getParent()).snap(size.getCopy());
        // The new size is stored before layoutChildren runs, so the layout sees the new bounds;
        // relayout is skipped when there are no children.
        super.setSize(tmpSize);
        if (!getChildren().isEmpty())
            layoutChildren();
        // The old value is passed as null, so the event is not suppressed as unchanged.
        firePropertyChange("com.obvino.size", null, tmpSize);
    }

    public void setLocation(Point location) {
        if (location != null) {
            // A parent container may adjust the location, for example by snapping it, and the
            // adjusted value is compared and stored. A null location skips both the adjustment and
            // the equality check and is always set and fired.
            if (getParent() instanceof IContainer)
                location = ((IContainer) getParent()).getChildLocation(location, this);
            Point loc = getLocation();
            if (loc != null && loc.equals(location))
                return;
        }
        super.setLocation(location);
        firePropertyChange("com.obvino.location", null, location);
    }

    /**
     * Returns the location of a possible child when the child is not embedded
     * inside this container (i.e. it touches one of the container boundaries).
     * @param sourceLocation location of the child to be transformed.
     * @return new location
     */
    public Point getChildLocation(Point sourceLocation) {
        // Snapping uses the grid of this container's parent, not a grid belonging to this
        // container.
        if (isSnapToGrid() && getParent() != null)
            return getParentGrid(getParent()).snap(sourceLocation);
        else
            return sourceLocation;
    }

    /**
     * Returns the location of a possible child when the child is embedded inside
     * this container.
     * @param sourceLocation location of the child
     * @return new location
     */
    public Point getEmbeddedChildLocation(Point sourceLocation) {
        // Embedded children get the same treatment as children touching the boundary.
        return getChildLocation(sourceLocation);
    }

    /**
     * Returns the location of a possible child when the child is dropped 
     * inside this container.
     * @param sourceLocation location of the child
     * @param child the dropped child
     * @return new location
     */
    public Point getChildLocation(Point sourceLocation, AbstractMapItem child) {
        // The child argument plays no part here; the result matches getChildLocation(Point).
        if (isSnapToGrid() && getParent() != null) {
            return getParentGrid(getParent()).snap(sourceLocation);
        } else {
            return sourceLocation;
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // The container listens to both its children and its parent, so location events that come
        // from the parent are ignored and only those from other sources change layout constraints.
        // A grid size change re-reads the cached grid from the parent.
        if ("com.obvino.location".equals(prop) && evt.getSource() != getParent())
            changeLayoutConstraint((GraphicalItem) evt.getSource());
        else if ("com.obvino.gridSize".equals(prop))
            grid = getParentGrid(getParent());
    }

    public void setParent(AbstractMapItem parent) {
        // The listener registration moves from the old parent to the new one before the link is
        // stored, so grid size events come only from the current parent.
        if (getParent() != null)
            getParent().removePropertyChangeListener(this);
        if (parent != null)
            parent.addPropertyChangeListener(this);
        super.setParent(parent);
    }

    /**
     * Returns null when the parent is null or is not an IContainer.
     */
    protected IGrid getParentGrid(AbstractMapItem parent) {
        IGrid parentGrid = null;
        if (parent instanceof IContainer) {
            IContainer parentContainer = (IContainer) parent;
            parentGrid = parentContainer.getGrid();
        }
        return parentGrid;
    }

    protected abstract void changeLayoutConstraint(GraphicalItem item);

    public Image getIcon() {
        return null;
    }

    /**
     * Caches the grid of the container about to receive this item. setSize is called only when a
     * grid was found and the current size is non-empty.
     */
    public void beforeCreation(IContainer parent) {
        grid = getParentGrid((AbstractMapItem) parent);
        if (grid != null && !getSize().isEmpty()) {
            setSize(getSize().getCopy());
        }
    }

    /**
     * The copy starts with no children, so changes to its child list never touch the original's
     * list.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractContainer rc = (AbstractContainer) super.clone();
        rc.children = new ArrayList();
        return rc;
    }

    /**
     * Takes the compound text of each Port child, keeping ports marked source or product and
     * skipping the rest. Sources are joined with " + ", then " = " is added, then products are
     * joined the same way. Example: sources A and B with product C give "A + B = C". When either
     * side is empty, an empty TextProperty is returned.
     */
    public TextProperty getFormula() {
        TextProperty rc = new TextProperty();
        List sources = new ArrayList();
        List products = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            AbstractMapItem child = ((IMapItemProxy) children.get(i)).getMapItem();
            if (child instanceof Port) {
                Integer type = (Integer) ((Port) child).getPropertyValue("com.obvino.port type");
                TextProperty text = (TextProperty) ((Port) child).getPropertyValue("compound");
                if (text != null) {
                    if (Constants.PORT_SOURCE.equals(type)) {
                        sources.add(text);
                    } else if (Constants.PORT_PRODUCT.equals(type)) {
                        products.add(text);
                    }
                }
            }
        }
        if (sources.size() > 0 && products.size() > 0) {
            for (int i = 0; i < sources.size(); i++) {
                if (i > 0) {
                    rc.add(new TextProperty(" + ").getValue());
                }
                rc.add(((TextProperty) sources.get(i)).getValue());
            }
            rc.add(new TextProperty(" = ").getValue());
            for (int i = 0; i < products.size(); i++) {
                if (i > 0) {
                    rc.add(new TextProperty(" + ").getValue());
                }
                rc.add(((TextProperty) products.get(i)).getValue());
            }
            return rc;
        } else {
            return rc;
        }
    }

    /**
     * A HashSet removes duplicates: a connection between two children appears once, although it
     * sits in one child's source list and the other's target list. Nested containers add their own
     * links recursively. The order of the returned list follows the set and is not stable.
     */
    public List<IMapItemProxy> getLinks() {
        Set<IMapItemProxy> tmp = new HashSet<IMapItemProxy>();
        for (int i = 0; i < getChildren().size(); i++) {
            IMapItemProxy proxy = (IMapItemProxy) getChildren().get(i);
            AbstractMapItem item = proxy.getMapItem();
            if (item instanceof ConnectionTargetItem) {
                tmp.addAll(((ConnectionTargetItem) item).getSourceConnections());
                tmp.addAll(((ConnectionTargetItem) item).getTargetConnections());
            } else if (item instanceof IContainer) {
                tmp.addAll(((IContainer) item).getLinks());
            }
        }
        return new ArrayList<IMapItemProxy>(tmp);
    }
}
