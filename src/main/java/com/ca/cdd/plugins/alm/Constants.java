/*
 * Shared string keys, REST paths and a date pattern for talking to an ALM server. The paths are
 * built once at class load from the qcbin context. Those with %s placeholders are meant for
 * String.format, with a domain first and then a project.
 */
package com.ca.cdd.plugins.alm;

public class Constants {

	/**
	 * Query parameter names that the dynamic-values and test-asset controllers read for filtering
	 * and for limiting results.
	 */
	public static final String FILTER_KEY = "filter";
	public static final String MAX_RESULTS = "max_results";
	
	// static strings
	public static final String URL = "url";
	public static final String USER = "username";
	public static final String PASSWORD = "password";
	public static final String DOMAIN = "domain";
	public static final String PROJECT = "project";
	public static final String FOLDER = "folder";
	public static final String TEST_SET = "testset";
	public static final String TEST = "test";
	public static final String HOST = "host";
	public static final String TIMEOUT = "timeout";
	public static final String EXECUTION_ID = "executionId";
	
	public static final int POLLING_INTERVAL = 2000;
	public static final String ALM_URL_CONTEXT = "qcbin";
	/**
	 * Resolves to /qcbin/authentication-point/authenticate, which sits outside the rest and api
	 * trees, so it is built from the context directly.
	 */
	public static final String AUTH_API = String.format("/%s/authentication-point/authenticate", ALM_URL_CONTEXT);
    private static final String ALM_API = String.format("/%s/api", ALM_URL_CONTEXT);
    private static final String ALM_REST_API = String.format("/%s/rest", ALM_URL_CONTEXT);
    public static final String SESSION_API = ALM_REST_API + "/site-session";
    public static final String DOMAINS_API = ALM_API + "/domains";
    /**
     * One placeholder: formatting with domain D yields /qcbin/api/domains/D/projects.
     */
    public static final String PROJECTS_API = DOMAINS_API + "/%s/projects";
    /**
     * Two placeholders, domain first and then project: D and P give
     * /qcbin/rest/domains/D/projects/P/test-set-folders, and the next two paths follow the same
     * order.
     */
    public static final String TEST_SETS_FOLDERS_API = ALM_REST_API + "/domains/%s/projects/%s/test-set-folders";
    public static final String TEST_SETS_API = ALM_REST_API + "/domains/%s/projects/%s/test-sets";
    public static final String TESTS_API = ALM_REST_API + "/domains/%s/projects/%s/test-instances";
    
    /**
     * Spells out /qcbin literally instead of using ALM_URL_CONTEXT, so a change to the context
     * must be made here as well.
     */
    public static final String SERVER_TIME_API = "/qcbin/rest/server/time";
    
	/**
	 * Property keys as named in incoming endpoint and task inputs; most of them carry an alm
	 * prefix, unlike the short keys above.
	 */
	public static final String ALM_RUN_TYPE = "runType";
	public static final String ALM_RUN_MODE = "almRunMode";
	public static final String ALM_URL = "almServerUrl";
	public static final String ALM_USER = "almUserName";
	public static final String ALM_PASSWORD = "almPassword";
	public static final String ALM_DOMAIN = "almDomain";
	public static final String ALM_PROJECT = "almProject";
	public static final String ALM_TEST_SET = "TestSet1";
	public static final String ALM_TIMEOUT = "almTimeout";
	public static final String ALM_HOST = "almRunHost";
	public static final String ALM_OUTPUT_FILE = "resultsFilename";
	public static final String EXEC_TYPE = "execType";
	
	public static final String TEST_SUITE = "testSuite";
	public static final String TEST_SOURCE_TEST_SUITE_NAME = "test_source.test_suite_name";
	public static final String ENDED = "Ended";
	/**
	 * Uses 24-hour hours (HH), so an hour field of 13 means 1 pm; the parsed text must match this
	 * layout exactly.
	 */
	public static final String INPUT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String SERVER_TIME = "ServerTime";
	public static final String DATE_TIME = "DateTime";
}
