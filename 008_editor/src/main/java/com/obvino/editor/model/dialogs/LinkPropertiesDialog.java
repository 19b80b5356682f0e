/*
 * Edits a mapping from attributes of one object type (own) to attributes of another (foreign),
 * shown as a three-column table of row number, own attribute and foreign attribute. Callers set
 * both object types and a LinkedObjectDescriptor before opening. createDialogArea builds name
 * arrays from the types, and the content provider turns the descriptor's existing mapping into a
 * fixed array of LinkedProperties rows that hold indices into those arrays. ComboBox cell editors
 * change the indices through CellModifier, and okPressed writes every row with both sides chosen
 * back to the descriptor as a new map of attribute names.
 */
package com.obvino.editor.model.dialogs;

import com.obvino.editor.model.celleditors.LinkedObjectDescriptor;
import com.obvino.editor.model.interfaces.IObjectType;
import com.obvino.editor.model.interfaces.IObjectTypeAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class LinkPropertiesDialog extends Dialog   {

    /**
     * One table row: a 1-based row number and two indices into ownAttributesNames and
     * foreignAttributesNames, where index 0 (NOT_SELECTED) means no attribute is chosen.
     */
    private class LinkedProperties {
        public Integer internalID;
        public Integer ownPropertyID;
        public Integer foreignPropertyID;

        public LinkedProperties(Integer internalID,
                                Integer ownPropertyID,
                                Integer foreignPropertyID){
            this.internalID = internalID;
            this.ownPropertyID = ownPropertyID;
            this.foreignPropertyID = foreignPropertyID;
        }
    }

    public class LinkPropsContentProvider implements IStructuredContentProvider {

      public void dispose() {
        // nothing to do
      }

      /**
       * Builds the rows once and caches them in the dialog's linkedProperties field, so later
       * refreshes return the same objects that CellModifier edits. Each descriptor key and its
       * mapped value fill one row, in the map's key iteration order, and the remaining rows get
       * NOT_SELECTED on both sides. Only the first 77 keys get rows.
       */
      public Object[] getElements(Object inputElement) {
        Assert.isTrue( (inputElement instanceof LinkPropertiesDialog));
        LinkPropertiesDialog parent = (LinkPropertiesDialog) inputElement;
        LinkedObjectDescriptor linkedObjectDescriptor =
                parent.getLinkedObjectDescriptor();
        int factor = 77;

        Map mapping2MappedProps = linkedObjectDescriptor.getMapping2MappedProps();
        Iterator it = mapping2MappedProps.keySet().iterator();
        String mappingPropID;
        String mappedPropID;

        if (linkedProperties == null){
            linkedProperties = new LinkedProperties[factor];

            for (int i =0; i< linkedProperties.length; i++){
                if (it.hasNext()){
                    mappingPropID = (String) it.next();
                    mappedPropID = (String) mapping2MappedProps.get(mappingPropID);
                    // Example: with own attributes [a, b], foreign attributes [x, y] and the
                    // mapping b→x, the row gets ownPropertyID 2 and foreignPropertyID 1, because
                    // index 0 holds the "Not selected" text.
                    linkedProperties[i] = new LinkedProperties(new Integer(i+1),
                            getPosition(mappingPropID, ownAttributesNames),
                            getPosition(mappedPropID, foreignAttributesNames));
                }
                else {
                    linkedProperties[i] = new LinkedProperties(new Integer(i+1),
                            NOT_SELECTED, NOT_SELECTED);
                }
            }
        }
        return linkedProperties;
      }

      /**
       * Returns the index of attrName in the array, or NOT_SELECTED (0) if it is absent. Index 0
       * is matched only by the "Not selected" text itself. attrName must not be null.
       */
      private Integer getPosition(String attrName, String[] attributesNames){
          for (int i=0; i< attributesNames.length; i++){
              if (attrName.equals(attributesNames[i])){
                  return new Integer(i);
              }
          }
          return NOT_SELECTED;
      }

      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      }
    }

    public class LinkPropsLabelProvider extends LabelProvider implements
      ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Turns stored indices back into names. NOT_SELECTED shows the message text, which is also
         * what index 0 holds in both arrays.
         */
        public String getColumnText(Object element, int columnIndex) {
          Assert.isTrue(element instanceof LinkedProperties);

          LinkedProperties lp = ((LinkedProperties) element);
          switch (columnIndex) {
            case 0:
              return lp.internalID.toString();
            case 1:
              return lp.ownPropertyID.equals(NOT_SELECTED)? NOT_SELECTED_MSG:
              ownAttributesNames[lp.ownPropertyID.intValue()];
            case 2:
              return lp.foreignPropertyID.equals(NOT_SELECTED)? NOT_SELECTED_MSG:
                  foreignAttributesNames[lp.foreignPropertyID.intValue()];
            default:
              throw new IllegalArgumentException("Wrong column number "+columnIndex);
          }
        }
      }

      public class CellModifier implements ICellModifier {
          public boolean canModify(Object element, String property) {
                  return true;
            }

            /**
             * Returns the Integer index, which is the value form that ComboBoxCellEditor takes.
             */
            public Object getValue(Object element, String property) {
                Assert.isTrue(element instanceof LinkedProperties);
                LinkedProperties lp = (LinkedProperties) element;
                if (OWN_PROPERTY.equals(property)) {
                    return lp.ownPropertyID;
                }
                else if (FOREIGN_PROPERTY.equals(property)){
                    return lp.foreignPropertyID;
                }
                return null;
            }

            /**
             * The viewer passes the TableItem here rather than the row, so the row is read from
             * the item's data. A negative index, which ComboBoxCellEditor gives when nothing in
             * its list is chosen, leaves the row unchanged. Choosing index 0 sets that side back
             * to NOT_SELECTED.
             */
            public void modify(Object element, String property, Object value) {
                Assert.isTrue(element instanceof TableItem);
                Assert.isTrue(value instanceof Integer);
                if (((Integer)value).intValue() < 0) {
                    return;
                }

                LinkedProperties lp = (LinkedProperties) ((TableItem)element).getData();
                if (OWN_PROPERTY.equals(property)) {
                    lp.ownPropertyID = (Integer)value;
                }
                if (FOREIGN_PROPERTY.equals(property)) {
                    lp.foreignPropertyID = (Integer)value;
                }
                // refresh re-reads every label, so the edited row shows its new attribute names.
                viewer.refresh(true);
            }
      }

    private TableViewer viewer;
    private ComboBoxCellEditor foreignCellEditor;
    private String[] foreignAttributesNames;
    private ArrayList foreignAttrList;
    private ComboBoxCellEditor ownCellEditor;
    private String[] ownAttributesNames;
    private ArrayList ownAttrList;
    private static final String FOREIGN_PROPERTY = "foreign";
    private static final String NOT_SELECTED_MSG = "Not selected";
    private static final String OWN_PROPERTY = "own";
    private static final String ID_PROPERTY = "id";
    /**
     * Also the index of the "Not selected" entry at position 0 of both name arrays.
     */
    public static final Integer NOT_SELECTED = new Integer(0);





    private int widthInChars = 55;
    private int heightInChars = 15;
    private LinkedObjectDescriptor linkedObjectDescriptor;
    private IObjectType ownObjectType;
    private IObjectType foreignObjectType;
    /**
     * Null until the content provider first runs. okPressed reads it afterwards.
     */
    private LinkedProperties [] linkedProperties;


    public LinkPropertiesDialog(Shell parentShell) {
        super(parentShell);
    }

    protected Control createDialogArea(Composite parent) {
        // Must run before setInput, because the content and label providers look names up in these
        // arrays and setting the input already fetches elements. ownObjectType and
        // foreignObjectType must be set by then.
        initNames();
        Group group = DialogUtils.createGroup(parent, 1, "");
        GridData gd = new GridData(GridData.FILL_BOTH);

        gd.heightHint = convertHeightInCharsToPixels(heightInChars);
        gd.widthHint = convertWidthInCharsToPixels(widthInChars);
        group.setLayoutData(gd);
        group.setFont(parent.getFont());
        viewer = new TableViewer(group,
                SWT.BORDER | SWT.FULL_SELECTION);
        viewer.setCellModifier(new CellModifier());


        viewer.setLabelProvider(new LinkPropsLabelProvider());
        viewer.setContentProvider(new LinkPropsContentProvider());
        viewer.setInput(this);
        final Table table = viewer.getTable();
        // On each paint, sizes the table to fill its parent minus its offset on both sides, gives
        // column 0 four characters' width and splits the rest between the two attribute columns.
        // For example, parent width 400, table x 5 and 28 pixels for four characters give a table
        // 390 wide and columns of 28, 181 and 181.
        table.addPaintListener(new PaintListener(){
            public void paintControl(PaintEvent e) {
                final int firstShift = 4;
                Table table = viewer.getTable();
                Rectangle pageBounds = table.getParent()
                    .getBounds();
                Rectangle tableBounds = table.getBounds();
                Point newTableSize = new Point(pageBounds.width
                                               - tableBounds.x * 2,
                                               pageBounds.height
                                               - tableBounds.y * 2);
                table.setSize(newTableSize);
                TableColumn column = table.getColumn(0);
                int firstWidth = convertWidthInCharsToPixels(firstShift);
                int restsWidth = (newTableSize.x - firstWidth)/2;
                column.setWidth(firstWidth);
                column = table.getColumn(1);
                column.setWidth(restsWidth);
                column = table.getColumn(2);
                column.setWidth(restsWidth);
            }
      });
      // Columns must be created in the same order as the three column properties and cell editors
      // below: id, own, foreign.
      new TableColumn(table, SWT.LEFT);
      table.setHeaderVisible(true);
      TableColumn ownProperty = new TableColumn(table, SWT.LEFT);
      ownProperty.setResizable(true);
      ownProperty.setText(ownObjectType.getObjectTypeName()+ "'s property");
      TableColumn foreignProperty = new TableColumn(table, SWT.LEFT);
      foreignProperty.setResizable(true);
      foreignProperty.setText(foreignObjectType.getObjectTypeName()+ "'s property");
      // The property names let CellModifier tell which column is being edited. The id column has
      // no editor, so row numbers cannot change.
      viewer.setColumnProperties(new String[]{ID_PROPERTY, OWN_PROPERTY, FOREIGN_PROPERTY});
      createCellEditors();
      viewer.setCellEditors(new CellEditor[] {null, ownCellEditor , foreignCellEditor });

      viewer.refresh(true);
      return group;
    }

    private void initNames() {
        // Position 0 of each names array holds the "Not selected" text, so attribute k from
        // getAttributes sits at index k + 1 in the array and in the combo list.
        ownAttrList = new ArrayList(ownObjectType.getAttributes());
        ownAttributesNames = new String[ownAttrList.size() + 1];
        ownAttributesNames[0] = NOT_SELECTED_MSG;
        for (int i = 1; i < ownAttributesNames.length; i++) {
            IObjectTypeAttribute element = (IObjectTypeAttribute) ownAttrList.get(i-1);
            ownAttributesNames[i] = element.getAttributeName();
        }
        foreignAttrList = new ArrayList (foreignObjectType.getAttributes());
        foreignAttributesNames = new String[foreignAttrList.size() + 1];
        foreignAttributesNames[0] = NOT_SELECTED_MSG;
        for (int i = 1; i < foreignAttributesNames.length; i++) {
            IObjectTypeAttribute element = (IObjectTypeAttribute) foreignAttrList.get(i-1);
            foreignAttributesNames[i] = element.getAttributeName();
        }
    }

    private void createCellEditors() {
         // The combo items are the names arrays themselves, so a combo index is directly an index
         // into them.
         ownCellEditor = new ComboBoxCellEditor(viewer.getTable(), ownAttributesNames);
         foreignCellEditor = new ComboBoxCellEditor(viewer.getTable(), foreignAttributesNames);
    }

    public IObjectType getForeignObjectType() {
        return foreignObjectType;
    }

    public IObjectType getOwnObjectType() {
        return ownObjectType;
    }

    public void setForeignObjectType(IObjectType type) {
        foreignObjectType = type;
    }

    public void setOwnObjectType(IObjectType type) {
        ownObjectType = type;
    }

    public LinkedObjectDescriptor getLinkedObjectDescriptor() {
        return linkedObjectDescriptor;
    }

    public void setLinkedObjectDescriptor(LinkedObjectDescriptor descriptor) {
        linkedObjectDescriptor = descriptor;
    }
    /**
     * super.okPressed closes the dialog first, but the row array and name arrays stay in fields
     * and are read afterwards. Rows with both sides chosen become name pairs, and if two rows pick
     * the same own attribute, the later row's foreign attribute replaces the earlier one. The
     * descriptor gets a new map, so rows left unselected drop their former entries.
     */
    protected void okPressed() {
        super.okPressed();
        Map mapping2MappedProps = new HashMap();

        for (int i =0; i< linkedProperties.length; i++){
            if ((!linkedProperties[i].ownPropertyID.equals(NOT_SELECTED))&&
                    (!linkedProperties[i].foreignPropertyID.equals(NOT_SELECTED))){
                mapping2MappedProps.put(ownAttributesNames[linkedProperties[i].ownPropertyID.intValue()],
                        foreignAttributesNames[linkedProperties[i].foreignPropertyID.intValue()]);
            }

        }
        linkedObjectDescriptor.setMapping2MappedProps(mapping2MappedProps);
    }
}
