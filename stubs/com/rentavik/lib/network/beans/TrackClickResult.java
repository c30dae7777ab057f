/* Stand-in for the Rentavik SDK's TrackClickResult: a click track result (no fields needed). */
package com.rentavik.lib.network.beans;

public class TrackClickResult {
}
