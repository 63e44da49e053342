/*
 * Exposes a POST endpoint that checks whether the ALM server described by the caller's endpoint
 * properties can be reached. The JSON input's properties are wrapped in an ALMContextClient, which
 * goes to the connectivity service, and that service's result is returned as JSON.
 */
package com.ca.cdd.plugins.alm.controllers;

import com.ca.cdd.plugins.alm.services.ConnectivityService;
import com.ca.cdd.plugins.alm.services.impl.ConnectivityServiceImpl;
import com.ca.cdd.plugins.alm.utils.ALMContextClient;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("connectivity-tests")
public class ConnectivityController {
    private ConnectivityService connectivityService;

    /**
     * The service is constructed directly rather than injected, so each controller instance holds
     * its own.
     */
    public ConnectivityController() {
        connectivityService = new ConnectivityServiceImpl();
    }

    @POST
    @Path("/connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connect(ConnectivityInput connectivityInput) {
        // A new client is built on every call from this request's properties alone.
        ALMContextClient almContextClient = new ALMContextClient(connectivityInput.getEndPointProperties());
        return connectivityService.testConnectivity(almContextClient);
    }
}
