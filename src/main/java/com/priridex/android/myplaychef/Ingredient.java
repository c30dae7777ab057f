/*
 * Holds one ingredient: an id, a string id, an Animator and a final drawable that can be replaced
 * later. type_id is set apart from the constructor by setTypeId, which returns this so it can be
 * chained after new.
 */
package com.priridex.android.myplaychef;

import com.priridex.utils.controls.Animator;

public class Ingredient
{
   final int id;

   final int string_id;

   int type_id;

   final Animator animator;

   private int final_drawable;

   public Ingredient(int id, int string_id, Animator animator, int final_drawable)
   {
       this.final_drawable = final_drawable;
      this.id = id;
      this.string_id = string_id;
      this.animator = animator;
   }

   public Ingredient setTypeId(int type_id)
   {
      this.type_id = type_id;
      return this;
   }

   public int getFinalDrawable()
   {
      return final_drawable;
   }

   public void setFinalDrawable(int final_drawable)
   {
      this.final_drawable = final_drawable;
   }

}
