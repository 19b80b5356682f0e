/*
 * Exercises the context editor's undoable commands against a fresh Derby data source for each
 * test: adding and deleting contexts, adding, editing and deleting object types, and adding,
 * editing, flagging and deleting a type's default properties. The @Before method registers a data
 * source named dsName in the temporary folder and opens its DAO, and the @After method closes it
 * by the same name. Each test builds commands around the shared ContextEditor field, runs
 * validate, execute and undo in turn, and checks the context or type after each step. Refusals go
 * through assertRefused, which expects validate to throw. The last test runs the same delete
 * through the defaults editor's SWT controls and the editor's command stack, and is skipped where
 * no display can be opened.
 */
package com.obvino.editor.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvino.dao2.ContextFactory;
import com.obvino.dao2.Dao2Plugin;
import com.obvino.dao2.datasources.DataSourceInfo;
import com.obvino.dao2.derby.DerbyDAO;
import com.obvino.dao2.derby.DerbyDataSourceInfo;
import com.obvino.dao2.derby.DerbyTestCase;
import com.obvino.dao2.entities.Context;
import com.obvino.dao2.entities.ObjectType;
import com.obvino.dao2.util.ContextUtil;
import com.obvino.dao2.util.DBUtil;
import com.obvino.dao2.util.ImageSource;
import com.obvino.editor.context.commands.ContextAddCommand;
import com.obvino.editor.context.commands.ContextDeleteCommand;
import com.obvino.editor.context.commands.DefaultsAddCommand;
import com.obvino.editor.context.commands.DefaultsDeleteCommand;
import com.obvino.editor.context.commands.DefaultsEditCommand;
import com.obvino.editor.context.commands.DefaultsMappingCommand;
import com.obvino.editor.context.commands.DefaultsRegexpCommand;
import com.obvino.editor.context.commands.DefaultsRequiredCommand;
import com.obvino.editor.context.commands.TypeAddCommand;
import com.obvino.editor.context.commands.TypeDeleteCommand;
import com.obvino.editor.context.commands.TypeEditCommand;
import com.obvino.editor.context.commands.ValidableCommand;
import com.obvino.editor.context.commands.ValidateException;
import com.obvino.editor.model.ModelPlugin;
import com.obvino.editor.model.SizeProperty;
import com.obvino.editor.model.Symbol;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.internal.util.PrefUtil;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The context editor's commands with their validation and undo, on a Derby data source in a
 * temporary folder. Names hold "com.obvino." or no namespace lookup is needed, as that lookup
 * wants the running workbench.
 */
public class ContextCommandsTest {

	/**
	 * The counter is static, so each test instance takes the next number for its data source name.
	 * JUnit makes one instance per test method, so the names run "ctx1", "ctx2" and so on, and the
	 * data sources of earlier tests never clash by name in the shared manager.
	 */
	private static int count;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dsName = "ctx" + (++count);

	/**
	 * The editor the commands act through; only contexts() loads it from the data source, and the
	 * other tests pass it to commands as it is.
	 */
	private ContextEditor editor = new ContextEditor();

	@Before
	public void openDataSource() throws Exception {
		// Derby's error log goes into the temporary folder, so it is removed with that folder
		// after the test.
		System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
		// The plug-ins are constructed by hand, outside a running platform; Dao2Plugin.getDefault
		// and getAvaliableDAO are used right after this.
		new ModelPlugin().setImageSource(new ImageSource());
		new Dao2Plugin();
		// Binds the Derby DAO name to the class-path Derby DAO from DerbyTestCase, so the Derby
		// data source registered below opens through it.
		Dao2Plugin.getAvaliableDAO().put(DerbyDAO.DAO_NAME, new DerbyTestCase.ClasspathDerbyDAO());
		DataSourceInfo info = new DerbyDataSourceInfo();
		info.setDsName(dsName);
		info.setDatabase(tmp.newFolder().getPath());
		Dao2Plugin.getDefault().getDsManager().addDataSource(info);
		// Opens the DAO before any test body runs; each test then reaches the same DAO through
		// DBUtil.getDao with the same name.
		DBUtil.getDao(dsName);
	}

	@After
	public void closeDataSource() {
		DBUtil.closeDAO(dsName);
	}

	/**
	 * Passes only when validate throws ValidateException. A validate that returns normally fails
	 * the test with the command's label, and any other exception propagates out of the test.
	 */
	private static void assertRefused(ValidableCommand command) {
		try {
			command.validate();
			fail("validated: " + command.getLabel());
		} catch (ValidateException e) {
		}
	}

	@Test
	public void contexts() throws Exception {
		// The editor must be loaded so that its context provider has a root element to add the new
		// context under.
		editor.load(dsName);
		ContextElement rootElement = editor.getContextProvider().getRoot();
		Context root = rootElement.getContext();
		Context context = ContextFactory.createContext(dsName, "com.obvino.test", "test");
		new ContextAddCommand(editor, context, rootElement).execute();
		editor.doSave(null);
		// Clears the cache so that the following getContext reads the saved context back rather
		// than returning the cached object; the check then needs its type names to equal the root
		// context's.
		ContextFactory.clearCache(dsName);
		assertEquals(root.getTypes().keySet(), ContextFactory.getContext(dsName, "com.obvino.test").getTypes().keySet());

		ContextDeleteCommand delete = new ContextDeleteCommand(editor, context, rootElement);
		// Validation comes first because the same command class refuses the root context, as the
		// last line of this test shows.
		delete.validate();
		delete.execute();
		assertTrue(rootElement.getChildren().isEmpty());
		editor.doSave(null);
		// The delete reaches the store only through the save, not through execute.
		assertFalse(DBUtil.getDao(dsName).listContexts().containsKey("com.obvino.test"));
		// Undone after the save, the context is written again by the next one.
		delete.undo();
		editor.doSave(null);
		assertTrue(DBUtil.getDao(dsName).listContexts().containsKey("com.obvino.test"));
		// Reloading the editor from the store shows that the restored context was written, not
		// just put back in the tree.
		editor.load(dsName);
		assertTrue(editor.getContextProvider().containsContext("com.obvino.test"));
		// Deleting the root context, with no parent element, must be refused.
		assertRefused(new ContextDeleteCommand(editor, root, null));
	}

	@Test
	public void types() throws Exception {
		// The context is built in memory and never saved; the commands change it directly. P
		// carries a size default of 3 by 4, and A is added with P as its parent, so A gets that
		// default, as the next assertion checks.
		Context context = new Context("com.obvino.types", "types");
		context.setDsName(dsName);
		ObjectType p = new ObjectType("com.obvino.P", null, Symbol.class.getName(), null, false, new HashMap());
		context.setType(p);
		p.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(3, 4)));
		ObjectType a = new ObjectType("com.obvino.A", "com.obvino.P", Symbol.class.getName(), null, false, new HashMap());
		TypeAddCommand addA = new TypeAddCommand(editor, context, a);
		addA.execute();
		assertEquals(new Dimension(3, 4), ((SizeProperty) a.getDefaultValue("com.obvino.size")).getValue());
		ObjectType b = new ObjectType("com.obvino.B", null, Symbol.class.getName(), null, false, new HashMap());
		// B lists A as a possible child, so renaming A must also update B's entry.
		b.addPossibleChild("com.obvino.A");
		new TypeAddCommand(editor, context, b).execute();

		// Of two new types, the one edited is replaced, not the last added.
		ObjectType renamed = new ObjectType(a);
		renamed.setName("com.obvino.A2");
		TypeEditCommand edit = new TypeEditCommand(editor, context, renamed);
		edit.execute();
		assertSame(renamed, context.getType("com.obvino.A2"));
		assertSame(b, context.getType("com.obvino.B"));
		assertEquals("com.obvino.A2", b.getPossibleChildren().get("com.obvino.A2"));
		// Undo puts back the original A object under its old name, and B's possible-child entry
		// goes back to "com.obvino.A".
		edit.undo();
		assertSame(a, context.getType("com.obvino.A"));
		assertNull(context.getType("com.obvino.A2"));
		assertEquals("com.obvino.A", b.getPossibleChildren().get("com.obvino.A"));
		// Undoing the first add removes A altogether.
		addA.undo();
		assertNull(context.getType("com.obvino.A"));

		// B is refused as it stands. C is refused while B lists it as a possible child and is
		// accepted once that entry is removed.
		assertRefused(new TypeDeleteCommand(editor, context, b));
		ObjectType c = new ObjectType("my.C", null, Symbol.class.getName(), null, false, new HashMap());
		context.setType(c);
		b.addPossibleChild("my.C");
		assertRefused(new TypeDeleteCommand(editor, context, c));
		b.removePossibleChildren("my.C");
		TypeDeleteCommand deleteC = new TypeDeleteCommand(editor, context, c);
		deleteC.validate();
		deleteC.execute();
		assertNull(context.getType("my.C"));
		// Undo restores the same C object, not a copy, as assertSame checks.
		deleteC.undo();
		assertSame(c, context.getType("my.C"));
	}

	@Test
	public void defaults() throws Exception {
		// The type is added to the root context of the data source, as the context editor would
		// show it.
		Context context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		ObjectType type = new ObjectType("my.Type", null, Symbol.class.getName(), null, false, new HashMap());
		context.setType(type);
		DefaultsEditor defaults = new DefaultsEditor(editor, type);
		DefaultsAddCommand add = new DefaultsAddCommand(defaults, "com.obvino.size", new SizeProperty(new Dimension(5, 6)));
		add.validate();
		add.execute();
		assertEquals(new Dimension(5, 6), ((SizeProperty) type.getDefaultValue("com.obvino.size")).getValue());

		// The tree elements are built by hand: a root over the type's property source, and one
		// element over the type's first property descriptor, which the following assertions treat
		// as the size default just added.
		DefaultsTreeElement root = new DefaultsTreeElement(null, new DefaultsPropertySource(type));
		DefaultsTreeElement size = new DefaultsTreeElement(root, type.getPropertyDescriptors()[0]);
		DefaultsEditCommand edit = new DefaultsEditCommand(defaults, size, new SizeProperty(new Dimension(7, 8)));
		edit.execute();
		assertEquals(new Dimension(7, 8), ((SizeProperty) size.getValue()).getValue());
		// Undo brings back the value from before the edit, 5 by 6, rather than clearing the
		// property.
		edit.undo();
		assertEquals(new Dimension(5, 6), ((SizeProperty) size.getValue()).getValue());

		DefaultsRegexpCommand regexp = new DefaultsRegexpCommand(defaults, size, "\\d+");
		regexp.execute();
		DefaultsRequiredCommand required = new DefaultsRequiredCommand(defaults, size);
		required.execute();
		DefaultsMappingCommand mapping = new DefaultsMappingCommand(defaults, size, Collections.singleton("KEGG"));
		mapping.execute();
		assertEquals("\\d+", type.getRegexp("com.obvino.size"));
		assertTrue(type.isRequired("com.obvino.size"));
		assertEquals(Collections.singleton("KEGG"), size.getMapping());
		// The three flag commands are undone in reverse order of execution. Afterwards the mapping
		// reads null, the property is not required, and the regular expression reads as an empty
		// string.
		mapping.undo();
		required.undo();
		regexp.undo();
		assertNull(size.getMapping());
		assertFalse(type.isRequired("com.obvino.size"));
		assertEquals("", size.getRegexp());

		DefaultsDeleteCommand delete = new DefaultsDeleteCommand(defaults, "com.obvino.size");
		delete.execute();
		assertFalse(type.containsProperty("com.obvino.size"));
		// Undoing the delete restores the 5 by 6 value left after the edit's undo.
		delete.undo();
		assertEquals(new Dimension(5, 6), ((SizeProperty) type.getDefaultValue("com.obvino.size")).getValue());
		add.undo();
		assertFalse(type.containsProperty("com.obvino.size"));
		// Deleting the size default from the symbol type of the root context must be refused.
		assertRefused(new DefaultsDeleteCommand(new DefaultsEditor(editor, context.getType(ContextUtil.SYMBOL_TYPE)), "com.obvino.size"));
	}

	@Test
	public void defaultDeletedInTheEditorIsUndoneAndRedone() throws Exception {
		// Display.getDefault throws SWTError where no display can be opened; assumeNoException
		// then skips the test instead of failing it.
		try {
			Display.getDefault();
		} catch (SWTError e) {
			Assume.assumeNoException(e);
		}
		// Labels of names without "com.obvino." read the default namespace from the workbench's
		// preferences: a store of their own stands in.
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}

			public void savePreferences() {
			}
		});
		Context context = ContextFactory.getContext(dsName, Context.ROOT_CONTEXT);
		ObjectType type = new ObjectType("my.Type", null, Symbol.class.getName(), null, false, new HashMap());
		context.setType(type);
		type.setDefaultValue("com.obvino.size", new SizeProperty(new Dimension(5, 6)));
		Shell shell = new Shell();
		try {
			// Commands run through the defaults editor's controls go onto this stack, which undo
			// and redo then replay.
			CommandStack stack = (CommandStack) editor.getAdapter(CommandStack.class);
			Composite control = new DefaultsEditor(editor, type).createControl(shell);
			// Child 1 of the editor's control is the tree of defaults; selecting its first item,
			// the only default, picks the size property.
			Tree tree = (Tree) control.getChildren()[1];
			tree.setSelection(tree.getItem(0));
			// Child 2 holds a row of controls. Selecting its last one deletes the selected
			// default, as the checks after it show.
			Control[] row = ((Composite) control.getChildren()[2]).getChildren();
			// notifyListeners delivers the Selection event directly, as a click would, without the
			// shell being opened.
			row[row.length - 1].notifyListeners(SWT.Selection, new Event());
			assertFalse(type.containsProperty("com.obvino.size"));
			// The tree follows the command: no items after the delete, and one again after the
			// undo.
			assertEquals(0, tree.getItemCount());
			stack.undo();
			assertEquals(new Dimension(5, 6), ((SizeProperty) type.getDefaultValue("com.obvino.size")).getValue());
			assertEquals(1, tree.getItemCount());
			stack.redo();
			assertFalse(type.containsProperty("com.obvino.size"));
		} finally {
			// Disposing the shell in finally frees its widgets even when an assertion fails.
			shell.dispose();
		}
	}
}
