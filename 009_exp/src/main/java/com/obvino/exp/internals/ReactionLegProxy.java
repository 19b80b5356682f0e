/*
 * Wraps a ReactionLeg so that it can be passed wherever a Link is expected. The class is a Link by
 * inheritance, but every overridden method other than setItem forwards straight to the leg held in
 * item and never touches the Link state it inherits. setItem must run first, because each
 * forwarding method dereferences item and throws NullPointerException while it is unset. Reads,
 * writes, listener registration, event firing, bendpoint edits and leader and follower bookkeeping
 * all act on the one wrapped leg. Several proxies over the same leg therefore share its state.
 */
package com.obvino.exp.internals;

import com.obvino.editor.model.AbstractMapItem;
import com.obvino.editor.model.GraphicalItem;
import com.obvino.editor.model.Link;
import com.obvino.editor.model.LinkBendpoint;
import com.obvino.editor.model.MapDiagram;
import com.obvino.editor.model.ReactionLeg;
import com.obvino.editor.model.interfaces.IConnectionTarget;
import com.obvino.editor.model.interfaces.IContainer;
import com.obvino.editor.model.interfaces.IGrid;
import com.obvino.editor.model.interfaces.ILeader;
import com.obvino.editor.model.interfaces.IMapItemProxy;
import com.obvino.editor.styledtext.TextProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class ReactionLegProxy extends Link implements IAbstractMapItemProxy {
     
     /**
      * The wrapped leg. It is package-private, so code in this package can read or swap it
      * directly. It stays null until setItem assigns it.
      */
     ReactionLeg item;
      @Override                
      public void setItem(AbstractMapItem item) {
           this.item = (ReactionLeg) item;
      }
      /**
       * Static, so it needs no item: it returns whatever ReactionLeg.getLinkDescriptors gives, the
       * same for all proxies. It is distinct from the per-instance getPropertyDescriptors below.
       */
      public static IPropertyDescriptor[] getLinkDescriptors() {
           return ReactionLeg.getLinkDescriptors();
      }
      @Override                
      public void addLeader(IMapItemProxy leader){
           item.addLeader(leader) ;
      }
      @Override                
      public void addPropertyChangeListener(PropertyChangeListener listener){
           item.addPropertyChangeListener(listener) ;
      }
      @Override                
      public void beforeCreation(IContainer parent){
           item.beforeCreation(parent) ;
      }
      @Override                
      public boolean containsTerminal(IConnectionTarget terminal){
           return item.containsTerminal(terminal) ;
      }
      @Override                
      public boolean containsTerminal(IConnectionTarget terminal, IConnectionTarget fork){
           return item.containsTerminal(terminal, fork) ;
      }
      @Override                
      public boolean equals(Object obj){
           return item.equals(obj) ;
      }
      @Override                
      public void firePropertyChange(String property, Object oldValue, Object newValue){
                         item.firePropertyChange(property, oldValue, newValue)  ;
      }
      @Override                
      public void fireStructureChange(String property, Object child){
                         item.fireStructureChange(property, child)  ;
      }
      @Override                
      public void follow(){
                         item.follow()  ;
      }
      @Override                
      public Point getAbsoluteLocation(){
           return item.getAbsoluteLocation() ;
      }
      @Override                
      public Object getAdditionalData(){
           return item.getAdditionalData() ;
      }
      @Override                
      public RGB getBackgroundColor(){
           return item.getBackgroundColor() ;
      }
      @Override                
      public LinkBendpoint getBendpoint(int index){
           return item.getBendpoint(index) ;
      }
      @Override                
      public List getBendpoints(){
           return item.getBendpoints() ;
      }
      @Override                
      public Rectangle getBounds(){
           return item.getBounds() ;
      }
      @Override                
      public Point getDefaultLabelLocation(GraphicalItem follower, Point initialLocation, Dimension initialSize){
           return item.getDefaultLabelLocation(follower, initialLocation, initialSize) ;
      }
      @Override                
      public MapDiagram getDiagram(){
           return item.getDiagram() ;
      }
      @Override                
      public Object getEditableValue(){
           return item.getEditableValue() ;
      }
      @Override                
      public double getFollowerOffset(IMapItemProxy follower){
           return item.getFollowerOffset(follower) ;
      }
      @Override                
      public ArrayList getFollowers(){
           return item.getFollowers() ;
      }
      @Override                
      public RGB getForegroundColor(){
           return item.getForegroundColor() ;
      }
      @Override                
      public Boolean getForksAllowed(){
           return item.getForksAllowed() ;
      }
      @Override                
      public TextProperty getFormula(){
           return item.getFormula() ;
      }
      @Override                
      public IGrid getGrid(){
           return item.getGrid() ;
      }
      @Override                
      public Image getIcon(){
           return item.getIcon() ;
      }
      @Override                
      public String getId(){
           return item.getId() ;
      }
      @Override                
      public Point getLeaderLinkPoint(GraphicalItem follower){
           return item.getLeaderLinkPoint(follower) ;
      }
      @Override                
      public ArrayList getLeaders(){
           return item.getLeaders() ;
      }
      @Override                
      public Integer getLineStyle(){
           return item.getLineStyle() ;
      }
      @Override                
      public Integer getLineWidth(){
           return item.getLineWidth() ;
      }
      @Override                
      public Map getLinkPoints(){
           return item.getLinkPoints() ;
      }
      @Override                
      public Point getLocation(){
           return item.getLocation() ;
      }
      @Override                
      public String getObjectTypeName(){
           return item.getObjectTypeName() ;
      }
      @Override                
      public Dimension getOffset(){
           return item.getOffset() ;
      }
      @Override                
      public AbstractMapItem getParent(){
           return item.getParent() ;
      }
      @Override                
      public IPropertyDescriptor[] getPropertyDescriptors(){
           return item.getPropertyDescriptors() ;
      }
      @Override                
      public Object getPropertyValue(Object id){
           return item.getPropertyValue(id) ;
      }
      @Override                
      public IMapItemProxy getProxy(){
           return item.getProxy() ;
      }
      @Override                
      public ILeader getSingleLeader(){
           return item.getSingleLeader() ;
      }
      @Override                
      public Dimension getSize(){
           return item.getSize() ;
      }
      @Override                
      public IConnectionTarget getSource(){
           return item.getSource() ;
      }
      @Override                
      public IConnectionTarget getTarget(){
           return item.getTarget() ;
      }
      @Override                
      public int hashCode(){
           return item.hashCode() ;
      }
      @Override                
      public void hide(){
                         item.hide()  ;
      }
      @Override                
      public void insertBendpoint(int index, Bendpoint point){
                         item.insertBendpoint(index, point)  ;
      }
      @Override                
      public boolean isPropertySet(Object id){
           return item.isPropertySet(id) ;
      }
      @Override                
      public boolean isSnapToGrid(){
           return item.isSnapToGrid() ;
      }
      @Override                
      public void postCreate(){
                         item.postCreate()  ;
      }
      @Override                
      public void postCreate(Set specialProps, boolean excludeFlg){
                         item.postCreate(specialProps, excludeFlg)  ;
      }
      @Override                
      public void propertyChange(PropertyChangeEvent evt){
                         item.propertyChange(evt)  ;
      }
      @Override                
      public void refreshOffset(){
                         item.refreshOffset()  ;
      }
      @Override                
      public void removeBendpoint(int index){
                         item.removeBendpoint(index)  ;
      }
      @Override                
      public void removeLeader(IMapItemProxy leader){
                         item.removeLeader(leader)  ;
      }
      @Override                
      public void removePropertyChangeListener(PropertyChangeListener listener){
                         item.removePropertyChangeListener(listener)  ;
      }
      @Override                
      public void replaceLeader(IMapItemProxy oldLeader, IMapItemProxy newLeader){
                         item.replaceLeader(oldLeader, newLeader)  ;
      }
      @Override                
      public void resetPropertyValue(Object id){
                         item.resetPropertyValue(id)  ;
      }
      @Override                
      public void restore(){
                         item.restore()  ;
      }
      @Override                
      public void setAdditionalData(Object data){
                         item.setAdditionalData(data)  ;
      }
      @Override                
      public void setBackgroundColor(RGB color){
                         item.setBackgroundColor(color)  ;
      }
      @Override                
      public void setBendpoint(int index, Bendpoint point){
                         item.setBendpoint(index, point)  ;
      }
      @Override                
      public void setBendpoints(List bendpoints){
                         item.setBendpoints(bendpoints)  ;
      }
      @Override                
      public void setFollowerOffset(IMapItemProxy follower, double offset){
                         item.setFollowerOffset(follower, offset)  ;
      }
      @Override                
      public void setFollowers(ArrayList list){
                         item.setFollowers(list)  ;
      }
      @Override                
      public void setForegroundColor(RGB color){
                         item.setForegroundColor(color)  ;
      }
      @Override                
      public void setForksAllowed(Boolean forksAllowed){
                         item.setForksAllowed(forksAllowed)  ;
      }
      @Override                
      public void setId(String id){
                         item.setId(id)  ;
      }
      @Override                
      public void setLeaderLinkPoint(GraphicalItem follower, Point point){
                         item.setLeaderLinkPoint(follower, point)  ;
      }
      @Override                
      public void setLineStyle(Integer lineStyle){
                         item.setLineStyle(lineStyle)  ;
      }
      @Override                
      public void setLineWidth(Integer lineWidth){
                         item.setLineWidth(lineWidth)  ;
      }
      @Override                
      public void setLocation(Point location){
                         item.setLocation(location)  ;
      }
      @Override                
      public void setObjectTypeName(String objectTypeName){
                         item.setObjectTypeName(objectTypeName)  ;
      }
      @Override                
      public void setOffset(Dimension offset){
                         item.setOffset(offset)  ;
      }
      @Override                
      public void setParent(AbstractMapItem parent){
                         item.setParent(parent)  ;
      }
      @Override                
      public void setPropertyValue(Object id, Object value){
                         item.setPropertyValue(id, value)  ;
      }
      @Override                
      public void setProxy(IMapItemProxy proxy){
                         item.setProxy(proxy)  ;
      }
      @Override                
      public void setSize(Dimension size){
                         item.setSize(size)  ;
      }
      @Override                
      public void setSource(IConnectionTarget source){
                         item.setSource(source)  ;
      }
      @Override                
      public void setTarget(IConnectionTarget target){
                         item.setTarget(target)  ;
      }
      @Override                
      public String toString(){
           return item.toString() ;
      }
      @Override                
      public void unsetSource(){
                         item.unsetSource()  ;
      }
      @Override                
      public void unsetTarget(){
                         item.unsetTarget()  ;
      }
 
}
