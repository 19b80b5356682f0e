/*
 * Puts a link to one selected map item on the system clipboard as RTF, HTML and plain text. run
 * takes the selected proxy from the overridden getModels, which returns the original proxies
 * rather than clones, and builds the link from the item's id. getName labels the link with the
 * first non-blank of three text attributes. Each attribute is rendered by substituteVars through a
 * StyledTextViewer, and getName then strips anchors from the resulting HTML so the label holds no
 * nested link.
 */
package com.obvino.editor.actions;

import com.obvino.dao2.entities.MapItem;
import com.obvino.editor.EditorMessages;
import com.obvino.editor.edit.MapEditPart;
import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.StyledTextViewer;
import com.obvino.editor.styledtext.TextProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class CopyAddressHandler extends CopyActionHandler
{

    public  CopyAddressHandler(IEditorPart editor)
    {
        super(editor);
        setId("com.obvino.editor.action.copy_address");
        setText(EditorMessages.CopyAddressAction_Label);
        setToolTipText(EditorMessages.CopyAddressnAction_Tooltip);
    }

    /**
     * Enabled only when exactly one part is selected and it is not the diagram part; the isEmpty
     * test runs first, so get(0) is never reached on an empty selection.
     */
    protected boolean calculateEnabled()
    {
    	//enabled, when there is one object selected
    	if(	!getSelectedObjects().isEmpty() && getSelectedObjects().size()<=1 &&
    			!(getSelectedObjects().get(0) instanceof MapEditPart)){
    		return true;
    	}
       return false;
    }
    
    @Override
    protected List<IMapItemProxy> getModels() {
    	List items = getItemsFromEditParts(getSelectedObjects());
    	return items;
    }
    
    public void run() {
		List models = getModels();
        // The cast requires the proxy to also be a MapItem entity, whose trimmed id forms the link
        // target.
        MapItem proxy = (MapItem)models.get(0);
        String uuid=proxy.getId();
        TextProperty text=new TextProperty();
        String textData="epeiid://"+uuid.trim();
        String name=getName(proxy);
        String htmlData="<p><p align=\"Left\"><a href=\""+textData+"\">"+name+"</a></p></p>";
		try{
			// The HTML is loaded into the TextProperty so it can be rendered as RTF; the rtf, html
			// and text entries line up one to one with the order of the static transfers array.
			text.putHTML(htmlData);
			String rtfData=text.getRTF();
	        Object[] data =new Object[]{ rtfData , htmlData, textData};
	        Clipboard clipboard = new Clipboard(Display.getCurrent());
	        clipboard.setContents(data, transfers);
			System.out.println("public void run()");
		}catch(Exception e){
        	e.printStackTrace();
			// If RTF conversion or the clipboard write throws, only text and HTML are offered,
			// listed in the same order as their transfers.
			Object[] data =new Object[]{ textData , htmlData};
	        Clipboard clipboard = new Clipboard(Display.getCurrent());
	        clipboard.setContents(data, new Transfer[]{TextTransfer.getInstance(), HTMLTransfer.getInstance()});
		}

    }

    private static Transfer[] transfers = new Transfer[] {
    	RTFTransfer.getInstance() ,HTMLTransfer.getInstance(), TextTransfer.getInstance()
   	};

    private static final String NAME_PROPERTY = "default.name";

	/**
	 * Non-greedy, so each match covers one anchor; group 2 is its inner text.
	 */
	Pattern p = Pattern.compile("<a(.*?)>(.*?)</a>");
    private String getName(IMapItemProxy proxy){

        TextProperty name=new TextProperty();
        name.add(substituteVars(proxy,NAME_PROPERTY));
        // Fallback order is the name attribute, then the text attribute, then the hover text, and
        // finally a placeholder built from the item id.
        if(name.toString().trim().length()<=0){
        	TextProperty text=new TextProperty();
            text.add(substituteVars(proxy,"com.obvino.text"));
             if(text.toString().trim().length()<=0){
             	TextProperty hover=new TextProperty();
                 hover.add(substituteVars(proxy,"com.obvino.hover text"));
                 if(hover.toString().trim().length()<=0){
                 	name=new TextProperty("Unnamed element("+((MapItem)proxy).getId()+")");
                 }else{
                 	name=hover;
                 }
             }else{
                 name=text;
             }
        }
        String s=name.getHTML();
        // Replace each anchor by its text
        Matcher m=p.matcher(s);
        // Each pass replaces the first anchor with its text and rematches the new string, so "<a
        // href=x>Foo</a> and <a>Bar</a>" becomes "Foo and Bar" after two passes.
        while(m.find()){
        	System.out.println(m.group());
        	s=m.replaceFirst(Matcher.quoteReplacement(m.group(2)));
        	m=p.matcher(s);
        }
    	return s;
    }

    private List substituteVars(IMapItemProxy proxy, String propName)
    {
        List source = new ArrayList();

        AbstractMapItem model  = proxy.getMapItem();
        Object name = proxy.getAttributeValue(propName);

        // An attribute that is absent, or is neither a TextProperty nor a List, yields an empty
        // list, which getName treats as blank.
        if (name != null){
        	TextProperty text = new TextProperty();
        	if (name instanceof TextProperty){
               text = (TextProperty)name;
        	 }else if(name instanceof List){
                 text.add((java.util.List)name);
        	 }else{
        		 return source;// not valid
        	 }

        	StyledTextViewer tmp = new StyledTextViewer();
            tmp.setUseStochiometric(false);
            tmp.setSourceModel(model, null);
            tmp.setSource(text.getValue());
            source = tmp.getSource();
           
        }

        return source;
    }
}
