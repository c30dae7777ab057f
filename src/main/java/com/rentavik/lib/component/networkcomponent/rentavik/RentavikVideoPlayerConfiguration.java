/*
 * Holds VideoPlayerParams in a static map keyed by video URL, so the adaptor can leave them for
 * the player activity; each access locks the map.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.util.HashMap;
import java.util.Map;

final class RentavikVideoPlayerConfiguration {

	private static Map<String, VideoPlayerParams> playerParamsMap = 
		new HashMap<String, VideoPlayerParams>();
	
	static VideoPlayerParams getVideoPlayerParams(String url) {
		synchronized (playerParamsMap) {
			return playerParamsMap.get(url);
		}
	}
	
	static void setVideoPlayerParams(String url, VideoPlayerParams params) {
		synchronized (playerParamsMap) {
			// A second entry for the same URL replaces the first.
			playerParamsMap.put(url, params);
		}
	}
	
	static void removeVideoPlayerParams(String url) {
		synchronized (playerParamsMap) {
			playerParamsMap.remove(url);
		}
	}
}
