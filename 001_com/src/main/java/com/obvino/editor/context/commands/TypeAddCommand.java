/*
 * Adds an object type to a context as an undoable command. Execute gives the type an id if it has
 * none and registers it in the context. If the context holds the named parent type, execute then
 * copies the parent's per-property default, regexp and required flag onto the new type. Undo
 * removes the type by name. Both directions refresh the editor afterwards.
 */
package com.obvino.editor.context.commands;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.editor.context.ContextEditor;

import java.util.Collection;
import java.util.Iterator;

import org.doomdark.uuid.UUIDGenerator;
import org.eclipse.gef.commands.Command;

public class TypeAddCommand extends Command {
    private ContextEditor editor;
    private Context context;
    private ObjectType type;

    public TypeAddCommand(ContextEditor editor, Context context, ObjectType type) {
        // The label is built from the type's name, so a null type fails here, before execute runs.
        super("add type "+ type.getName());
        this.editor = editor;
        this.context = context;
        this.type = type;
    }

    public void execute() {

        //a new type gets its id here: until the context is saved, the edit command would take
        //all types without id for one
        if(type.getId() == null) {
            type.setId(UUIDGenerator.getInstance().generateTimeBasedUUID(UUIDGenerator.getInstance().getDummyAddress()).toString());
        }
        context.setType(type);

        //if type has parent type, copy parent type defaults to current type
        String pName = type.getParent();
        // If a parent name is set but the context holds no type with that name, nothing is copied
        // and the type keeps only its own property settings.
        if(pName != null) {
            if(context.getType(pName) != null) {
                ObjectType parentObjectType = context.getType(pName);
                Collection names = parentObjectType.getPropertyNames();
                Iterator iter = names.iterator();
                while(iter.hasNext()) {
                    String name = (String)iter.next();
                    try {
                        // All three settings are copied for each property name of the parent. Any
                        // value the new type already had for a shared property name is
                        // overwritten.
                        type.setDefaultValue(name, parentObjectType.getDefaultValue(name));
                        type.setRegexp(name, parentObjectType.getRegexp(name));
                        type.setRequired(name, parentObjectType.isRequired(name));
                    } catch (DAOException e) {
                        // A DAOException is wrapped in an unchecked exception because execute
                        // cannot declare checked exceptions. Properties copied before the failure
                        // stay on the type.
                        throw new RuntimeException(e.getMessage(), e);
                    }
                }
            }
        }   
        // Casting null picks the refresh overload that takes an ObjectType.
        editor.refresh((ObjectType)null);
    }

    public void undo() {
        context.removeType(type.getName());
        editor.refresh((ObjectType)null);
    }

}
