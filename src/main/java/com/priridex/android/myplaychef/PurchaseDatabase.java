package com.priridex.android.myplaychef;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priridex.android.myplaychef.pizza.pizza_001;
import com.priridex.android.myplaychef.sandwich.BreakfastSandwichesActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Store database: the products bought (table purchased) and the catalogue of additional recipes
 * with their Consts.MarketRecipeState ordinal (table additional_recipes). In both tables "_id" is
 * the product SKU. Cursors stay open on the database until close().
 */
public class PurchaseDatabase extends SQLiteOpenHelper {

    public static final String TABLE_PURCHASED = "purchased";
    public static final String TABLE_RECIPES = "additional_recipes";
    public static final String COLUMN_STATE = "state";

    /**
     * Activity class name by SKU, for the recipes that have one.
     */
    public static final Map<String, String> productToActivity = new HashMap<String, String>();
    static {
        productToActivity.put("breakfastsandwiches_001", BreakfastSandwichesActivity.class.getName());
        productToActivity.put("pizza_001", pizza_001.class.getName());
    }

    public PurchaseDatabase(Context context) {
        super(context, "purchase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE_PURCHASED + " (_id TEXT PRIMARY KEY);");
        database.execSQL("CREATE TABLE " + TABLE_RECIPES + " ("
                + "_id TEXT PRIMARY KEY, "
                + COLUMN_STATE + " INT NOT NULL);");
        addRecipe(database, "breakfastsandwiches_001", Consts.MarketRecipeState.AVAILABLE);
        addRecipe(database, "pizza_001", Consts.MarketRecipeState.AVAILABLE);
        addRecipe(database, "hotdog_001", Consts.MarketRecipeState.SOON);
        addRecipe(database, "icecream_001", Consts.MarketRecipeState.SOON);
    }

    private void addRecipe(SQLiteDatabase database, String sku, Consts.MarketRecipeState state) {
        ContentValues cv = new ContentValues();
        cv.put("_id", sku);
        cv.put(COLUMN_STATE, state.ordinal());
        database.insert(TABLE_RECIPES, null, cv);
    }

    /**
     * Version 1 is the only version; nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Cursor over the SKUs bought ("_id").
     */
    public Cursor queryAllPurchasedItems() {
        return getReadableDatabase().query(TABLE_PURCHASED, new String[] { "_id" },
                null, null, null, null, null);
    }

    /**
     * Cursor over the whole catalogue ("_id", "state").
     */
    public Cursor queryAllAdditionalRecipes() {
        return getReadableDatabase().query(TABLE_RECIPES, new String[] { "_id", COLUMN_STATE },
                null, null, null, null, null);
    }

    /**
     * Cursor over the catalogue recipes that can be bought ("_id", "state").
     */
    public Cursor queryAllAvailableAdditionalRecipes() {
        return getReadableDatabase().query(TABLE_RECIPES, new String[] { "_id", COLUMN_STATE },
                COLUMN_STATE + "=?",
                new String[] { String.valueOf(Consts.MarketRecipeState.AVAILABLE.ordinal()) },
                null, null, null);
    }

    /**
     * PURCHASED records productId as bought; any other state removes it. Returns the quantity
     * now owned, 1 or 0.
     */
    public int updatePurchase(String productId, Consts.PurchaseState purchaseState) {
        SQLiteDatabase db = getWritableDatabase();
        if (purchaseState == Consts.PurchaseState.PURCHASED) {
            ContentValues cv = new ContentValues();
            cv.put("_id", productId);
            db.insertWithOnConflict(TABLE_PURCHASED, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            return 1;
        }
        db.delete(TABLE_PURCHASED, "_id=?", new String[] { productId });
        return 0;
    }
}
