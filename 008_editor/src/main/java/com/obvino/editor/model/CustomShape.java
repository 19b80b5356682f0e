/*
 * Models a container drawn as one of several predefined shapes. It delegates child placement to an
 * IModelLayout that initLayout picks from the "shape type" property. addChild and removeChild
 * register and drop per-child constraints in that layout. Property changes that alter geometry
 * (shape type, shape size, padding, fit to text) re-run the layout. The stored shape size may hold
 * zero or negative parts, which getShapeSize turns into a real size from the bounds or the text
 * size, minus padding. Static polygon and rectangle templates, and one descriptor array built in
 * the static block, are shared by all instances.
 */
package com.obvino.editor.model;

import com.obvino.common.Constants;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.interfaces.IModelLayout;
import com.obvino.editor.model.labelproviders.ShapeTypeLabelProvider;
import com.obvino.editor.model.propertydescriptors.AdvancedComboBoxPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.ImagePropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.LocationPropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;
import com.obvino.editor.model.propertydescriptors.SizePropertyDescriptor;
import com.obvino.editor.model.propertydescriptors.SnapOptionsPropertyDescriptor;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Container item drawn as one of several predefined shapes.
 */
public class CustomShape extends AbstractContainer implements ILeader {

   /** path to the resources with image icon. */
   public static final String ICON_PATH = "icons/Box.gif"; //$NON-NLS-1$
   /** shape type icon */
   public static Image BOX_ICON;
   
   /**
    * Polygon templates in small integer coordinates, filled in the static block; getTemplate
    * scales a copy, so these shared lists are never changed by callers of that method.
    */
   private static PointList triangleTemplate    = new PointList();
   private static PointList receptorTemplate    = new PointList();
   private static PointList hexagonTemplate     = new PointList();
   private static PointList leftParallelogrammTemplate  = new PointList();
   private static PointList rightParallelogrammTemplate = new PointList();
   /**
    * Rectangle sets for the complex and dimer shapes; getComplexTemplate hands out these shared
    * arrays themselves, not copies.
    */
   private static Rectangle[] complexUpTemplate     = new Rectangle[3];
   private static Rectangle[] complexDownTemplate   = new Rectangle[3];
   private static Rectangle[] complexHeteroTemplate = new Rectangle[2];
   private static Rectangle[] complexHomoTemplate   = new Rectangle[2];
   
   /**
    * Combo-box descriptor for "com.obvino.shape type" with its own label provider; it is one entry
    * of boxDescriptors.
    */
   private static AdvancedComboBoxPropertyDescriptor shapeType;
   
   // initialized in the static block, after shapeType
   private static final IPropertyDescriptor[] boxDescriptors;
   
   /**
    * Chosen by initLayout from the shape type; it stays null after the no-argument constructor
    * until initLayout runs, which layoutChildren and the shape-type branch of setPropertyValue
    * allow for.
    */
   protected IModelLayout layout;
   
   /**
    * Needed for model serialisation (Externalizable objects).
    */
   public CustomShape() {
      // Leaves layout null; the "shape type" branch of setPropertyValue creates it later if it is
      // still null.
      super();
   }
   
   /**
    * Creates a new custom shape. 
    * @param id the id
    * @param properties the properties
    * @param proxy the proxy
    */
   public CustomShape(String id, Map properties, IMapItemProxy proxy) {
      super(id, properties, proxy);
      // setIcon writes the static BOX_ICON, so passing null here clears the icon for every
      // instance, and getIcon then reloads it from ICON_PATH.
      setIcon(null);
      // Needs "com.obvino.shape type" in the given properties, otherwise initLayout throws.
      initLayout();
   }
   

   /**
    * Creates the layout instance depend on shape type.
    * @throws IllegalArgumentException if shape type is unknown.
    */
   protected void initLayout() {
      // Not a special id in the overridden getPropertyValue, so this reads the stored value
      // through the superclass.
      Integer type = (Integer) getPropertyValue("com.obvino.shape type"); //$NON-NLS-1$

      // Rectangle and rounded rectangle get BoxLayout; ellipse, complex and both dimers get
      // EllipseLayout; triangle, receptor, hexagon and both parallelograms get PolygonLayout. A
      // null type matches no equals test and lands in the exception.
      if (Constants.SHAPE_TYPE_RECTANGLE.equals(type) ||
          Constants.SHAPE_TYPE_ROUNDED_RECTANGLE.equals(type)) {
         layout = new BoxLayout(this);
      } else if(Constants.SHAPE_TYPE_ELLIPSE.equals(type)) {
         layout = new EllipseLayout(this);
      } else if(Constants.SHAPE_TYPE_TRIANGLE.equals(type)) { 
         layout = new PolygonLayout(this);
      } else if(Constants.SHAPE_TYPE_RECEPTOR.equals(type)) {
         layout = new PolygonLayout(this);
      } else if(Constants.SHAPE_TYPE_HEXAGON.equals(type)) {
         layout = new PolygonLayout(this);   
      } else if(Constants.SHAPE_TYPE_LPARAL.equals(type)) {
         layout = new PolygonLayout(this);
      } else if(Constants.SHAPE_TYPE_RPARAL.equals(type)) {
         layout = new PolygonLayout(this);
      } else if(Constants.SHAPE_TYPE_COMPLEX.equals(type)) {
         layout = new EllipseLayout(this);
      } else if(Constants.SHAPE_TYPE_HOMO_DIMER.equals(type)) {
         layout = new EllipseLayout(this);
      } else if(Constants.SHAPE_TYPE_HETERO_DIMER.equals(type)) {
         layout = new EllipseLayout(this);   
      } else {
         throw new IllegalArgumentException("Unsupported shape type " + type); //$NON-NLS-1$
      }
   }
   
   /**
    * Returns the one static array, so all instances share the same descriptors.
    */
   public IPropertyDescriptor[] getPropertyDescriptors() {
      return boxDescriptors; 
   }

   
   @Override
   public void addChild(AbstractMapItem child) {
      // The child is unwrapped through IMapItemProxy, and its current location and size become its
      // constraint; in BG mode no constraint is stored, but the structure change is still fired.
      super.addChild(child);
      GraphicalItem gChild = (GraphicalItem) ((IMapItemProxy)child).getMapItem();
      Rectangle constraint = new Rectangle(gChild.getLocation(), gChild.getSize());
      if (!ModelPlugin.getDefault().isBGMode()) {
         layout.addConstraint(gChild, constraint);
      }
      fireStructureChange("com.obvino.children", child); //$NON-NLS-1$
   }
   
   @Override
   public void removeChild(AbstractMapItem child) {
      super.removeChild(child);
      // Unlike addChild, the constraint is removed even in BG mode.
      layout.removeConstraint((GraphicalItem) ((IMapItemProxy)child).getMapItem());
      fireStructureChange("com.obvino.children", child); //$NON-NLS-1$
   }
   
   /**
    * Gets the text.
    * @return the text
    */
   public TextProperty getText() {
      // The text may be stored as a TextProperty or as a raw List; a List is wrapped in a new
      // TextProperty each call, sized by the layout's text area, so layout must already exist.
      Object result = super.getPropertyValue("com.obvino.text"); //$NON-NLS-1$
      if (result instanceof TextProperty) {
         return (TextProperty) result;
      } else {
         List text = (List) result;
         return new TextProperty(text, layout.getTextSize(), this);
      }
   }

   /**
    * Sets the text.
    * @param text the text
    */
   public void setText(List text) {
      // Only the raw list is stored, and the change event carries null as the old value.
      super.setPropertyValue("com.obvino.text", text); //$NON-NLS-1$
      firePropertyChange("com.obvino.text", null, text); //$NON-NLS-1$
   }
   
   /**
    * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
    */
   @Override
   public Object getPropertyValue(Object id) {
      Object result = null;
      // Text is always returned as a TextProperty through getText.
      if ("com.obvino.text".equals(id)) { //$NON-NLS-1$
         result = getText();
      } else if ("com.obvino.snap options".equals(id)) { //$NON-NLS-1$
         // The cast only enforces the stored type; the value is returned unchanged.
         result = (SnapOptionsProperty) super.getPropertyValue(id); 
      } else if ("com.obvino.shape size".equals(id)) { //$NON-NLS-1$
         // The raw stored size is wrapped as is, so zero or negative parts are not resolved here
         // the way getShapeSize resolves them.
         Dimension shapeSize = getRawShapeSize();
         result = new SizeProperty(shapeSize);
      } else {
         result = super.getPropertyValue(id);
      }
      return result;
   }
   
   /**
    * Sets the propertyValue.
    * @param id Object
    * @param value Object
    */
   @Override
   public void setPropertyValue(Object id, Object value) {
      if ("com.obvino.text".equals(id)) { //$NON-NLS-1$
         // The incoming value must be a TextProperty; only its list is kept.
         setText(((TextProperty)value).getValue());
      } else if ("com.obvino.image align".equals(id) || //$NON-NLS-1$
                 "com.obvino.image".equals(id)) { //$NON-NLS-1$
         // The value is stored first so the reads below see the new image or alignment.
         super.setPropertyValue(id, value);
         if (!ModelPlugin.getDefault().isBGMode()) {
            Integer align = (Integer) getPropertyValue("com.obvino.image align"); //$NON-NLS-1$
            // With size-to-fit alignment and an image set, the bounds become the image size plus 2
            // in each direction; for example a 30x20 image gives 32x22.
            if (Constants.ALIGN_SIZETOFIT.equals(align) &&
                  getPropertyValue("com.obvino.image") != null) { //$NON-NLS-1$
               ImageData imageData = ((ImageProperty)getPropertyValue("com.obvino.image")).getImageData(); //$NON-NLS-1$
               // Snapping is turned off so the grid cannot round the image-based size, then set to
               // true again afterwards, not to its earlier value.
               getGrid().setSnap(false);
               setSize(new Dimension(imageData.width + 2, imageData.height + 2));
               getGrid().setSnap(true);
             }
         }        
      } else if ("com.obvino.fit to text".equals(id)) { //$NON-NLS-1$
          // getShapeSize depends on fit to text, so children are laid out again when there are
          // any.
          super.setPropertyValue(id, value);
          if (!getChildren().isEmpty()) {
             layoutChildren();
          }           
       }  else if ("com.obvino.child port type".equals(id)) { //$NON-NLS-1$
          /* do nothing */
       } else if ("com.obvino.shape type".equals(id)) { //$NON-NLS-1$
          // Stored first, because initLayout reads the new type from the properties.
          super.setPropertyValue(id, value);
          // On a placed shape, initLayout replaces the layout with a new one that has no
          // constraints, so each child is re-registered at its location projected by the new
          // layout, then laid out and the method returns.
          if (layout != null && getLocation() != null) {
             initLayout();
             for (int i = 0; i < children.size(); i++) {
                GraphicalItem gChild = (GraphicalItem) ((IMapItemProxy)children.get(i)).getMapItem();
                Point location = getChildLocation(gChild.getLocation().getCopy());
                Rectangle constraint = new Rectangle(location, gChild.getSize());
                layout.addConstraint(gChild, constraint);
             }
             if (!ModelPlugin.getDefault().isBGMode()) {
                layout.layout();
             }
             return;
          } else if (layout == null) {
             initLayout();
          }
       } else if ("com.obvino.shape size".equals(id)) { //$NON-NLS-1$
          // Accepts a SizeProperty, whose value is copied, or a Dimension, stored as given.
          Dimension tmpSize = null;
          if (value instanceof SizeProperty) {
             SizeProperty szPS = (SizeProperty) value;
             tmpSize = new Dimension(szPS.getValue());
          } else if (value instanceof Dimension) {
             tmpSize = (Dimension) value;
          }
          SnapOptionsProperty options = (SnapOptionsProperty) getPropertyValue("com.obvino.snap options"); //$NON-NLS-1$
          // Snaps only when snap options are absent or "snap size" is ON, the item snaps to grid,
          // and a parent with a grid exists; a copy is snapped, not the incoming object.
          if ((options == null || Constants.ON.equals(options.getPropertyValue("com.obvino.snap size"))) && //$NON-NLS-1$
                isSnapToGrid() &&
                getParent() != null &&
                getParentGrid(getParent()) != null) {
             tmpSize = getParentGrid(getParent()).snap(tmpSize.getCopy());
          }
          // The superclass call bypasses this override, so the value is stored without recursion.
          super.setPropertyValue(id, tmpSize);
          if (!getChildren().isEmpty()) {
             layoutChildren();
          }
       } else if ("com.obvino.padding".equals(id)){ //$NON-NLS-1$
          // Padding feeds getShapeSize, so children are laid out again when there are any.
          super.setPropertyValue(id, value);
          if (!getChildren().isEmpty()) {
             layoutChildren();
          }
       } else {
          super.setPropertyValue(id, value);
       }
   }

   @Override
   public String toString() {
      // Adds nothing to the superclass text.
      StringBuffer sb = new StringBuffer();
      sb.append(super.toString());
      return sb.toString();
   }
   
   /**
    * Method layoutChildren
    */
   @Override
   protected void layoutChildren() {
      // The null check covers a shape built by the no-argument constructor before any layout
      // exists.
      if (layout != null) {
         layout.layout();
      }
   }

   /**
    * Return the parent grid instance.
    * @return the grid
    */
   @Override
   public IGrid getGrid() {
      // Returns the inherited grid field; the image-align branch of setPropertyValue toggles
      // snapping on this object.
      return grid; 
   }
   
   /**
    * @see com.obvino.editor.model.AbstractContainer#changeLayoutConstraint(com.obvino.editor.model.GraphicalItem)
    */
   @Override
   protected void changeLayoutConstraint(GraphicalItem child) {
       // Skipped while the layout is running, so moves made by layout.layout() do not overwrite
       // stored constraints; only this container's own children are refreshed.
       if (!layout.isActive() && getChildren().contains(child)) {
          layout.removeConstraint(child);
          Rectangle constraint = new Rectangle(child.getLocation(), child.getSize());
          layout.addConstraint(child, constraint);
       }
   }
   
   /**
    * Gets the raw shape size.
    * @return raw shape size.
    */
   public Dimension getRawShapeSize() {
      // Reads through the superclass to get the stored value rather than the SizeProperty wrapper
      // from the override.
      Object rawShapeSize = super.getPropertyValue("com.obvino.shape size"); //$NON-NLS-1$
      Dimension shapeSize = null;
      // No stored size means 0x0, which getShapeSize treats as "bounds minus padding".
      if (rawShapeSize == null) {
         shapeSize = new Dimension(0,0);
      } else if (rawShapeSize instanceof SizeProperty) {
         shapeSize = ((SizeProperty) rawShapeSize).getValue();
      } else if (rawShapeSize instanceof Dimension) {
         shapeSize = (Dimension) rawShapeSize;
      } else {
         // Any other stored type is reported on stderr and null is returned.
         System.err.println("wrong type " + rawShapeSize.getClass().getName()); //$NON-NLS-1$
      }
      return shapeSize;
   }
   
   /**
    * Returns complete shape size. For compatibility issue if width or height are
    * less them 1 do padding from limit size, otherwise handle padding as another
    * type of borders. 
    * @return Dimension
    */
   public Dimension getShapeSize() {
         // Copied so the adjustments below do not change the stored size object.
         Dimension shapeSize = getRawShapeSize().getCopy();
         
         // for compatibility consider negative values of shapeSize as padding
         Integer fit = (Integer) getPropertyValue("com.obvino.fit to text"); //$NON-NLS-1$
         Dimension tmpSize;
         // With fit to text on (and not in BG mode), the base size is the preferred size of the
         // text, measured by a throwaway viewer with listeners off, plus 10 in width and height;
         // otherwise it is the bounds size.
         if (!ModelPlugin.getDefault().isBGMode() && Constants.ON.equals(fit)) {
            TextProperty text = (TextProperty) getPropertyValue("com.obvino.text"); //$NON-NLS-1$
            StyledTextViewer viewer = new StyledTextViewer();
            viewer.getHelper().setNoListeners(true);
            viewer.setSourceModel(this, "com.obvino.text"); //$NON-NLS-1$
            viewer.setSource(text.getValue());
            tmpSize = viewer.getPreferredSize().getExpanded(10, 10);
         } else {
            tmpSize = getSize();
         }
         if (tmpSize != null && shapeSize != null) {
            int padding;
            try {
               // Padding is stored as a String; a non-numeric or null value raises
               // NumberFormatException and counts as 0.
               padding = Integer.valueOf((String)getPropertyValue("com.obvino.padding")).intValue(); //$NON-NLS-1$
            } catch (NumberFormatException e) {
               padding = 0;
            }
            // Only zero or negative parts are derived; positive parts are used as stored. Example:
            // base 100x60, stored (-5, 0), padding 4 gives width 100 - 10 - 8 = 82 and height 60 +
            // 0 - 8 = 52.
            if (shapeSize.width <= 0) {
               shapeSize.width = tmpSize.width + 2*shapeSize.width - padding*2;
            }
            if (shapeSize.height <= 0) {
               shapeSize.height = tmpSize.height + 2*shapeSize.height - padding*2;
            }
         }
         return shapeSize;
   }
   
   

   /**
    * Gets the location of the shape within top left corner of the container.
    */
   public Point getShapeLocation() {
      // The shape is centred in the bounds: half the size difference is its offset, e.g. bounds
      // 100x60 and shape 82x52 give (9, 4).
      Dimension diff = getSize().getDifference(getShapeSize()).getScaled(0.5);
      return new Point(diff.width, diff.height);
   }

   /**
    * Gets the the box descriptors array.
    * @return amd array of property descriptors.
    */
   public IPropertyDescriptor[] getBoxDescriptors() {
      return boxDescriptors;
   }    

   /**
    * Gets the image thumbnail.
    * @return the image  
    */
    static public Image getImage() {
      // Loaded lazily into the static field shared with getIcon, with a null device.
      if (BOX_ICON == null)
         BOX_ICON = new Image(null, CustomShape.class.getResourceAsStream(ICON_PATH) );
      return BOX_ICON;
    }
    
    /**
     * Gets the image instance.
     * @return image icon
     */
    @Override
    public Image getIcon() {
      // Same lazy load as getImage, so either method may create the shared image first.
      if (BOX_ICON == null)
         BOX_ICON = new Image(null, CustomShape.class.getResourceAsStream(ICON_PATH));
      return BOX_ICON;
    }

    /**
     * Sert new Icon for this type of GraphicalItem
     *@param icon - icon for a model
     */
     public void setIcon(Image icon) {
      // Writes the static field, so the new icon applies to every CustomShape.
      BOX_ICON = icon;
      }

   /**
    * Gets the point a follower links to: the center of the bounds.
    * @param follower the follower
    * @return the link point
    */
   public Point getLeaderLinkPoint(GraphicalItem follower) {
      // The follower is not used; every follower links to the centre of the bounds.
      return getBounds().getCenter();
   }

   /**
    * Creates a clone instance.
    *
    */
    @Override
    public Object clone() throws CloneNotSupportedException {
      // The copy gets its own layout built from its properties, then each child is cloned and
      // added through addChild so that layout holds constraints for the new children.
      CustomShape copy = (CustomShape)super.clone();
       copy.initLayout();

       for (int i = 0; i < children.size(); i++) {
         AbstractMapItem child = (AbstractMapItem) children.get(i);
         IMapItemProxy newChild = (IMapItemProxy) child.clone();
         copy.addChild((AbstractMapItem)newChild);
       }
       return copy;
     }
   
   /**
    * Calculates the default leader label position.
    */
   public Point getDefaultLabelLocation(GraphicalItem follower, 
                                        Point initialLocation, 
                                        Dimension initialSize) {
      // The label position is an index into offsets; entries 0 and 4 are both bottom-right. A null
      // or out-of-range value throws.
      Integer labelPosition = (Integer) follower.getPropertyValue("com.obvino.label position"); //$NON-NLS-1$
      Point linkPoint = null; 
      Point[] offsets = new Point[] {
         new Point(1, 1),      //BOTTOM_RIGHT,
         new Point(0, -1),     //TOP,
         new Point(1, -1),     //TOP_RIGHT
         new Point(1, 0),      //RIGHT,
         new Point(1, 1),      //BOTTOM_RIGHT,
         new Point(0, 1),      //BOTTOM,
         new Point(-1, 1),     //BOTTOM_LEFT,
         new Point(-1, 0),     //LEFT,
         new Point(-1, -1),    //TOP_LEFT
         new Point(0, 0)       //CENTER
      };
      Point offset = offsets[labelPosition.intValue()];
      // Each offset is half of shape size plus a 6-pixel gap plus label size. Example: shape
      // 100x60, label 40x20, RIGHT (1,0) gives dx = 146/2 = 73, dy = 0.
      int dx = (getSize().width + 6 + initialSize.width) * offset.x / 2;
      int dy = (getSize().height + 6+ initialSize.height) * offset.y / 2;            
      linkPoint = new Point(dx, dy);
      // The offset is relative to the shape centre, so it is moved by the absolute location plus
      // half the size.
      linkPoint.translate(getAbsoluteLocation()).translate(getSize().getScaled(0.5));
      return linkPoint;
   }

    /**
    * Gets the polygon template of the shape type scaled to the shape size.
    * @return PointList
    */
   public PointList getTemplate() {
      // Only the five polygon types pick a template; this method relies on the shape type being
      // one of them.
      Integer type = (Integer) getPropertyValue("com.obvino.shape type"); //$NON-NLS-1$
      PointList template = null;
      
      if(Constants.SHAPE_TYPE_TRIANGLE.equals(type)) {
         template = triangleTemplate.getCopy();
      } else if(Constants.SHAPE_TYPE_RECEPTOR.equals(type)) {
         template = receptorTemplate.getCopy();
      } else if(Constants.SHAPE_TYPE_HEXAGON.equals(type)) {
         template = hexagonTemplate.getCopy();
      } else if(Constants.SHAPE_TYPE_LPARAL.equals(type)) {
         template = leftParallelogrammTemplate.getCopy();
      } else if(Constants.SHAPE_TYPE_RPARAL.equals(type)) {
         template = rightParallelogrammTemplate.getCopy();
      } 
      Dimension scale = getShapeSize();
      Rectangle bounds = template.getBounds();
      // PointList bounds count both end points, so minus one gives the coordinate span, e.g. 2 for
      // the triangle's x range 0..2.
      int scX = bounds.width - 1; 
      int scY = bounds.height - 1;
      for (int i = 0; i < template.size(); i++) {
         Point tmp = template.getPoint(i);
         // Integer division truncates the factor. Example: shape 82x52 on the triangle gives
         // factors 41 and 26, so its points become (0,26), (41,-26), (82,26).
         tmp.scale(scale.width / scX, scale.height / scY);
         template.setPoint(tmp, i);
      }
      return template;
   }
   
   
   /**
    * @see com.obvino.editor.model.GraphicalItem#setSize(org.eclipse.draw2d.geometry.Dimension)
    */
   @Override
   public void setSize(Dimension size) {
      // If the shape size equalled the old bounds, the stored shape size is cleared so it reads as
      // 0x0 and getShapeSize then follows the new bounds, less padding.
      Dimension shapeSize = getShapeSize();
      Dimension oldSize = getSize();
      if (shapeSize != null &&
          shapeSize.equals(oldSize)) {
         super.setPropertyValue("com.obvino.shape size", null); //$NON-NLS-1$
      }
      super.setSize(size);
   }   
   
   @Override
   public Point getChildLocation(Point sourceLocation) {
      // Both location queries are answered entirely by the current layout, which must not be null.
      return layout.getChildLocation(sourceLocation);
   }

   @Override
   public Point getEmbeddedChildLocation(Point sourceLocation) {
      return layout.getEmbeddedChildLocation(sourceLocation);
   }
   
   
   /**
    * Calculate location of the child within shape.
    * @param sourceLocation the location of the element at top left corner.
    * @return the location out of the rectangle which surrounds the shape. 
    */
   public Point getInnerShapeChildLocation(Point sourceLocation) {
      // Passing true makes an ellipse layout always return the point on the ellipse rather than a
      // box position.
      return layout.getChildLocationExt(sourceLocation, true);
   }
   
   /**
    * Returns null for any type other than complex, homo dimer or hetero dimer.
    */
   public Rectangle[] getComplexTemplate() {
      Integer type = (Integer) getPropertyValue("com.obvino.shape type"); //$NON-NLS-1$
      Rectangle[] template = null;
      
      if(Constants.SHAPE_TYPE_COMPLEX.equals(type)) {
         template = complexUpTemplate;
      } else if(Constants.SHAPE_TYPE_HOMO_DIMER.equals(type)) {
         template = complexHomoTemplate;
      } else if(Constants.SHAPE_TYPE_HETERO_DIMER.equals(type)) {
         template = complexHeteroTemplate;
      }
      return template;
   }
   
   static {
      // Coordinates are abstract; getTemplate scales them to the shape size. The triangle spans x
      // 0..2 and y -1..1, and the other polygons are centred on the origin.
      triangleTemplate.addPoint(0, 1);
      triangleTemplate.addPoint(1,-1);
      triangleTemplate.addPoint(2, 1);
      
      receptorTemplate.addPoint(-4,-3);
      receptorTemplate.addPoint(-4, 1);
      receptorTemplate.addPoint( 0, 3);
      receptorTemplate.addPoint( 4, 1);
      receptorTemplate.addPoint( 4,-3);
      receptorTemplate.addPoint( 0,-1);

      hexagonTemplate.addPoint(-2,  0);
      hexagonTemplate.addPoint(-1,  2);
      hexagonTemplate.addPoint( 1,  2);
      hexagonTemplate.addPoint( 2,  0);
      hexagonTemplate.addPoint( 1, -2);
      hexagonTemplate.addPoint(-1, -2);
      
      rightParallelogrammTemplate.addPoint(-1, 1);
      rightParallelogrammTemplate.addPoint(2, 1);
      rightParallelogrammTemplate.addPoint(1,-1);
      rightParallelogrammTemplate.addPoint(-2,-1);
      
      leftParallelogrammTemplate.addPoint(-2, 1);
      leftParallelogrammTemplate.addPoint(1, 1);
      leftParallelogrammTemplate.addPoint(2,-1);
      leftParallelogrammTemplate.addPoint(-1,-1);
      
      
      // Complex layouts put two 10x10 squares side by side with a third centred between them,
      // above in the up set and below in the down set. The dimer sets hold two overlapping
      // rectangles, offset by 3 horizontally.
      complexUpTemplate[0] = new Rectangle(0, 9, 10, 10);
      complexUpTemplate[1] = new Rectangle(10,9, 10, 10);
      complexUpTemplate[2] = new Rectangle(5, 1, 10, 10); // some padding included
      complexDownTemplate[0] = new Rectangle(0, 0, 10, 10);
      complexDownTemplate[1] = new Rectangle(10, 0, 10, 10);
      complexDownTemplate[2] = new Rectangle(5,  8, 10, 10);
      
      complexHomoTemplate[0] = new Rectangle(0, 0, 5, 6);
      complexHomoTemplate[1] = new Rectangle(3, 0, 5, 6);
      
      complexHeteroTemplate[0] = new Rectangle(0, 0, 4, 4);
      complexHeteroTemplate[1] = new Rectangle(3, 0, 5, 6);

      // Built before boxDescriptors because that array holds this descriptor.
      shapeType = new AdvancedComboBoxPropertyDescriptor("com.obvino.shape type", //$NON-NLS-1$
            "Shape type", PropertyDescriptors.SHAPE_TYPE_LABELS); //$NON-NLS-1$
      shapeType.setLabelProvider(new ShapeTypeLabelProvider());

      // The "shape size", "snap options", "image" and "shape type" entries use the same ids that
      // get- and setPropertyValue handle specially.
      boxDescriptors = new IPropertyDescriptor[] {
         new LocationPropertyDescriptor("com.obvino.location", //$NON-NLS-1$
            "Location"), //$NON-NLS-1$
         new SizePropertyDescriptor("com.obvino.size", //$NON-NLS-1$
               "Bounds size"), //$NON-NLS-1$
         new SizePropertyDescriptor("com.obvino.shape size", //$NON-NLS-1$
            "Shape size"), //$NON-NLS-1$
         PropertyDescriptors.FOREGROUND_COLOR,
         PropertyDescriptors.BACKGROUND_COLOR,
         PropertyDescriptors.TEXT,
         PropertyDescriptors.HOVER_TEXT,
         PropertyDescriptors.HELP_TEXT,
         PropertyDescriptors.IMAGEALIGN,
         PropertyDescriptors.LINE_WIDTH,
         PropertyDescriptors.SEARCHEABLE,
         PropertyDescriptors.LINE_STYLE,
         new ImagePropertyDescriptor("com.obvino.image", //$NON-NLS-1$
               "image"), //$NON-NLS-1$ 
         PropertyDescriptors.FIT_TO_TEXT,
         PropertyDescriptors.REGEXP,
         PropertyDescriptors.PORT_PROP_NAME,
         PropertyDescriptors.EXP_SEPARATOR,
         PropertyDescriptors.COPY_EXPRESSION,
         shapeType,
         new SnapOptionsPropertyDescriptor("com.obvino.snap options", //$NON-NLS-1$
               "Snap options"), //$NON-NLS-1$
         new TextPropertyDescriptor("com.obvino.shape url", //$NON-NLS-1$
               "URL") //$NON-NLS-1$
      };
   }
}
