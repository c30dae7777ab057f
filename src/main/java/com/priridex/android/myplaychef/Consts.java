package com.priridex.android.myplaychef;

/**
 * Constants of the in-app store: answers of the billing service, purchase states and the states
 * of the additional recipes in the market catalogue.
 */
public class Consts {

    /** Answer of the billing service to a request. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_ERROR
    }

    /** State of a purchase as the billing service reports it. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED
    }

    /**
     * State of a catalogue recipe. PurchaseDatabase stores the ordinal, so the order is fixed.
     */
    public enum MarketRecipeState {
        AVAILABLE,
        PENDING,
        SOON
    }
}
