/* Stand-in for the Rentavik SDK's IServerListService: the lists of ad server hosts. */
package com.rentavik.lib.service;

import java.util.List;

public interface IServerListService {

    List<String> getDefaultServerList();

    List<String> getDynamicServerList();
}
