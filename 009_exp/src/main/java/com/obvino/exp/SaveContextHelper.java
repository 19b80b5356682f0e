package com.obvino.exp;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.DAOException;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.entities.PropertyDefault;
import com.obvino.dao2.util.ContextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * A helper class that encapsulates saving contexts when import maps.
 */
public class SaveContextHelper {

	private ImportUtil util;
	
	public SaveContextHelper(ImportUtil util) {
		this.util = util;
	}

	/**
	 * Saves the context into the system, also taking care of possible version
	 * conflicts.
	 * 
	 * @param context
	 * @throws DAOException
	 */
	public void saveContext(Context context) throws DAOException {

		util.subTask("Importing Context " + context.getName());
		boolean exists = false;
		try {
			// A DAOException here is taken to mean the context is absent. "exists" tells that case
			// apart from a failure after it was found.
			Context existingOne = util.getDao().loadContext(context
					.getName());
			exists = true;
			System.out.println("Context " + context.getName() + " exists");
			// compare them and make a union
			List diff = new ArrayList();
			
			for (Iterator iter = context.getTypes().keySet().iterator(); iter
					.hasNext();) {
				String typeName = (String) iter.next();
				ObjectType type = context.getType(typeName);

				// some property names cleanup
				Set attributesToReplace = new HashSet();
				// first do iterator
				for (Iterator attrNames = type.getPropertyNames().iterator(); attrNames
						.hasNext();) {
					String attributeName = (String) attrNames.next();
					if (ContextFactory.old2new
							.containsKey(attributeName))
						attributesToReplace.add(attributeName);
				}
				// now do replacements
				for (Iterator tmp = attributesToReplace.iterator(); tmp
						.hasNext();) {
					String attributeName = (String) tmp.next();
					String newName = (String) ContextFactory.old2new
							.get(attributeName);
					System.out.println("Old attribute found: "
							+ attributeName + ", replacing by " + newName);
					PropertyDefault oldAttribute = type
							.removePropertyDefault(attributeName);
					oldAttribute.setProperty(newName);
					type.setPropertyDefault(oldAttribute);
						}
			}
			
			// do the remote type union - two contexts union
			int rc = ContextUtil.compareContexts(context,
					existingOne, diff);
			if (rc == -1) {
				// add the differing types to the existing context
				for (int i = 0; i < diff.size(); i++) {
					ObjectType toAdd = (ObjectType) diff.get(i);
					existingOne.setType(toAdd);
				}
				// save the imported Context
				util.getDao().saveContext(
						existingOne);
			} else if (rc == 1) {
				// contexts differ, so the imported one gets renamed
				// show conflict dialog in the UI thread
				PlatformUI.getWorkbench().getDisplay().syncExec(new ConflictDialogThread(context));

				for (Iterator iter = context.getTypes().keySet()
						.iterator(); iter.hasNext();) {
					String typeName = (String) iter.next();
					ObjectType type = context.getType(typeName);
					type.setId(null);
				}

				// change the context name of any map item referencing this
				// context.
				// this is achieved by having a map <oldContextName,newContextName>
				util.oldContext2newContext.put(existingOne.getName(),
						context.getName());


				// now recurse by trying to save new context
				saveContext(context);
			}
		} catch (DAOException e) {
			// A failure after the context was found is passed on rather than treated as absent.
			if (exists)
				throw e;
			// assume that the context does not exist yet
			context.setVersion(0);
			context.setDsName(util.getDao().getDsName());
			util.getDao().saveContext(context);
			System.out.println("Context " + context.getName() + " saved");
		}
	}
	
	/**
	 * Shows the Context name conflict dialog; meant to run in the UI thread.
	 */
	class ConflictDialogThread implements Runnable {
		private Context context;

		ConflictDialogThread(Context con) {
			this.context = con;
		}

		public void run() {
			// For example, "emp" becomes "emp_copy".
			String newName = context.getName() + "_copy";
			MessageDialog
					.openInformation(
							null,
							"Context name conflict",
							"Import has name clash with "
									+ context.getName()
									+ " and the contexts are not the same.\n "
									+ " Renaming to " + newName + ".");
			// there is possibility of recursive renaming as new context may
			// have
			// to be renamed to existing context of the same name
			// which will throw more clashes

			context.setName(newName);
			context.setDescription(newName);

		}

	}
}
