/*
 * A link used as a reaction leg. Forks are switched off when it is built, its property sheet is
 * limited to a fixed descriptor list, and writes to the child port type are ignored.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ReactionLeg extends Link{ 

       /**
        * One static array shared by every leg, returned as is by getPropertyDescriptors.
        */
       private static IPropertyDescriptor[] legDescriptors =  new IPropertyDescriptor[]{
           PropertyDescriptors.ROUTER,
           PropertyDescriptors.TARGET_DECORATOR,
           PropertyDescriptors.FOREGROUND_COLOR,
           PropertyDescriptors.LINE_STYLE,
           PropertyDescriptors.TEXT,
           PropertyDescriptors.SEARCHEABLE,
           PropertyDescriptors.LINE_WIDTH
       };
       public ReactionLeg(String id,Map properties,IMapItemProxy proxy){
           super(id,properties,proxy);
           init();
       }
       public ReactionLeg(){
           init();
       }  
       /**
        * Both constructors call this, so every leg starts with forks disallowed. Subclasses can
        * override it to set a different start state.
        */
       protected void init(){
           setForksAllowed(Boolean.FALSE);
       }
          /**
            * @see IPropertySource#getPropertyDescriptors()
            */
           public IPropertyDescriptor[] getPropertyDescriptors() {
              return legDescriptors;
           }
         // the child port type cannot be changed on a reaction leg
         public void setPropertyValue(Object id, Object value){
           if("com.obvino.child port type".equals(id))return;
           super.setPropertyValue(id,value);
         }
}
