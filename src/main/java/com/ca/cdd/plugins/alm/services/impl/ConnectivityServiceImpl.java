/*
 * Reports whether an ALM endpoint can be reached: testConnectivity first checks that the endpoint
 * properties hold url, username and password with a well-formed url, then authenticates, and any
 * exception from either step becomes a failed ConnectivityResult carrying its message instead of
 * being thrown.
 */
package com.ca.cdd.plugins.alm.services.impl;

import com.ca.cdd.plugins.alm.services.ConnectivityService;
import com.ca.cdd.plugins.alm.utils.ALMContextClient;
import com.ca.cdd.plugins.alm.utils.ALMUtils;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.cdd.plugins.shared.validators.URLValidator;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import java.util.Map;

public class ConnectivityServiceImpl implements ConnectivityService {


    /**
     * Throws on the first problem found, so testConnectivity's catch turns it into the failure
     * message; a null map is reported as missing endpointProperties.
     */
    private void validateEndpointProperties(Map<String, String> endpointProperties) {
        if (endpointProperties == null) {
            throw new PluginMissingInputException("endpointProperties");
        }

        PropertiesValidator.validateMissingProperties(endpointProperties,
                new String[]{"url", "username", "password"});
        URLValidator.validateURL("url", endpointProperties.get("url"));
    }

    @Override
    public ConnectivityResult testConnectivity(ALMContextClient contextClient) {
        try {
            validateEndpointProperties(contextClient.getEndpointProperties());
            ALMUtils.authenticate(contextClient);
            return new ConnectivityResult(true, null);
        }catch(Exception e) {
            return new ConnectivityResult(false, e.getMessage());
        }
    }
}
