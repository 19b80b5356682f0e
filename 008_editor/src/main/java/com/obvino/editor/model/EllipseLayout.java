package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;

import java.util.List;

import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Layout manager which calculates location of embedded element placed inside an ellipse. 
 */
public class EllipseLayout extends BoxLayout {
   
   /**
    * Creates a layout instance.
    * @param container the instance under layout 
    */
   public EllipseLayout(AbstractContainer container) {
      super(container);
   }
   
   /**
    * @see com.obvino.editor.model.interfaces.IModelLayout#addConstraint(GraphicalItem, Rectangle)
    */
   @Override
   public void addConstraint(GraphicalItem child, Rectangle constraint) {
      if (ModelPlugin.getDefault().isBGMode()) {
         return;
      }
      
      // Assumes the size property is stored as a SizeProperty.
      Dimension parentSize = ((SizeProperty)container.getPropertyValue("com.obvino.size")).getValue(); //$NON-NLS-1$
      Dimension shapeSize = ((CustomShape)container).getShapeSize();
      BoxConstraint boxConstraint = null;
      // If the bounds are larger than the shape, the child gets a box constraint. Otherwise only
      // its angle from the center is kept, and layout() puts it back on the ellipse along that
      // angle.
      if (!parentSize.equals(shapeSize)) {
         boxConstraint = calculateConstraint(child, constraint, new Rectangle(0, 0, parentSize.width, parentSize.height));
         boxConstraints.put(child, boxConstraint);
      }
      if (boxConstraint == null) {
         double angle = 0;
         // The angle of the child's top-left point, measured from the container center.
         angle = Math.atan2(constraint.y - container.getSize().height/2, constraint.x - container.getSize().width/2);
         shapeConstraints.put(child, new Double(angle));
      } 
   }
   
   /**
    * Layout all "free" elements which are referenced in this layout manager. 
    */
   @Override
   public void layout() {
      if (ModelPlugin.getDefault().isBGMode()) {
         return;
      }
      
      // While active is set, the container ignores moves made by this layout in
      // changeLayoutConstraint.
      active = true;
      List children = container.getChildren();
      for (int i = 0; i < children.size(); i++) {
         GraphicalItem child = (GraphicalItem) ((IMapItemProxy)children.get(i)).getMapItem();
         Object constraint = shapeConstraints.get(child);
         if (constraint != null) {
            double angle = ((Double)constraint).doubleValue();
            // Radius width + height puts the reference point well outside the ellipse, so the
            // anchor lands on the outline at that angle.
            int tmp = container.getSize().width + container.getSize().height;
            Point ref = new Point(Math.cos(angle) * tmp, Math.sin(angle)*tmp);
            ref.translate(container.getSize().getScaled(0.5));
            child.setLocation(getChildLocationExt(ref,true));
         }
      }
      Dimension parentSize = ((SizeProperty)container.getPropertyValue("com.obvino.size")).getValue(); //$NON-NLS-1$
      // Children with box constraints are placed after the ellipse children, within the full
      // bounds.
      layoutChildren(boxConstraints, parentSize, new Point(0, 0));
      active = false;
   }

   /**
    * Calculate the maximal area which is available for any string placed inside an ellipse.
    * @see com.obvino.editor.model.interfaces.IModelLayout#getTextSize()
    */
   @Override
   public Dimension getTextSize() {
      Dimension rc = container.getSize().getCopy();
      // Scaling by 1/√2 gives the largest rectangle with the same aspect ratio that fits inside
      // the ellipse. After a 5 pixel inset on each side, 100x60 becomes 70x42 and then 60x32.
      rc = rc.getScaled(1d/Math.sqrt(2)); // fixme: should be correct
      rc.width -= 10; // paddings
      rc.height -= 10; // padding
      return rc;
   }

   /**
    * Calculate location on the ellipse which is nearest from the source location.
    * @see com.obvino.editor.model.interfaces.IModelLayout#getChildLocation(Point)
    */
   @Override
   public Point getChildLocation(Point sourceLocation) {
      return getChildLocationExt(sourceLocation, false);
   }


   /**
    * Returns the nearer of the location on the ellipse and the embedded location
    * calculated by the box layout.
    * @see com.obvino.editor.model.interfaces.IModelLayout#getEmbeddedChildLocation(Point)
    */
   @Override
   public Point getEmbeddedChildLocation(Point sourceLocation) {
      Ellipse ellipse = new Ellipse();
      CustomShape shape = (CustomShape) container;
      ellipse.setBounds( new Rectangle(shape.getShapeLocation(), shape.getShapeSize()));
      EllipseAnchor anchor = new EllipseAnchor(ellipse);
      // The ellipse bounds are the centered shape rectangle, so padding between bounds and shape
      // is left out.
      Point anchorLocation = anchor.getLocation(sourceLocation);
      Point superLocation = super.getEmbeddedChildLocation(sourceLocation.getCopy());
      // Returns whichever is nearer to the source point: the outline point or the box layout's
      // embedded point.
      if (sourceLocation.getDistance(anchorLocation) < sourceLocation.getDistance(superLocation)) {
         return anchorLocation;
      } else {
         return superLocation;
      }
   }
   
   /**
    * Calculate location on the ellipse by the given source location.
    * @param sourceLocation source location which is used to calculate location.
    * @param onlyShape if true, always use the location on the ellipse.
    * @return location on the ellipse as close as possible to source location
    */
   @Override
   public Point getChildLocationExt(Point sourceLocation, boolean onlyShape) {
      Ellipse ellipse = new Ellipse();
      CustomShape shape = (CustomShape) container;
      ellipse.setBounds( new Rectangle(shape.getShapeLocation(), shape.getShapeSize()));
      EllipseAnchor anchor = new EllipseAnchor(ellipse);
      Point anchorLocation = anchor.getLocation(sourceLocation);
      // A copy is passed so that the superclass cannot move sourceLocation before the distances
      // are compared.
      Point superLocation = super.getChildLocationExt(sourceLocation.getCopy(), false);
      if (onlyShape || sourceLocation.getDistance(anchorLocation) < sourceLocation.getDistance(superLocation)) {
         return anchorLocation;
      } else {
         return superLocation;
      }
   }
}
