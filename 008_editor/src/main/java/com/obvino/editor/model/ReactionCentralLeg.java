/*
 * A reaction leg that offers its own fixed list of five line-appearance descriptors in place of
 * the plain leg's list. Forks stay disallowed, because construction goes through ReactionLeg,
 * whose constructors call init.
 */
package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.model.propertydescriptors.PropertyDescriptors;

import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ReactionCentralLeg  extends ReactionLeg{ 

      /**
       * Shared by all central legs. Unlike the plain leg list, it adds a source decorator and has
       * no router, text or searchable entry.
       */
      private static IPropertyDescriptor[] centralLegDescriptors =  new IPropertyDescriptor[]{
            PropertyDescriptors.SOURCE_DECORATOR,
            PropertyDescriptors.TARGET_DECORATOR,
            PropertyDescriptors.FOREGROUND_COLOR,
            PropertyDescriptors.LINE_STYLE,
            PropertyDescriptors.LINE_WIDTH
        };
        
        public ReactionCentralLeg(String id,Map properties,IMapItemProxy proxy){
            super(id,properties,proxy);
        }
        public ReactionCentralLeg(){
            init();
        }
        public IPropertyDescriptor[] getPropertyDescriptors(){
            return centralLegDescriptors;
        }
    }
