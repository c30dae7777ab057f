/* Stand-in for the Rentavik SDK's IViewAnimator: an animation an adaptor can start on its view. */
package com.rentavik.lib.component;

public interface IViewAnimator {

    void startAnimation();
}
