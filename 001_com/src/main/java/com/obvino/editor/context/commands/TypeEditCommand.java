package com.obvino.editor.context.commands;

import com.obvino.common.NamespaceHelper;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.editor.context.ContextEditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.commands.Command;

/**
 * The edited type is looked up by id, so the old state is found even when the name was changed.
 */
public class TypeEditCommand extends Command {
	private ContextEditor editor;
	private Context context;
	private ObjectType oldState;
    private ObjectType newState;

	public TypeEditCommand(ContextEditor editor, Context context, ObjectType objectType) {
        super("edit " + objectType.getName());
		this.editor = editor;
		this.context = context;
		newState = objectType;
	}
	
	/**
	 * The old type is removed before the new one is set so a renamed type does not leave its old
	 * name entry behind.
	 */
	public void execute() {
		oldState = context.getType(
				context.getNameById(
						newState.getId()));
		// Removal uses the old name while setType stores under the new one; with equal names this
		// is a plain replace.
		context.removeType(oldState.getName());
		context.setType(newState);
		
		//rename
		if (!oldState.getName().equals(newState.getName()))
			handleRename(oldState.getName(), newState.getName());
		
		editor.refresh((ObjectType) null);
	}


	/**
	 * Undo reverses the rename by calling handleRename with the names swapped.
	 */
	public void undo() {
		context.removeType(newState.getName());
		context.setType(oldState);
		
		//rename
        if (!oldState.getName().equals(newState.getName()))
        	handleRename(newState.getName(), oldState.getName());
		
        editor.refresh((ObjectType) null);
	}

    /**
     * Rewrites parent links and possible-children keys of every type in the context from oldName
     * to newName.
     */
    private void handleRename(String oldName, String newName) {
        //modify all object types in context which have old name as parent or possible child
        Iterator types = context.getTypes().values().iterator();
        while (types.hasNext()) {
            ObjectType type = (ObjectType) types.next();
            if (oldName.equals(type.getParent()))
                type.setParent(newName);
            //check if type has oldName as possible child name or possible parent name
            Map possibleChildren = type.getPossibleChildren();
            Map newPossibleChildren = new HashMap();
            Iterator pIt = possibleChildren.keySet().iterator();
            while(pIt.hasNext()) {
                // A key matches on the full name or on the name without namespace, so a different
                // namespace with the same local name is also renamed.
                String childName = (String)pIt.next();

                //if it is same as old name, replace with new one
                if(oldName.equals(childName) || NamespaceHelper.removeNamespace(oldName).equals(NamespaceHelper.removeNamespace(childName))) {
                     
                    //if child (value) is same as parent (key), then replace both parent and child
                    String oldValue = (String) possibleChildren.get(childName);
                    String newValue;
                    // The value is rewritten only when it names the same type as the key, by full
                    // or namespace-free name; other values are kept.
                    if(oldValue.equals(childName) || NamespaceHelper.removeNamespace(oldValue).equals(NamespaceHelper.removeNamespace(childName))) {
                        newValue = newName;
                    } else {
                        newValue = oldValue;
                    }
                    
                    // If two keys both match oldName, the later one overwrites the earlier in the
                    // new map.
                    newPossibleChildren.put(newName, newValue);
                } else {
                    //oldName is not same as childName, keeping the old child name
                    newPossibleChildren.put(childName, possibleChildren.get(childName));
                }
            }
            // The new map replaces the old one, which avoids changing possibleChildren while
            // iterating over its keys.
            type.setPossibleChildren(newPossibleChildren);
        }
    }
}
