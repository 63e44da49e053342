/*
 * Contract for checking, through a context client, that an ALM server can be reached, with the
 * outcome reported as a ConnectivityResult.
 */
package com.ca.cdd.plugins.alm.services;

import com.ca.cdd.plugins.alm.utils.ALMContextClient;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

public interface ConnectivityService {
    ConnectivityResult testConnectivity(ALMContextClient almContextClient);
}
