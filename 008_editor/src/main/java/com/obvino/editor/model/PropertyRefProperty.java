package com.obvino.editor.model;

import com.obvino.editor.model.interfaces.IObjectType;

/**
 * Holds the ID of a property on a parent item and reads that property's value on demand; built
 * from either a parent item or a parent type.
 */
public class PropertyRefProperty{
        protected Object targetProperty;
        /**
         * Starts at -1 until an index is set.
         */
        protected Integer index = new Integer(-1);
        protected Object targetPropertyID;
        protected AbstractMapItem parent;
        private IObjectType parentType;
        public PropertyRefProperty(AbstractMapItem parent){
            this.parent= parent;
        }
        public PropertyRefProperty(IObjectType parentType){
            this.parentType = parentType;
        }
        /**
         * Returns the index.
         * @return Integer
         */
        public Integer getIndex() {
            return index;
        }

        /**
         * Returns the targetProperty.
         * @return Object
         */
        public Object getTargetProperty() {
            // The value is read fresh from the parent on every call, not from the field cached by
            // setTargetPropertyID.
            if (parent == null)return null;
            return parent.getPropertyValue(targetPropertyID);
        }

        /**
         * Returns the targetPropertyID.
         * @return Object
         */
        public Object getTargetPropertyID() {
            return targetPropertyID;
        }

        /**
         * Sets the index.
         * @param index The index to set
         */
        public void setIndex(Integer index) {
            this.index = index;
        }

        /**
         * Sets the targetPropertyID.
         * @param targetProperty The targetPropertyID to set
         */
        public void setTargetPropertyID(Object targetProperty) {
            targetPropertyID = targetProperty;
            // Caches the current value only when a parent exists; with no parent the cached field
            // keeps its old value.
            if (parent != null)this.targetProperty = parent.getPropertyValue(targetPropertyID);
        }
        /**
         * Returns the parent.
         * @return AbstractMapItem
         */
        public AbstractMapItem getParent() {
            return parent;
        }

        /**
         * Sets the parent.
         * @param parent The parent to set
         */
        public void setParent(AbstractMapItem parent) {
            this.parent = parent;
        }
        /**
         * Returns the parentType.
         * @return IObjectType
         */
        public IObjectType getParentType() {
            return parentType;
        }

        /**
         * Sets the parentType.
         * @param parentType The parentType to set
         */
        public void setParentType(IObjectType parentType) {
            this.parentType = parentType;
        }

    }
