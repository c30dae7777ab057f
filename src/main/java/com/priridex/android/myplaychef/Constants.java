/*
 * Shared constants: event and error names passed to FlurryAgent, keys for the analytics and ad
 * services, one ad refresh period, and the ad zone id for each screen. Most zone constants point
 * at one of two base values, so changing a base value changes every screen that points at it. All
 * fields are static final and set from constant expressions, so Java copies their values into each
 * class that uses them, and those classes must be rebuilt to pick up a change.
 */
package com.priridex.android.myplaychef;

public class Constants
{

   // Flurry keys
   public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

   /**
    * CreateChefActivity passes this as both the error id and the error class when it catches a
    * SQLiteConstraintException.
    */
   public static final String FLURRY_SQLITECONSTRAINTEXCEPTION = "SQLiteConstraintException";

   public static final String FLURRY_INTERRUPTEDEXCEPTION = "InterruptedException";

   public static final String FLURRY_IOEXCEPTION = "IOException";

   public static final String FLURRY_EXCEPTION = "Exception";

   /**
    * Used as the event name for every button tap logged in CreateChefActivity and
    * LoadScreenActivity, with the details carried in the event map.
    */
   public static final String FLURRY_NEW_VIEW = "Open New View";

   public static final String FLURRY_USER_CREATIONS = "User Creations";

   public static final String FLURRY_SETTINGS_OPTIONS = "User Options Settings";

   // Rentavik Keys
   public static final String RENTAVIK_API_KEY = "YOUR_RENTAVIK_API_KEY";

   /**
    * Used both as the Rentavik default session life and as the JumpTap refresh period in seconds,
    * so changing it changes both ad networks.
    */
   public static final int AD_REFRESH_RATE = 20;

   // Rentavik AdZones
   public static final String ADZONE_TITLE_SCREEN = "0055121279193224169";

   /**
    * Differs from ADZONE_TITLE_SCREEN. Pasta toppings is the only other screen that points at it.
    */
   public static final String ADZONE_SWICH_BUILD_VIEW = "0155121279193224169";

   /**
    * Holds the same string as ADZONE_TITLE_SCREEN. The remaining pasta, cupcake and pancake steps
    * all point at it.
    */
   public static final String ADZONE_PASTA_BOILING_POT = "0055121279193224169";
   public static final String ADZONE_PASTA_CAULANDER = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PASTA_TOPPINGS = ADZONE_SWICH_BUILD_VIEW;

   /**
    * Every cupcake step uses the same zone, so giving one step its own zone means replacing only
    * that line.
    */
   public static final String ADZONE_CCAKE_INGRED_VIEW = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_CCAKE_CUT_BUTTER = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_CCAKE_CRACK_EGG = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_CCAKE_POUR_FLOUR = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_CCAKE_POUR_BPOWDER = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_CCAKE_MIX_INGRED = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_CCAKE_POUR_BATTER = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_CCAKE_OVEN_BAKE = ADZONE_PASTA_BOILING_POT;

   /**
    * Each pancake step points at the same base value as the cupcake steps.
    */
   public static final String ADZONE_PCAKE_INGRED_VIEW = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_CRACK_EGG = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_CUT_BUTTER = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_POUR_BPOWDER = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_POUR_FLOUR = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_POUR_MILK = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_MIX_INGRED = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_POUR_BATTER = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_BUTTER_MELT = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_SIZZLE_SIDE1 = ADZONE_PASTA_BOILING_POT;
   public static final String ADZONE_PCAKE_SIZZLE_SIDE2 = ADZONE_PASTA_BOILING_POT;

}
