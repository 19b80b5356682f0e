package com.obvino.dao2.entities;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.internals.PropertyDefaultValueMapper;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.Port;
import com.obvino.editor.model.RichTextLabel;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Type of map items in a context: its java class, palette settings, possible children and the
 * default value, regexp and required flag of each of its properties. Defaults are kept in their
 * stored string form and turned into a fresh value on every read, so items never share a default
 * object. As a property source its properties are these defaults.
 */
public class ObjectType implements IPropertySource {
	private String id;
	private String name;
	private String parent;
	private String javaClass;
	private String icon;
	private boolean paletteEntry;
	/**
	 * Types are searchable unless this is switched off; palette entry starts false.
	 */
	private boolean searcheable = true;
	private String description;
	//alias -> type name
	private Map possibleChildren;
	//property name -> PropertyDefault
	private Map defaults = new HashMap();
	//property name -> set of nomenclature names
	private Map attributesMapping = new HashMap();
	//link type name -> copying mode -> set of property names
	private Map autoCopyMapping = new HashMap();
	/**
	 * Left out of Java serialization, so a deserialized type has no context until setContext is
	 * called.
	 */
	private transient Context context;

	//icon path -> image
	private static Map images = new HashMap();

	public ObjectType(String name, String parent, String javaClass, String icon, boolean paletteEntry, Map possibleChildren) {
		this(null, name, parent, javaClass, icon, paletteEntry, possibleChildren);
	}

	public ObjectType(String id, String name, String parent, String javaClass, String icon, boolean paletteEntry, Map possibleChildren) {
		this.id = id;
		this.name = name;
		this.parent = parent;
		this.javaClass = javaClass;
		this.icon = icon;
		this.paletteEntry = paletteEntry;
		this.possibleChildren = possibleChildren;
	}

	/**
	 * Copy with its own maps and defaults, still pointing at the same context.
	 */
	public ObjectType(ObjectType type) {
		// Because possibleChildren is copied, adding or removing a child on the copy leaves the
		// source type unchanged.
		this(type.id, type.name, type.parent, type.javaClass, type.icon, type.paletteEntry, new HashMap(type.possibleChildren));
		searcheable = type.searcheable;
		description = type.description;
		// Each default is copied, so editing a default of the copy leaves the source's defaults
		// unchanged.
		Iterator it = type.defaults.values().iterator();
		while (it.hasNext()) {
			setPropertyDefault(new PropertyDefault((PropertyDefault) it.next()));
		}
		// Only the outer maps are new. The nomenclature sets and copying-mode maps inside them are
		// shared with the source type.
		attributesMapping = new HashMap(type.attributesMapping);
		autoCopyMapping = new HashMap(type.autoCopyMapping);
		context = type.context;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * A renamed type of a context marks the context changed, so saving it writes the new name.
	 */
	public void setName(String name) {
		this.name = name;
		if (context != null)
			context.setDirty(true);
	}

	/**
	 * Name without its namespace.
	 */
	public String getLabel() {
		return NamespaceHelper.removeNamespace(name);
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getJavaClass() {
		return javaClass;
	}

	public void setJavaClass(String javaClass) {
		this.javaClass = javaClass;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isPaletteEntry() {
		return paletteEntry;
	}

	public void setPaletteEntry(boolean paletteEntry) {
		this.paletteEntry = paletteEntry;
	}

	public boolean isSearcheable() {
		return searcheable;
	}

	public void setSearcheable(boolean searcheable) {
		this.searcheable = searcheable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Image of a type icon, made once per icon path; null for no icon.
	 */
	public static Image getImage(String icon) {
		if (icon == null)
			return null;
		Image image = (Image) images.get(icon);
		if (image == null) {
			// The icon path is resolved relative to AbstractMapItem's package. Per JFace, an
			// unreadable file gives the missing-image picture, which is cached like any other
			// image.
			image = ImageDescriptor.createFromFile(AbstractMapItem.class, icon).createImage();
			images.put(icon, image);
		}
		return image;
	}

	public boolean isContainer() {
		return isKindOf(IContainer.class);
	}

	public boolean isLabel() {
		return isKindOf(RichTextLabel.class);
	}

	public boolean isLink() {
		return isKindOf(Link.class);
	}

	public boolean isPort() {
		return isKindOf(Port.class);
	}

	private boolean isKindOf(Class kind) {
		try {
			// The class is loaded through this class's loader. A class that loader cannot find
			// makes every isX test false.
			return kind.isAssignableFrom(Class.forName(javaClass));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public Map getPossibleChildren() {
		return possibleChildren;
	}

	public void setPossibleChildren(Map possibleChildren) {
		this.possibleChildren = possibleChildren;
	}

	/**
	 * The type name is its own alias.
	 */
	public void addPossibleChild(String typeName) {
		addPossibleChild(typeName, typeName);
	}

	public void addPossibleChild(String alias, String typeName) {
		// Aliases are keys, so a second child under the same alias replaces the first.
		possibleChildren.put(alias, typeName);
	}

	public void removePossibleChildren(String alias) {
		possibleChildren.remove(alias);
	}

	/**
	 * Names of the context's types whose parent is this type.
	 */
	public Set getChildren() {
		Set rc = new HashSet();
		// Needs a context; a type without one throws here.
		Iterator types = context.getTypes().values().iterator();
		while (types.hasNext()) {
			ObjectType type = (ObjectType) types.next();
			// Types with a null parent never match.
			if (name.equals(type.getParent())) {
				rc.add(type.getName());
			}
		}
		return rc;
	}

	/**
	 * Types of the context that list this type as a possible child.
	 */
	public Set<ObjectType> findPossibleParents() {
		Set<ObjectType> rc = new HashSet<ObjectType>();
		Iterator types = context.getTypes().values().iterator();
		while (types.hasNext()) {
			ObjectType type = (ObjectType) types.next();
			// Matching is by type name, so a child listed under any alias counts, and a type
			// listing itself is its own possible parent.
			if (type.getPossibleChildren().containsValue(name)) {
				rc.add(type);
			}
		}
		return rc;
	}

	public List getPropertyNames() {
		// This is a copy, so changing the list adds or removes no properties.
		return new ArrayList(defaults.keySet());
	}

	public boolean containsProperty(String propertyName) {
		return defaults.containsKey(propertyName);
	}

	/**
	 * Adds a property without default value.
	 */
	public void addAttribute(String propertyName) {
		if (!defaults.containsKey(propertyName)) {
			// A property that is already present keeps its default, regexp and required flag.
			setPropertyDefault(new PropertyDefault(propertyName, name, getContextName(), null, null, false));
		}
	}

	public void removeProperty(String propertyName) {
		defaults.remove(propertyName);
	}

	public PropertyDefault removePropertyDefault(String propertyName) {
		return (PropertyDefault) defaults.remove(propertyName);
	}

	public void setPropertyDefault(PropertyDefault propertyDefault) {
		// The default is keyed by its own property name and replaces any earlier default for that
		// property.
		defaults.put(propertyDefault.getProperty(), propertyDefault);
	}

	/**
	 * Stores the value in its string form; the property must exist in the context's data source.
	 * The context is marked changed, so saving it writes the value.
	 */
	public void setDefaultValue(String propertyName, Object value) throws DAOException {
		// The check comes before any change, so a failure leaves the type as it was.
		if (ContextFactory.getProperty(context.getDsName(), propertyName) == null)
			throw new DAOException("Property " + propertyName + " doesn't exist");
		String stringValue = new PropertyDefaultValueMapper().toString(value);
		PropertyDefault propertyDefault = (PropertyDefault) defaults.get(propertyName);
		if (propertyDefault == null) {
			// A new default has no regexp and is not required.
			setPropertyDefault(new PropertyDefault(propertyName, name, getContextName(), stringValue, null, false));
		} else {
			propertyDefault.setDefaultValue(stringValue);
		}
		context.setDirty(true);
	}

	/**
	 * A new value object made from the stored string, by the property's domain.
	 */
	public Object getDefaultValue(String propertyName) {
		PropertyDefault propertyDefault = (PropertyDefault) defaults.get(propertyName);
		if (propertyDefault == null)
			return null;
		try {
			Property property = ContextFactory.getProperty(context.getDsName(), propertyName);
			return new PropertyDefaultValueMapper().fromString(propertyDefault.getDefaultValue(),
					property.getDomain(), context.getDsName(), getNomenclature(propertyName));
		} catch (DAOException e) {
			// The exception is made unchecked because IPropertySource.getPropertyValue cannot
			// throw DAOException.
			throw new RuntimeException(e);
		}
	}

	public String getRegexp(String propertyName) {
		PropertyDefault propertyDefault = (PropertyDefault) defaults.get(propertyName);
		return propertyDefault == null ? null : propertyDefault.getRegexp();
	}

	/**
	 * Only for properties the type already has; any other name throws.
	 */
	public void setRegexp(String propertyName, String regexp) {
		((PropertyDefault) defaults.get(propertyName)).setRegexp(regexp);
	}

	/**
	 * Null when the property has no regexp.
	 */
	public Pattern getCompiledRegexp(String propertyName) {
		String regexp = getRegexp(propertyName);
		// An empty regexp counts as none.
		if (regexp == null || "".equals(regexp))
			return null;
		// The regexp is compiled on every call, and an invalid stored regexp throws
		// PatternSyntaxException here.
		return Pattern.compile(regexp);
	}

	public boolean isRequired(String propertyName) {
		PropertyDefault propertyDefault = (PropertyDefault) defaults.get(propertyName);
		return propertyDefault != null && propertyDefault.isRequired();
	}

	/**
	 * Only for properties the type already has; any other name throws.
	 */
	public void setRequired(String propertyName, boolean required) {
		((PropertyDefault) defaults.get(propertyName)).setRequired(required);
	}

	public Map getAttributesMapping() {
		return attributesMapping;
	}

	public void setAttributesMapping(Map attributesMapping) {
		this.attributesMapping = attributesMapping;
	}

	/**
	 * First nomenclature mapped to the property, or null.
	 */
	public String getNomenclature(String propertyName) {
		Set mapping = (Set) attributesMapping.get(propertyName);
		if (mapping == null || mapping.isEmpty())
			return null;
		// With several nomenclatures, the one returned depends on the set's iteration order.
		return (String) mapping.iterator().next();
	}

	public Map getAutoCopyMapping() {
		return autoCopyMapping;
	}

	public void setAutoCopyMapping(Map autoCopyMapping) {
		this.autoCopyMapping = autoCopyMapping;
	}

	private String getContextName() {
		return context == null ? null : context.getName();
	}

	/**
	 * Descriptor for a property by its domain, or null for hidden properties, domains without a
	 * descriptor and, unless typeProperties is set, type properties. A CHOICE takes its labels from
	 * the PropertyDescriptors array named by the property's labels class; a simple collection
	 * takes the property's nomenclature.
	 */
	public static IPropertyDescriptor getDescriptor(String propertyName, String dsName, boolean typeProperties, Map attributesMapping) {
		try {
			Property property = ContextFactory.getProperty(dsName, propertyName);
			if (property == null || property.isHidden() || (property.isTypeProperty() && !typeProperties))
				return null;
			String className = Property.getDescriptorClass(property.getDomain());
			if (className == null)
				return null;
			Class descriptorClass = Class.forName(className);
			if (Property.CHOICE.equals(property.getDomain())) {
				// The labels come from a public static field of PropertyDescriptors, read with
				// get(null). A missing field ends in the RuntimeException below.
				Object labels = PropertyDescriptors.class.getField(property.getLabelsClass()).get(null);
				return (IPropertyDescriptor) descriptorClass.getConstructor(new Class[] {Object.class, String.class, String[].class})
						.newInstance(new Object[] {propertyName, property.getLabel(), labels});
			}
			if (Property.SIMPLE_COLLECTION.equals(property.getDomain())) {
				Set mapping = (Set) attributesMapping.get(propertyName);
				// This picks the nomenclature in the same way as getNomenclature, but from the map
				// passed in.
				String nomenclature = (mapping == null || mapping.isEmpty()) ? null : (String) mapping.iterator().next();
				return (IPropertyDescriptor) descriptorClass.getConstructor(new Class[] {Object.class, String.class, String.class})
						.newInstance(new Object[] {propertyName, property.getLabel(), nomenclature});
			}
			return (IPropertyDescriptor) descriptorClass.getConstructor(new Class[] {Object.class, String.class})
					.newInstance(new Object[] {propertyName, property.getLabel()});
		} catch (DAOException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException("Cannot create descriptor of " + propertyName, e);
		}
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		List rc = new ArrayList();
		Iterator names = defaults.keySet().iterator();
		while (names.hasNext()) {
			// Type properties are included because this source edits the type itself.
			IPropertyDescriptor descriptor = getDescriptor((String) names.next(), context.getDsName(), true, attributesMapping);
			if (descriptor != null)
				rc.add(descriptor);
		}
		return (IPropertyDescriptor[]) rc.toArray(new IPropertyDescriptor[0]);
	}

	public Object getEditableValue() {
		return this;
	}

	public Object getPropertyValue(Object id) {
		return getDefaultValue((String) id);
	}

	public boolean isPropertySet(Object id) {
		// Any property the type has counts as set, with or without a default value.
		return containsProperty((String) id);
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		try {
			// The value goes through setDefaultValue, so the context is marked changed. The
			// exception is made unchecked because IPropertySource cannot throw it.
			setDefaultValue((String) id, value);
		} catch (DAOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Types are equal when their definitions match, whatever their ids and contexts.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ObjectType)) return false;
		ObjectType type = (ObjectType) o;
		// Description, attributesMapping and autoCopyMapping are not compared either. Defaults are
		// compared by PropertyDefault.equals, which ignores the type and context names.
		return name.equals(type.name) && Objects.equals(parent, type.parent) && Objects.equals(javaClass, type.javaClass)
				&& Objects.equals(icon, type.icon) && paletteEntry == type.paletteEntry && searcheable == type.searcheable
				&& possibleChildren.equals(type.possibleChildren) && defaults.equals(type.defaults);
	}

	public int hashCode() {
		// Only the name is hashed, which equal types always share; name must not be null.
		return name.hashCode();
	}
}
