/*
 * Removes an object type from a context as a command that can refuse to run. Validate rejects
 * predefined types and types that other types list as a possible child. Execute removes the type
 * by name. Undo puts the same type object back. Both directions refresh the editor afterwards.
 */
package com.obvino.editor.context.commands;

import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.editor.context.ContextEditor;

import java.util.Set;

public class TypeDeleteCommand extends ValidableCommand {
    private ContextEditor editor;
    private Context context;
    private ObjectType type;

    public TypeDeleteCommand(ContextEditor editor, Context context, ObjectType type) {
        super("delete type "+ type.getName());
        this.editor = editor;
        this.context = context;
        this.type = type;
    }

    /**
     * The predefined-name check runs first, so for a "com.obvino." type the possible-parents
     * lookup is never made.
     */
    public void validate() throws ValidateException {
        //delete of predefined type is not allowed
        if(type.getName().startsWith("com.obvino.")) {
            throw new ValidateException("Delete of predefined type is not allowed");
        }

        validatePossParents();
    }

    private void validatePossParents() throws ValidateException {
        //check if deleted object type is used as possible child of other types
        Set<ObjectType> possParentTypes = type.findPossibleParents();

        if(possParentTypes.size() > 0) {
            StringBuffer typeString = new StringBuffer();
            // numTypes counts down as names are appended, so every name except the last gets a
            // following separator. With parents A, B and C, the counts are 3, 2 and 1, giving "A,
            // B, C".
            int numTypes = possParentTypes.size();
            
            for(ObjectType parentType: possParentTypes) {
                typeString.append(parentType.getName());
                
                if(numTypes > 1) {
                    typeString.append(", ");
                }
                numTypes--;
            }
            throw new ValidateException("Cannot delete. Possible child of: "+typeString.toString());
        }
    }

    public void execute() {
        context.removeType(type.getName());

        editor.refresh((ObjectType)null);
    }

    public void undo() {
        // The type object stored at construction is put back as it is, so undo restores the type
        // as it was when deleted.
        context.setType(type);

        editor.refresh((ObjectType)null);
    }

}
