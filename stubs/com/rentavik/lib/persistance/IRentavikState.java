/* Stand-in for the Rentavik SDK's IRentavikState: the saved state of one Rentavik view. */
package com.rentavik.lib.persistance;

import com.rentavik.lib.network.beans.ResponseBean;

public interface IRentavikState {

    String getPublisherId();

    void setPublisherId(String publisherId);

    String getZoneId();

    void setZoneId(String zoneId);

    int getRefreshInterval();

    void setRefreshInterval(int intervalInSeconds);

    int getServerSideRefreshInterval();

    void setServerSideRefreshInterval(int intervalInSeconds);

    boolean isPaused();

    void setPaused(boolean isPaused);

    ResponseBean getLastResponseBean();

    void setLastResponseBean(ResponseBean lastResponse);

    void restoreState();

    void saveState();

    void clearState();
}
