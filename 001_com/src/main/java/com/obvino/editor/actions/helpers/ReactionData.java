/*
 * Mutable holder that a reaction parser fills. Reactants and products are appended in equation
 * order, and the primary reactant and primary product are the first entry of each list. The
 * non-currency lists are filtered copies. The plain getters hand out the live lists, so a caller
 * that adds to them changes this object.
 */
package com.obvino.editor.actions.helpers;

import com.obvino.editor.action.interfaces.IReactionData;
import com.obvino.editor.action.interfaces.ISubstanceProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A parsed reaction: its reactants and products (substance providers, in equation order), the
 * text before and after the equation, and the equation itself.
 */
public class ReactionData implements IReactionData
{
   private List<ISubstanceProvider> reactants = new ArrayList<ISubstanceProvider>();

   private List<ISubstanceProvider> products = new ArrayList<ISubstanceProvider>();

   private String preReactionInfo;

   private String postReactionInfo;

   private Object auxiliaryInfo;

   private String equation;

   private boolean reversible;

   public List getReactants()
   {
      return reactants;
   }

   public List getProducts()
   {
      return products;
   }

   public Object getPreReactionInfo()
   {
      return preReactionInfo;
   }

   public Object getPostReactionInfo()
   {
      return postReactionInfo;
   }

   /**
    * Appends at the end and allows duplicates; returns the result of List.add, which is true for
    * an ArrayList.
    */
   public boolean addProduct(ISubstanceProvider product)
   {
      return products.add(product);
   }

   public boolean addReactant(ISubstanceProvider reactant)
   {
      return reactants.add(reactant);
   }

   public void setPreReactionInfo(String info)
   {
      preReactionInfo = info;
   }

   public void setPostReactionInfo(String info)
   {
      postReactionInfo = info;
   }

   public String getPrimaryReactant()
   {
      // Null when no reactant was added; otherwise the substance name of the first one.
      return reactants.isEmpty() ? null : reactants.get(0).getSubstance();
   }

   public String getPrimaryProduct()
   {
      return products.isEmpty() ? null : products.get(0).getSubstance();
   }

   /**
    * Resets the substances, the equation and reversibility, but leaves the pre-reaction,
    * post-reaction and auxiliary info as they were.
    */
   public void clearReaction()
   {
      reactants.clear();
      products.clear();
      equation = null;
      reversible = false;
   }

   public List<ISubstanceProvider> getNonCurrencyReactants()
   {
      return nonCurrency(reactants);
   }

   public List<ISubstanceProvider> getNonCurrencyProducts()
   {
      return nonCurrency(products);
   }

   /**
    * Returns a new list on each call, keeping input order and dropping entries whose
    * isCurrencyMetabolite is true. MatchInfo always reports false, so for parsed data the copy
    * holds every substance.
    */
   private static List<ISubstanceProvider> nonCurrency(List<ISubstanceProvider> substances)
   {
      List<ISubstanceProvider> rc = new ArrayList<ISubstanceProvider>();
      for (Iterator<ISubstanceProvider> i = substances.iterator(); i.hasNext();)
      {
         ISubstanceProvider substance = i.next();
         if (!substance.isCurrencyMetabolite())
         {
            rc.add(substance);
         }
      }
      return rc;
   }

   public void setAuxiliaryInfo(Object info)
   {
      auxiliaryInfo = info;
   }

   public Object getAuxiliaryInfo()
   {
      return auxiliaryInfo;
   }

   public String getReactionEquation()
   {
      return equation;
   }

   public void setReactionEquation(String newReaction)
   {
      equation = newReaction;
   }

   public boolean isReversible()
   {
      return reversible;
   }

   public void setReversible(boolean reversible)
   {
      this.reversible = reversible;
   }
}
