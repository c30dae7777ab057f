// Stand-in for the AdMob SDK: the interstitial type that listeners are passed; none is ever made.
package com.admob.android.ads;

public class InterstitialAd {
}
