/*
 * Serves four POST lookups that list ALM domains, projects, test sets and tests for a caller to
 * choose from. Each takes the endpoint details as a JSON body plus optional filter and max_results
 * query parameters. Each passes them unchanged to the one DynamicValuesService created in the
 * constructor.
 */
package com.ca.cdd.plugins.alm.controllers;

import static com.ca.cdd.plugins.alm.Constants.FILTER_KEY;
import static com.ca.cdd.plugins.alm.Constants.MAX_RESULTS;

import com.ca.cdd.plugins.alm.services.DynamicValuesService;
import com.ca.cdd.plugins.alm.services.impl.DynamicValuesServiceImpl;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("dynamic-values")
public class DynamicValuesController {

	private DynamicValuesService almValuesService;

	public DynamicValuesController() {
		almValuesService = new DynamicValuesServiceImpl();
	}

	/**
	 * When the filter is absent it becomes an empty string. max_results has no default, so a
	 * missing value binds to 0 for the int parameter, and the service receives 0.
	 */
	@POST
	@Path("/domains")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DynamicValuesOutput getDomains(DynamicValuesInput dynamicValuesInput,
			@DefaultValue("") @QueryParam(FILTER_KEY) String filter, @QueryParam(MAX_RESULTS) int maxResult) {

		return almValuesService.getDomains(dynamicValuesInput, filter, maxResult);
	}

	/**
	 * Same filter and limit handling as getDomains.
	 */
	@POST
	@Path("/projects")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DynamicValuesOutput getProjects(DynamicValuesInput dynamicValuesInput,
			@DefaultValue("") @QueryParam(FILTER_KEY) String filter, @QueryParam(MAX_RESULTS) int maxResult) {

		return almValuesService.getProjects(dynamicValuesInput, filter, maxResult);
	}

	/**
	 * Same filter and limit handling as getDomains.
	 */
	@POST
	@Path("/test-sets")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DynamicValuesOutput getTestSets(DynamicValuesInput dynamicValuesInput,
			@DefaultValue("") @QueryParam(FILTER_KEY) String filter, @QueryParam(MAX_RESULTS) int maxResult) {

		return almValuesService.getTestSets(dynamicValuesInput, filter, maxResult);
	}

	/**
	 * Same filter and limit handling as getDomains.
	 */
	@POST
	@Path("/tests")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public DynamicValuesOutput getTests(DynamicValuesInput dynamicValuesInput,
			@DefaultValue("") @QueryParam(FILTER_KEY) String filter, @QueryParam(MAX_RESULTS) int maxResult) {

		return almValuesService.getTests(dynamicValuesInput, filter, maxResult);
	}
	
}
