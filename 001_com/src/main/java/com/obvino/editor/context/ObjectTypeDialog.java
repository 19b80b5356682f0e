/*
 * Builds the dialog that creates a new object type or edits an existing one inside a context
 * editor. The dialog works on one ObjectType: either one built from an optional parent type, or
 * the one passed in for editing. createDialogArea fills the tabs from that type: General, then
 * Children (omitted for labels), Auto-Copying (ports only) and Description. Auto-copy choices are
 * kept per link type in autoCopyMappings until OK is pressed. okPressed copies the type, applies
 * every widget value to the copy and runs an add or edit command through the editor, so the
 * working type itself is not modified by the dialog.
 */
package com.obvino.editor.context;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.Property;
import com.obvino.editor.context.commands.TypeAddCommand;
import com.obvino.editor.context.commands.TypeEditCommand;
import com.obvino.editor.model.LayerModel;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.propertydescriptors.StandardObjectsDescriptors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class ObjectTypeDialog extends Dialog
{
  /**
   * Supplies the parent shell and executes the add or edit command built in okPressed.
   */
  private ContextEditor contextEditor;
  private TabFolder tabFolder;
  private TabItem generalTabItem;  
  private TabItem childrenTabItem;
  private TabItem autoCopyTabItem;
  private TreeViewer typeViewer;
  /**
   * Combo of port types, created only for container types; null otherwise, which okPressed uses to
   * skip the port step.
   */
  private Combo portChild;  
  
  private Text textName;
  private Text textParent;
  private Text textContext;
  private Combo classCombo;
  private Text iconText;
  private Label searcheableLabel;  
  private Button searcheableButton;
  private Button palletteentryButton;
  
  //Dialog mode: 0 - create, 1 - edit
  private int mode = 0;
  /**
   * Shown read-only on the General tab; taken from the parent context element or from the edited
   * type's context.
   */
  private String parentContextName;
  
  /**
   * Working type whose values seed every widget; okPressed copies it rather than changing it.
   */
  private ObjectType objectType;
  private Combo autoCopyLink;
  private TableViewer propertiesViewer;
  /**
   * Keyed by link type name; each value maps an Integer mode (1 or 2) to the Set of property names
   * using that mode, the same shape getAutoCopyMapping returns.
   */
  private Map autoCopyMappings;
  private Text description;
  
  private static final String MODE_NONE = "None";
  private static final String MODE_AUTO = "Auto";
  private static final String MODE_FORCE = "Force";
  
  /**
   * Indexed by the Integer mode: 0 shows as blank in the table, 1 as Auto and 2 as Force.
   */
  private static final String[] autoCopyModes = new String[] {MODE_NONE, MODE_AUTO, MODE_FORCE};
  
  /**
   * Column property names; the cell modifier compares against MODE_COLUMN to decide whether an
   * edit is a mode change.
   */
  private static final String NAME_COLUMN = "name";
  private static final String MODE_COLUMN = "mode";

  /**
   * Constructor for ObjectTypeDialog.
   */
  public ObjectTypeDialog(
		  ContextEditor contextEditor, 
		  ContextElement parentContext,
		  ObjectType parentObjectType) 
  {
    super(contextEditor.getSite().getShell());
    this.contextEditor = contextEditor;
    
    //Creation mode
    if(mode==0)
    {
      // Empty property map handed to the new type.
      Map props = new HashMap();
      
      if(parentObjectType!=null)
      {
        // New types start with the placeholder name "Name", the parent's name as parent, and the
        // MapDiagram class, which later parent settings may replace.
        objectType = new ObjectType("Name",parentObjectType.getName(),MapDiagram.class.getName(),
            null,false,props);
        objectType.setSearcheable(parentObjectType.isSearcheable());
        objectType.setJavaClass(parentObjectType.getJavaClass());
        objectType.setPaletteEntry(parentObjectType.isPaletteEntry());
        objectType.setIcon(parentObjectType.getIcon());
        
        //Copy the parent's possible children
        Map pChildren = parentObjectType.getPossibleChildren();
        // Copies each parent possible-child entry, key and value, so the new type starts with the
        // same allowed children.
        Set keys = pChildren.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) 
        {
          String key = (String) iter.next();
          objectType.addPossibleChild(key,(String)pChildren.get(key));
        }
      }
      else
      {
        objectType = new ObjectType("Name",null,MapDiagram.class.getName(),
            null,false,props);
      }
      
      // parentContext must be non-null here and on the next use, because both its context and its
      // name are read.
      objectType.setContext(parentContext.getContext());
    }
    
    // Reached whatever the mode, so the Parent Context field is always filled.
    parentContextName = parentContext.getName();
    autoCopyMappings = new HashMap();
  }
  
  
  /**
   * Constructor for ObjectTypeDialog.
   */
  public ObjectTypeDialog(
		  ContextEditor contextEditor, 
      int mode,
		  ObjectType objectType) {
    super(contextEditor.getSite().getShell());
    this.contextEditor = contextEditor;
    this.mode = mode;
    this.objectType = objectType;
    // The edited type must already have a context, whose name fills the read-only Parent Context
    // field.
    parentContextName = objectType.getContext().getName();
    autoCopyMappings = new HashMap();
  }

  /**
   * @see org.eclipse.jface.window.Window#configureShell(Shell)
   */
  protected void configureShell(Shell newShell) 
  {
		super.configureShell(newShell);
		// Only modes 0 and 1 set a title; any other mode value leaves the shell untitled.
		if(mode==0)
  		newShell.setText("New type");
		else if(mode==1)
  		newShell.setText("Edit : "+objectType.getName());
	}
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite top = WidgetHelper.createComposite(parent, 1);
    
    // Tabs appear in the order their TabItems are created below.
    tabFolder = new TabFolder(top,SWT.NONE);
    
    createGeneralComposite();
    
    // Containers get the full type tree, labels get no Children tab, and every other type gets a
    // tree filtered to label types.
    if(objectType.isContainer())
      createChildrenComposite(false);
    else if(objectType.isLabel())
      ;
    else
      createChildrenComposite(true);
    
    // Only port types get auto-copy settings.
    if(objectType.isPort())
      createAutoCopyTab();
    
    createDescriptionTab();
    
    return top;
  }
  
  private void createGeneralComposite()
  {
    // The composite is created before its TabItem and then attached with setControl.
    Composite composite = WidgetHelper.createComposite(tabFolder, 3);
    
    generalTabItem = new TabItem(tabFolder,SWT.NONE);
    generalTabItem.setText("General");
    generalTabItem.setControl(composite);
    
    WidgetHelper.createLabel(composite,"Name");
    textName = WidgetHelper.createTextField(composite);
    textName.setText(objectType.getName());
    
    WidgetHelper.createLabel(composite,"Parent Type");
    textParent = WidgetHelper.createTextField(composite);
    textParent.setEnabled(false);
    textParent.setText(objectType.getParent()==null?"":objectType.getParent());
    
    WidgetHelper.createLabel(composite,"Parent Context");
    textContext = WidgetHelper.createTextField(composite);
    textContext.setEnabled(false);
    textContext.setText(parentContextName);
    
    WidgetHelper.createLabel(composite,"Java class");
    classCombo = WidgetHelper.createCombo(composite);
    
    WidgetHelper.createLabel(composite,"icon");
    iconText = WidgetHelper.createTextField(composite);
    
    WidgetHelper.createLabel(composite,"Palette Entry");
    palletteentryButton = WidgetHelper.createCheckButton(composite,"");
    // Each checkbox is initialised from the working type; Searcheable may be hidden and cleared
    // later by checkSearcheableVisibility.
    palletteentryButton.setSelection(objectType.isPaletteEntry());
    searcheableLabel = WidgetHelper.createLabel(composite,"Searcheable");
    searcheableButton = WidgetHelper.createCheckButton(composite,"");
    searcheableButton.setSelection(objectType.isSearcheable());
    
    // Fills the combo and selects the first entry, so there is a selection even when the type has
    // no Java class.
    initJavaClassesCombo();
    
    iconText.setText(objectType.getIcon()==null?"":objectType.getIcon());
    String javaClass = objectType.getJavaClass();
    if(javaClass!=null)
    {
      // Maps the stored class name back to its display name and selects that entry.
      String className = StandardObjectsDescriptors.getNameByClassName(javaClass);
      int index = classCombo.indexOf(className);
      classCombo.select(index);
      classCombo.setToolTipText(javaClass);
    }
    
    classCombo.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        String name = classCombo.getText();
        String jClass = StandardObjectsDescriptors.getClassByName(name).getName();
        classCombo.setToolTipText(jClass);
        checkSearcheableVisibility();
      }
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
    
    // Must run after initJavaClassesCombo, because it reads the combo's current text.
    checkSearcheableVisibility();
  }
  
  private void createChildrenComposite(boolean onlyLabels)
  {
    Composite childrenComp = WidgetHelper.createComposite(tabFolder, 1);
    
    childrenTabItem = new TabItem(tabFolder,SWT.NONE);
    childrenTabItem.setText("Children");
    childrenTabItem.setControl(childrenComp);
    
    // SWT.CHECK adds a checkbox to each tree item; checked items become the type's possible
    // children in okPressed.
    typeViewer = new TreeViewer(childrenComp,SWT.CHECK|SWT.H_SCROLL|
            SWT.V_SCROLL |SWT.BORDER);
    
    typeViewer.setContentProvider(new ObjectTypeContentProvider());
    typeViewer.setLabelProvider(new ContextEditorLabelProvider());
    
    // The tree is built from every type in the working type's context.
    typeViewer.setInput(objectType.getContext());
    
    if(onlyLabels)
    {
      // The cast assumes every element in the tree is an ObjectType.
      typeViewer.addFilter(new ViewerFilter(){
        public boolean select(
            Viewer viewer, Object parentElement, Object element)
          {
          return ((ObjectType)element).isLabel();
        }});
    }
    
    // Expanding everything makes the viewer create all nested TreeItems, so setCheckedItems can
    // reach them; collapsing afterwards restores a compact view.
    typeViewer.expandAll();
    typeViewer.collapseAll();
    
    setCheckedItems(typeViewer.getTree().getItems());
    
    if(objectType.isContainer())
    {
      WidgetHelper.createLabel(childrenComp, "Port to create");    
      portChild = WidgetHelper.createCombo(childrenComp);
      // The current port child is stored under the key "port" in the possible-children map.
      String portType = (String)objectType.getPossibleChildren().get("port");
      for (Iterator iter = objectType.getContext().
          getTypes().values().iterator(); iter.hasNext();) 
      {
        ObjectType tmp = (ObjectType)iter.next();
        
        if(!tmp.isPort())
          continue;
        
        // Each entry's label is also the key for its ObjectType, which okPressed reads back with
        // getData(getText()).
        portChild.add(tmp.getLabel());
        portChild.setData(tmp.getLabel(),tmp);
        // Selects the entry just added when it names the current port type, so an existing choice
        // is shown as selected.
        if(tmp.getName().equals(portType))
          portChild.select(portChild.getItemCount()-1);
      }
    }
    else
      portChild = null;
    
    // Lets the tree fill the Children tab.
    typeViewer.getTree().setLayoutData(
        new GridData(GridData.FILL_BOTH));
  }
  
  private void createAutoCopyTab()
  {
    Composite childrenComp = WidgetHelper.createComposite(tabFolder, 2);
    childrenComp.setLayout(new GridLayout(1,false));
    
    autoCopyTabItem = new TabItem(tabFolder,SWT.NONE);
    autoCopyTabItem.setText("Auto-Copying Settings");
    autoCopyTabItem.setControl(childrenComp);
    
    WidgetHelper.createLabel(childrenComp,"Link");
    autoCopyLink = WidgetHelper.createCombo(childrenComp);
    // On link selection, the table is rebuilt to show each property's auto-copy mode for that link
    // type.
    autoCopyLink.addSelectionListener(new SelectionListener(){
      public void widgetSelected(SelectionEvent e)
      {
        Combo tmp = (Combo)e.widget;
        // Each combo entry's label is the key for a copied ObjectType; with no link types the text
        // matches nothing and the handler returns.
        ObjectType selectedLink = (ObjectType)tmp.getData(tmp.getText());
        if(selectedLink == null)
          return;
        String linkType = selectedLink.getName();
        
        // Looks in unsaved edits from this dialog first, then in the type's stored mapping, then
        // falls back to an empty map in which every property has mode 0.
        Map autoCopyProps = (Map)autoCopyMappings.get(linkType);
        if(autoCopyProps == null)
          autoCopyProps = (Map)objectType.getAutoCopyMapping().get(linkType);
        if(autoCopyProps == null)
          autoCopyProps = new HashMap();
        
        Table properties = propertiesViewer.getTable();
        properties.removeAll();

        for (Iterator i = objectType.getPropertyNames().iterator(); i.hasNext();) 
        {
          String propertyName = (String)i.next();
          Property property = null;
          try 
          {
            // Loads the property from the context's data source only to get its display label; a
            // DAOException is turned into a RuntimeException.
            property = ContextFactory.getProperty(
                objectType.getContext().getDsName(),propertyName);
          } 
          catch (DAOException e1) 
          {
            e1.printStackTrace();
            throw new RuntimeException(e1);
          }
          
          // Get mode
          Iterator modes = autoCopyProps.keySet().iterator();
          // Uses the first mode set that contains the property, else 0; for example, with
          // {1:{width}, 2:{color}}, color gets 2 and height gets 0.
          Integer mode = new Integer(0);
          while(modes.hasNext())
          {
            Integer tmpMode = (Integer)modes.next();
            Set modeProps = (Set)autoCopyProps.get(tmpMode);
            if(modeProps.contains(propertyName))
            {
              mode = tmpMode;
              break;
            }
          }
          
          // Add item
          TableItem item = new TableItem(properties,SWT.NONE);
          item.setText(0,property.getLabel());
          item.setText(1,mode.intValue()==0?"":autoCopyModes[mode.intValue()]);
          // The row's data is the property name, which the cell modifier and getAutoCopyMapping
          // use as the key into the viewer's data.
          item.setData(propertyName);
          
          // The viewer's data holds the current mode for each property name, so mode edits never
          // change the type directly.
          propertiesViewer.setData(propertyName,mode);
        }
      }
      
      public void widgetDefaultSelected(
          SelectionEvent e)
      {}
    });
    
    // Only link types are listed; each entry stores a copy made with the ObjectType copy
    // constructor.
    for (Iterator iter = objectType.getContext().
        getTypes().values().iterator(); iter.hasNext();) 
    {
      ObjectType tmp = (ObjectType)iter.next();
      if(tmp.isLink())
      {
        autoCopyLink.add(tmp.getLabel());
        autoCopyLink.setData(tmp.getLabel(), new ObjectType(tmp));
      }
    }
    // Selecting an entry in code does not fire the listener, so the table is filled by the
    // explicit event at the end of this method.
    autoCopyLink.select(0);
    
    // Created after the listener that uses it, but before that listener first runs.
    propertiesViewer = new TableViewer(childrenComp,
        SWT.SINGLE|SWT.FULL_SELECTION|SWT.BORDER); 
    
    Table properties = propertiesViewer.getTable();
    properties.setHeaderVisible(true);
    properties.setLinesVisible(true);
    properties.setLayoutData(new GridData(GridData.FILL_BOTH));
    
    TableColumn propertyName = new TableColumn(properties,SWT.LEFT);
    propertyName.setText("Property");
    propertyName.setWidth(160);    
        
    TableColumn autoCopyMode = new TableColumn(properties,SWT.LEFT);
    autoCopyMode.setText("Mode");
    autoCopyMode.setWidth(50);
    
    // Only the Mode column gets an editor; its Integer value is the index into autoCopyModes.
    propertiesViewer.setCellEditors(new CellEditor[] {
      null,
      new ComboBoxCellEditor(properties,ObjectTypeDialog.autoCopyModes)});    
    propertiesViewer.setColumnProperties(new String[]{NAME_COLUMN, MODE_COLUMN});
    propertiesViewer.setCellModifier(new ICellModifier(){
      
      public boolean canModify(Object element, String property)
      {
        // Accepts edits on every column; the Property column has no editor, so in practice only
        // Mode can be edited.
        return true;
      }

      public Object getValue(Object element, String property)
      {
        if(MODE_COLUMN.equals(property))
        {
          // Returns the stored Integer mode for the row's property name, which is the index the
          // combo editor shows.
          return propertiesViewer.getData(element.toString());
        }
        return "";
      }

      public void modify(Object element, String property, Object value)
      {
        if(MODE_COLUMN.equals(property))
        {
          // A negative index means the combo value matched no mode, so the edit is ignored.
          int mode = ((Integer)value).intValue();
          if(mode < 0)
            return;
          propertiesViewer.setData(
              ((TableItem)element).getData().toString(),
              value);
          
          // Updates the selected row's Mode text, since the table is filled by hand and not
          // refreshed from a model.
          Table properties = propertiesViewer.getTable();
          int itemIndex = properties.getSelectionIndex();
          TableItem item = properties.getItem(itemIndex);
          item.setText(1,mode==0?"":autoCopyModes[mode]);
        }
        // Rebuilds the whole mapping for the current link type from the table and stores it as a
        // pending edit; modes for other link types are kept.
        String linkType = ((ObjectType)autoCopyLink.getData(autoCopyLink.getText())).getName();
        autoCopyMappings.put(linkType,getAutoCopyMapping());
      }});
    
    // Fires a selection event by hand so the table shows the first link's properties when the tab
    // opens.
    Event tmp = new Event();
    tmp.widget = autoCopyLink;
    autoCopyLink.notifyListeners(SWT.Selection,tmp);
  }

  private void createDescriptionTab()
  {
    Composite childrenComp = WidgetHelper.createComposite(tabFolder, 4);
    childrenComp.setLayout(new GridLayout(1,false));
    
    TabItem descriptionTabItem = new TabItem(tabFolder,SWT.NONE);
    descriptionTabItem.setText("Description");
    descriptionTabItem.setControl(childrenComp);
  
    description = new Text(childrenComp, SWT.BORDER|SWT.MULTI);
    description.setLayoutData(new GridData(GridData.FILL_BOTH));
    String descriptionText = objectType.getDescription();
    // A null description shows as an empty field.
    description.setText(descriptionText==null?"":descriptionText);
  }
  
  /**
   * Walks the tree recursively and checks a type when its name appears among the values of the
   * working type's possible children.
   */
  private void setCheckedItems(TreeItem[] items)
  {
    for (int i = 0; i < items.length; i++)
    {
      TreeItem item = items[i];
      
      Object element = item.getData();
      if(element instanceof ObjectType)
      {
        ObjectType type = (ObjectType)element;
        
        if(objectType.getPossibleChildren().
            containsValue(type.getName()))
        {
          item.setChecked(true);
        }
        else
        {
          item.setChecked(false);
        }
      }
      
      setCheckedItems(item.getItems());
    }
  }
  
  /**
   * Walks the tree recursively and adds checked types to newType's possible children and removes
   * unchecked ones; the type itself is skipped by name so it never lists itself.
   */
  private void refreshPossibleChildren(ObjectType newType,TreeItem[] items)
  {
    for (int i = 0; i < items.length; i++)
    {
      TreeItem item = items[i];
      Object element = item.getData();
      
      if(element instanceof ObjectType)
      {
        ObjectType type = (ObjectType)element;
        
        String name = type.getName();
        if(!name.equals(newType.getName()))
        {
          if(item.getChecked())
          {
            // Adds the type only when no existing entry already has this name, so no duplicates
            // are created.
            if(!newType.getPossibleChildren().containsValue(name))
              newType.addPossibleChild(name);
          }
          else
            newType.removePossibleChildren(name);
        }
      }
      
      refreshPossibleChildren(newType,item.getItems());
    }
  }
  
  protected void okPressed()
  {
    Command command = null;
    
    Context context = objectType.getContext();
    
    // Works on a copy; the working type is not changed, even when the user cancels after an error.
    ObjectType newType = new ObjectType(objectType);
    
    String name;
    if(mode==0)
    {
      // Newly created types get the namespace prefix
      name = textName.getText();
      // Only new types get the namespace prefix; edited types keep the name exactly as typed.
      name = NamespaceHelper.addNamespace(name);
      newType.setName(name);
      // The command is created before the remaining settings are applied to newType below.
      command = new TypeAddCommand(contextEditor,context,newType);
    }
    else
    {
      name = textName.getText();
      newType.setName(name);
      command = new TypeEditCommand(contextEditor,context,newType);
    }
    
    String className = classCombo.getText();
    String javaClass = StandardObjectsDescriptors.getClassByName(className).getName();
    newType.setJavaClass(javaClass); 
    
    // An empty icon field is stored as null rather than an empty string.
    newType.setIcon(iconText.getText().equals("")?null:iconText.getText());
    // Saves false when the Searcheable row is hidden, because checkSearcheableVisibility clears
    // the box when hiding it.
    newType.setSearcheable(searcheableButton.getSelection());
    newType.setPaletteEntry(palletteentryButton.getSelection());
    
    // Replaces the stored mapping only for link types edited in this dialog; other links keep
    // their existing mappings.
    newType.getAutoCopyMapping().putAll(autoCopyMappings);
    
    newType.setDescription(description.getText());
    
    // typeViewer is null when no Children tab was built, as for label types.
    if(typeViewer!=null)
    {
      refreshPossibleChildren(newType,typeViewer.getTree().getItems());
    }
    
    if(portChild!=null)
    {
      // With no port selected, the "port" entry is removed from the possible children.
      if(portChild.getSelectionIndex()>=0)
      {
        ObjectType tmp = (ObjectType)portChild.getData(portChild.getText());
        newType.addPossibleChild("port", tmp.getName());
      }
      else
        newType.removePossibleChildren("port");
    }
    
    if(mode==0)
    {
      // Checks the namespaced name; if it is taken, an error is shown and the dialog stays open
      // without running the command.
      if(context.getType(name)!=null)
      {
        MessageDialog.openError(this.getShell(),"Error",
            "Type with name '"+name+"' is already exists");
        return;
      }
    }
    
    contextEditor.executeCommand(command);
    
    super.okPressed();
  }
  
  /**
   * Lists the standard object names in the order returned by StandardObjectsDescriptors and
   * selects the first.
   */
  private void initJavaClassesCombo()
  {
    List names = StandardObjectsDescriptors.getObjectNames();
    for (int i = 0; i < names.size(); i++)
    {
      classCombo.add((String)names.get(i));
    }
    classCombo.select(0);
  }
  
  private void checkSearcheableVisibility()
  {
    String className;
    Class javaClass;
    
    className = classCombo.getText();
    javaClass = StandardObjectsDescriptors.getClassByName(className);
    // The Searcheable option is shown for every class except MapDiagram and LayerModel; for those
    // two it is hidden and cleared.
    if(!MapDiagram.class.equals(javaClass)&&
        !LayerModel.class.equals(javaClass))
    {
      searcheableLabel.setVisible(true);
      searcheableButton.setVisible(true);
    }
    else
    {
      searcheableLabel.setVisible(false);
      searcheableButton.setVisible(false);
      searcheableButton.setSelection(false);
    }
  }

  /**
   * Groups non-zero modes from the table by mode; for example, rows a=1, b=0 and c=1 give
   * {1:{a,c}}, and a table with every row at 0 gives an empty map.
   */
  private Map getAutoCopyMapping()
  {
    Map mappings = new HashMap();
    Table properties = propertiesViewer.getTable();
    
    for(int i = 0 ; i < properties.getItemCount() ; i++)
    {
      TableItem item = properties.getItem(i);
      String property = (String)item.getData();
      Integer mode = (Integer)propertiesViewer.getData(property);
      
      if(mode.intValue()==0)
        continue;
      
      // Creates the Set for a mode the first time that mode is seen.
      Set modeProps = (Set)mappings.get(mode);
      if(modeProps == null)
      {
        modeProps = new HashSet();
        mappings.put(mode, modeProps);
      }
      modeProps.add(property);
    }
    
    return mappings;
  }

}
