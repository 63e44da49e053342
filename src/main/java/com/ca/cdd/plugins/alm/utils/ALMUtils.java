package com.ca.cdd.plugins.alm.utils;

import com.ca.cdd.plugins.alm.Constants;
import com.ca.cdd.plugins.alm.excpetions.ALMException;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.exceptions.PluginConnectionException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingEndpointItemException;
import com.ca.cdd.plugins.shared.exceptions.PluginMissingInputException;
import com.ca.cdd.plugins.shared.utils.JsonUtils;
import com.ca.cdd.plugins.shared.utils.UrlUtils;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.SerializablePair;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ALMUtils {

    /**
     * Passed as the fields query parameter when listing test sets; last-modified is included
     * because entityToPair puts it in every returned pair.
     */
    private static final String LIST_TESTSET_RETURNED_FIELDS = "id,name,parent-id,last-modified";
    /**
     * Folder listings also ask for hierarchical-path, which getHierarchicalPath reads to build the
     * prefix query in getTestSetLists; parent-id feeds buildPathToRoot.
     */
    private static final String LIST_TESTSET_FOLDER_RETURNED_FIELDS = "id,name,parent-id,last-modified,hierarchical-path";
    private static final Logger logger = LoggerFactory.getLogger(ALMUtils.class);

    /**
     * Milliseconds, used for the connect, connection-pool lease and socket read timeouts alike, so
     * each wait may last up to 60 seconds.
     */
    private static final int CONNECT_TIMEOUT = 60000;
    /**
     * Static and shared by every caller in the process, so entries persist across calls until
     * removed; getTestExecMap hands out this same map object.
     */
    private static Map<String, ALMExecutionInstance> testExecMap = new HashMap<>();

    /**
     * Always throws; it never returns normally.
     */
    private static void throwNotAuthorized(String url) {
        throw new PluginConnectionException(url, PluginConnectionException.ConnectionErrorReason.UNAUTHORIZED);
    }

    /**
     * Accepts only 200 and 201. A 401 becomes an unauthorized connection error for the given url,
     * and any other status, for example 404 with reason Not Found, becomes a
     * GenericPluginException reading "Failed to communicate with server [http status 404 Not
     * Found]".
     */
    private static void validateResponseCode(HttpResponse response, String url) {
        int responseStatusCode = response.getStatusLine().getStatusCode();
        switch (responseStatusCode) {
            case HttpStatus.SC_OK:
            case HttpStatus.SC_CREATED:
                return;
            case HttpStatus.SC_UNAUTHORIZED:
                throwNotAuthorized(url);
                // Not reached in practice because throwNotAuthorized always throws.
                break;
        }

        String message = String.format("Failed to communicate with server [http status %d %s]",
                responseStatusCode, response.getStatusLine().getReasonPhrase());
        throw new GenericPluginException(message);
    }

    /**
     * Returns null when the response declares a zero content length; an unknown length (-1) is
     * still read and parsed as a JSON object. The stream is closed in finally, and an error while
     * closing is dropped so it does not replace the parsed result or the read error.
     */
    private static JSONObject getEntity(HttpResponse response, String url) throws IOException {
        JSONObject object = null;
        InputStream content = null;
        try {
            if (response.getEntity().getContentLength() != 0) {
                content = response.getEntity().getContent();
                object = JsonUtils.jsonObjectFromInputStream(content);
            }
        } catch (IOException e) {
            logger.error(String.format("Failed getting entity from HTTP response to %s", url), e);
            throw e;
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                }
            }
        }

        return object;
    }

    /**
     * Reads the body line by line into one string, dropping the line breaks, parses it as XML and
     * returns the text of the first DateTime element inside the first ServerTime element. Returns
     * an empty string when the body has zero length or holds no ServerTime element.
     */
    private static String getXMLEntity(HttpResponse response) throws Exception {
        String serverTime = "";
        if (response.getEntity().getContentLength() != 0) {
            try (InputStream content = response.getEntity().getContent();
                 BufferedReader in = new BufferedReader(new InputStreamReader(content, StandardCharsets.UTF_8))) {
                StringBuffer xmlContent = new StringBuffer();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    xmlContent.append(inputLine);
                }
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // The response must not pull in external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setExpandEntityReferences(false);
                Document doc = factory.newDocumentBuilder()
                        .parse(new InputSource(new StringReader(xmlContent.toString())));
                NodeList serverTimeNodes = doc.getElementsByTagName("ServerTime");
                if (serverTimeNodes.getLength() > 0) {
                    Element serverTimeElement = (Element) serverTimeNodes.item(0);
                    serverTime = serverTimeElement.getElementsByTagName("DateTime").item(0).getTextContent();
                }
            }
        }

        return serverTime;
    }

    /**
     * Shared by every JSON call: applies the timeouts, asks for JSON, validates the status and
     * parses the body. An unknown host is rethrown as a connection error naming endpointUrl, which
     * callers pass as the server base url rather than the full request URI.
     */
    private static JSONObject executeGenericRequest(ALMContextClient client, HttpRequestBase httpCall, String endpointUrl)
            throws IOException {
        // Set on each request object, since a fresh HttpGet, HttpPost or HttpDelete is built for
        // every call.
        httpCall.setConfig(buildRequestConfiguration());
        httpCall.addHeader("Accept", ContentType.APPLICATION_JSON.toString());
        try {
            logger.debug("executing [{} {}]", httpCall.getMethod(), httpCall.getURI().toASCIIString());
            HttpResponse response = client.getClient().execute(httpCall, client.getContext());
            logger.debug("response = [{}]", response.getStatusLine().getReasonPhrase());
            validateResponseCode(response, endpointUrl);
            return getEntity(response, httpCall.getURI().toASCIIString());
        } catch (UnknownHostException e) {
            throw new PluginConnectionException(endpointUrl, PluginConnectionException.ConnectionErrorReason.UNKNOWN_HOST);
        }
    }

    /**
     * Same steps as executeGenericRequest, but it asks for XML and returns the server-time text
     * extracted by getXMLEntity instead of a JSON object.
     */
    private static String executeGenericRequestXML(ALMContextClient client, HttpRequestBase httpCall, String endpointUrl)
            throws Exception {
        httpCall.setConfig(buildRequestConfiguration());
        httpCall.addHeader("Accept", ContentType.APPLICATION_XML.toString());
        try {
            logger.debug("executing [{} {}]", httpCall.getMethod(), httpCall.getURI().toASCIIString());
            HttpResponse response = client.getClient().execute(httpCall, client.getContext());
            logger.debug("response = [{}]", response.getStatusLine().getReasonPhrase());
            validateResponseCode(response, endpointUrl);
            return getXMLEntity(response);
        } catch (UnknownHostException e) {
            throw new PluginConnectionException(endpointUrl, PluginConnectionException.ConnectionErrorReason.UNKNOWN_HOST);
        }
    }

    /**
     * Sends a GET to the auth endpoint and discards the body; any status other than 200 or 201
     * throws through validateResponseCode, so returning normally means the server accepted the
     * request.
     */
    public static void authenticate(ALMContextClient client) throws URISyntaxException, IOException {
        executeGetRequest(client, Constants.AUTH_API, null);
    }

    /**
     * Resolves relativePath against the client's base url with the given query parameters, or none
     * when null, and returns the parsed body, which is null for a zero-length response.
     */
    private static JSONObject executeGetRequest(ALMContextClient client, String relativePath, Map<String, String> queryParams)
            throws URISyntaxException, IOException {
        URI uri = UrlUtils.buildUri(client.getUrl(), relativePath, queryParams);
        return executeGenericRequest(client, new HttpGet(uri), client.getUrl());
    }

    /**
     * The response body, if any, is discarded; only the status check can fail the call.
     */
    private static void executePostRequest(ALMContextClient client, String relativePath, Map<String, String> queryParams)
            throws URISyntaxException, IOException {
        URI uri = UrlUtils.buildUri(client.getUrl(), relativePath, queryParams);
        executeGenericRequest(client, new HttpPost(uri), client.getUrl());
    }

    /**
     * As with the POST helper, the body is discarded and only the status check can fail the call.
     */
    private static void executeDeleteRequest(ALMContextClient client, String relativePath, Map<String, String> queryParams)
            throws URISyntaxException, IOException {
        URI uri = UrlUtils.buildUri(client.getUrl(), relativePath, queryParams);
        executeGenericRequest(client, new HttpDelete(uri), client.getUrl());
    }

    private static RequestConfig buildRequestConfiguration() {
        return RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setConnectionRequestTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(CONNECT_TIMEOUT)
                .build();
    }

    /**
     * Fetches all domains in one request with include-projects-info=y and maps each domain name to
     * the names of its projects. Collectors.toMap throws IllegalStateException if two domains
     * share a name, and URI or I/O failures are logged and rethrown as GenericPluginException.
     */
    private static Map<String, List<String>> listDomainsWithProjects(ALMContextClient client) {
        try {
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("include-projects-info", "y");
            JSONObject object = executeGetRequest(client, Constants.DOMAINS_API, queryParams);
            logger.debug("Domains Information: {}", object.toJSONString());

            List<DomainWithProjects> domainsWithProjects = JsonUtils.listFromJson(object, "$.results", null, DomainWithProjects.class);
            return domainsWithProjects.stream()
                    .collect(Collectors.toMap(ALMNamedObject::getName,
                            listEntry -> listEntry.getProjects().stream()
                                    .map(ALMNamedObject::getName)
                                    .collect(Collectors.toList())));
        } catch (URISyntaxException | IOException e) {
            logger.error("Failed getting the domains information.", e);
            throw new GenericPluginException(String.format("Failed getting the domains information: %s", e.getMessage()));
        }
    }

    /**
     * Keeps domain names containing filter as a case-insensitive substring, then at most maxResult
     * of them; a filter of "qa" keeps "QA_Main" and "dev-qa", and an empty filter keeps every
     * domain. The order follows the map's key iteration and is not sorted.
     */
    public static List<String> listDomains(ALMContextClient client, Long maxResult, String filter) {
        Map<String, List<String>> domainsWithProjects = listDomainsWithProjects(client);
        return domainsWithProjects.keySet().stream()
                .filter(domain -> StringUtils.containsIgnoreCase(domain, filter))
                .limit(maxResult)
                .collect(Collectors.toList());
    }

    /**
     * Unlike listDomains, this queries the domain-specific projects endpoint, so domain is
     * formatted into PROJECTS_API. The same case-insensitive substring filter and maxResult cap
     * are applied afterwards on the client side.
     */
    public static List<String> listProjects(ALMContextClient client, String domain, Long maxResult, String filter) {
        List<String> allProjects = new ArrayList<>();
        try {
            JSONObject object = executeGetRequest(client, String.format(Constants.PROJECTS_API, domain), null);
            logger.debug("Projects Information: {}", object.toJSONString());
            List<ALMNamedObject> projects = JsonUtils.listFromJson(object, "$.results", null, ALMNamedObject.class);
            allProjects.addAll(projects.stream().map(ALMNamedObject::getName).collect(Collectors.toList()));
        } catch (URISyntaxException | IOException e) {
            logger.error("Failed getting the projects information.", e);
            throw new GenericPluginException(String.format("Failed getting the projects information: %s", e.getMessage()));
        }

        return allProjects.stream()
                .filter(project -> StringUtils.containsIgnoreCase(project, filter))
                .limit(maxResult)
                .collect(Collectors.toList());
    }

    /**
     * Builds the nested pair ((id, last-modified), name); for an entity with id 12 named Smoke the
     * result is ((12, its last-modified text), "Smoke"). A missing last-modified field leaves null
     * in that slot.
     */
    private static SerializablePair entityToPair(ALMEntity entity) {
        return new SerializablePair(new SerializablePair(getEntityId(entity), getEntityModifiedDate(entity)), getEntityName(entity));
    }

    /**
     * Resolves the folder path to its id, then lists the test sets directly under that folder
     * whose name matches filter. All of this runs inside one login session, which the finally
     * block closes even if the folder cannot be found.
     */
    public static List<SerializablePair> listTestSets(ALMContextClient client, String domain, String project, String folder, Long maxResult, String filter) {
        openLoginSession(client);
        List<ALMEntity> testSets;
        try {
            Long testSetFolderId = getTestSetFolderId(client, domain, project, folder);
            // The query needs the name value in single quotes, so Smoke becomes 'Smoke'; an empty
            // or null filter is left alone and generateQueryFilter turns it into the wildcard *.
            if (StringUtils.isNotEmpty(filter)) {
                filter = String.format("'%s'", filter);
            }
            testSets = listTestSets(client, domain, project, maxResult, filter, testSetFolderId);
        } finally {
            closeLoginSession(client);
        }
        // Converting to pairs needs no server call, so it happens after the session is closed.
        return testSets.stream().map(ALMUtils::entityToPair).collect(Collectors.toList());
    }

    /**
     * Unlike listTestSets, this matches on the folder's hierarchical-path as a prefix, so any test
     * set whose folder path begins with that folder's path is returned, up to maxResults.
     */
    public static List<SerializablePair> getTestSetLists(ALMContextClient client, String domain, String project, String folder, Long maxResults) {
        openLoginSession(client);
        List<ALMEntity> testSets;
        try {
            logger.info("Test set is empty ,hence retrieving hierarchical-path instead. ");
            String hierarchicalPath = getHierarchicalPath(client, domain, project, folder);
            testSets = listTestSets(client, domain, project, maxResults, hierarchicalPath);
        } finally {
            closeLoginSession(client);
        }
        return testSets.stream().map(ALMUtils::entityToPair).collect(Collectors.toList());
    }

    /**
     * Returns the DateTime text from the server's XML time endpoint, or an empty string on any
     * failure, because every exception is logged and swallowed here.
     * getTimeZoneAdjustedModifiedDate parses its server-time argument as yyyy-MM-dd HH:mm:ss and
     * returns null for an empty string.
     */
    public static String getServerTime(ALMContextClient client) {
        openLoginSession(client);
        String serverTime = "";
        try {
            URI uri = UrlUtils.buildUri(client.getUrl(), "/qcbin/rest/server/time");
            serverTime = executeGenericRequestXML(client, new HttpGet(uri), client.getUrl());
        } catch (Exception e) {
            logger.error("Unable to get ALM server time", e);
        } finally {
            closeLoginSession(client);
        }
        return serverTime;
    }

    /**
     * Appends * to the path inside the query, so a folder path P1 yields
     * {test-set-folder.hierarchical-path[P1*]} and matches every folder path starting with P1.
     */
    private static List<ALMEntity> listTestSets(ALMContextClient client, String domain, String project, Long maxResult, String hierarchicalPath) {
        String query = String.format("{test-set-folder.hierarchical-path[%s*]}", hierarchicalPath);
        return listEntities(client, String.format(Constants.TEST_SETS_API, domain, project), query, maxResult, LIST_TESTSET_RETURNED_FIELDS);
    }

    /**
     * getAlmEntity throws ALMException when the folder is not found, so get() always has a value
     * here; the result is null if the folder came back without a hierarchical-path field.
     */
    private static String getHierarchicalPath(ALMContextClient client, String domain, String project, String testSetFolder) {
        Optional<ALMEntity> foundEntity = getAlmEntity(client, domain, project, testSetFolder);
        return getHierarchicalPath(foundEntity.get());
    }

    /**
     * Resolves the folder path and then the test set inside it to an id, then lists that set's
     * test instances, all within one login session closed in finally.
     */
    public static List<SerializablePair> listTests(ALMContextClient client, String domain, String project, String folder, String testSet, Long maxResult, String filter) {
        openLoginSession(client);
        List<ALMEntity> tests;
        try {
            Long testSetId = getTestSetId(client, domain, project, folder, testSet);
            tests = listTests(client, domain, project, maxResult, filter, testSetId);
        } finally {
            closeLoginSession(client);
        }
        return tests.stream().map(ALMUtils::entityToPair).collect(Collectors.toList());
    }

    /**
     * Checks only the domain and project, since folder and test set are passed as null.
     */
    public static void validateEntitiesExistence(ALMContextClient client, String domain, String project) {
        validateEntitiesExistence(client, domain, project, null, null, null);
    }

    /**
     * Each level is checked only after the one above it exists, and names are compared exactly. An
     * unknown domain or project throws PluginMissingEndpointItemException, and a blank folder or
     * test set skips that step. A folder or test set that cannot be found fails inside
     * getTestSetFolderId or getTestSetId; the ids they return are only logged.
     */
    public static void validateEntitiesExistence(ALMContextClient client, String domain, String project, String folder,
                                                 String testSet, String test) {
        Map<String, List<String>> domains = listDomainsWithProjects(client);
        if (!domains.keySet().contains(domain)) {
            throw new PluginMissingEndpointItemException("domain", domain);
        }

        // get() is non-null here because the domain key was confirmed above.
        if (!domains.get(domain).contains(project)) {
            throw new PluginMissingEndpointItemException("project", project);
        }

        if (StringUtils.isNotBlank(folder)) {
            Long testSetFolderId = getTestSetFolderId(client, domain, project, folder);
            logger.debug("Folder '{}' id: '{}'", folder, testSetFolderId);

            if (StringUtils.isNotBlank(testSet)) {
                Long testSetId = getTestSetId(client, domain, project, testSetFolderId, testSet);
                logger.debug("Test Set '{}' id: '{}'", testSet, testSetId);
            }
        }
    }

    /**
     * A null map fails with PluginMissingInputException naming taskProperties; otherwise domain,
     * project, folder and host are passed to PropertiesValidator as required names.
     */
    public static void validateTaskProperties(Map<String, String> taskProperties) {
        if (taskProperties == null) {
            throw new PluginMissingInputException("taskProperties");
        }

        PropertiesValidator.validateMissingProperties(taskProperties, new String[]{"domain", "project", "folder", "host"});
    }

    /**
     * Jackson binding target for one named item in an ALM results array; any JSON property other
     * than name is ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ALMNamedObject {
        private String name;

        String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * A domain entry as returned with include-projects-info=y: its name plus a nested projects
     * array of named items.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DomainWithProjects extends ALMNamedObject {
        private List<ALMNamedObject> projects;

        List<ALMNamedObject> getProjects() {
            return projects;
        }

        public void setProjects(List<ALMNamedObject> projects) {
            this.projects = projects;
        }
    }

    /**
     * One entity from an $.entities array. Its data arrive as a Fields list of name and values
     * entries, read through getEntityFieldByName rather than typed properties.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ALMEntity {
        @JsonProperty("Fields")
        private List<ALMEntityField> fields;

        List<ALMEntityField> getFields() {
            return fields;
        }

        public void setFields(List<ALMEntityField> fields) {
            this.fields = fields;
        }
    }

    /**
     * One entry of an entity's Fields array, whose JSON name key is spelled Name. values starts as
     * an empty list, so a bare ALMEntityField, as used by getEntityFieldByName for a missing
     * field, yields no value instead of failing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ALMEntityField {
        @JsonProperty("Name")
        private String name;
        private List<ALMEntityFieldValue> values = new ArrayList<>();

        List<ALMEntityFieldValue> getValues() {
            return values;
        }

        public void setValues(List<ALMEntityFieldValue> values) {
            this.values = values;
        }

        String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Single value of an entity field; only the first value of a field is ever read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class ALMEntityFieldValue {

        private String value;

        String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Shared listing call for folders, test sets and tests: sends fields, page-size and query as
     * parameters and binds the $.entities array to ALMEntity objects. A null maxResult sends
     * page-size=max, and URI or I/O failures become GenericPluginException naming the url.
     */
    private static List<ALMEntity> listEntities(ALMContextClient client, String url, String query, Long maxResult, String returnedFields) {
        try {
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("fields", returnedFields);
            queryParams.put("page-size", maxResult == null ? "max" : String.valueOf(maxResult));
            queryParams.put("query", query);
            logger.debug("Entities Query: {}; {}", url, query);
            JSONObject response = executeGetRequest(client, url, queryParams);
            logger.debug("Entities Information: {}", response.toJSONString());

            return JsonUtils.listFromJson(response, "$.entities", null, ALMEntity.class);
        } catch (URISyntaxException | IOException e) {
            logger.error(String.format("Failed getting entities information from '%s'", url), e);
            throw new GenericPluginException(String.format("Failed getting entities information from '%s': %s", url, e.getMessage()));
        }
    }

    /**
     * Lists test-set folders whose name matches filter, limited to children of parentId when it is
     * given; getAlmEntity passes null for both maxResult and parentId to search the whole project.
     */
    private static List<ALMEntity> listTestSetFolders(ALMContextClient client, String domain, String project,
                                                      Long maxResult, String filter, Long parentId) {
        String query = generateQueryFilter(filter, parentId);
        return listEntities(client, String.format(Constants.TEST_SETS_FOLDERS_API, domain, project), query, maxResult, LIST_TESTSET_FOLDER_RETURNED_FIELDS);
    }

    /**
     * Builds the ALM query string: filter 'Root' with parentId 5 gives
     * {name['Root'];parent-id[5]}, a null parentId gives {name['Root']}, and a blank filter
     * becomes the wildcard, giving {name[*]}. The filter is inserted as given, so callers add any
     * quotes.
     */
    private static String generateQueryFilter(String filter, Long parentId) {
        if (StringUtils.isBlank(filter)) {
            filter = "*";
        }

        String parentIdFilter = null;
        String nameFilter = String.format("name[%s]", filter);
        if (parentId != null) {
            parentIdFilter = String.format("parent-id[%d]", parentId);
        }
        return parentIdFilter != null ? String.format("{%s;%s}", nameFilter, parentIdFilter) : String.format("{%s}", nameFilter);
    }

    /**
     * Lists test sets directly under the folder with id testSetsFolderId whose name matches
     * filter, capped at maxResult through the page size.
     */
    private static List<ALMEntity> listTestSets(ALMContextClient client, String domain, String project,
                                                Long maxResult, String filter, Long testSetsFolderId) {
        String query = generateQueryFilter(filter, testSetsFolderId);
        return listEntities(client, String.format(Constants.TEST_SETS_API, domain, project), query, maxResult, LIST_TESTSET_RETURNED_FIELDS);
    }

    /**
     * Asks the server for every instance of the test set, with cycle-id equal to testSetId and no
     * page-size cap, then filters on the client, so maxResult applies only after the name filter.
     */
    private static List<ALMEntity> listTests(ALMContextClient client, String domain, String project, Long maxResult, String filter, Long testSetId) {
        String returnedFields = "id,name";
        String query = String.format("{cycle-id[%d]}", testSetId);
        List<ALMEntity> allTestSetInstances = listEntities(client, String.format(Constants.TESTS_API, domain, project), query, null, returnedFields);
        return allTestSetInstances.stream()
                .filter(instance -> getEntityName(instance).matches(filter))
                .limit(maxResult)
                .collect(Collectors.toList());
    }

    /**
     * Walks parent ids upward, prefixing each parent name and a backslash, and stops at parent id
     * -1 or at a parent not among the fetched folders. Example: Leaf (parent 3), Sub with id 3
     * (parent 1), and Root with id 1 whose own parent is not in the map gives Root\Sub\Leaf.
     */
    private static String buildPathToRoot(ALMEntity candidate, Map<Long, ALMEntity> idsToEntity) {
        StringBuilder builder = new StringBuilder(getEntityName(candidate));
        Long parentId = getEntityParentId(candidate);
        while (parentId != -1) {
            ALMEntity parentEntity = idsToEntity.get(parentId);
            if (parentEntity == null) {
                return builder.toString();
            }
            // The separator goes in first and the name in front of it, since both are inserted at
            // index 0.
            builder.insert(0, '\\');
            builder.insert(0, getEntityName(parentEntity));
            parentId = getEntityParentId(parentEntity);
        }

        return builder.toString();
    }

    /**
     * Resolves a full folder path to the folder's numeric id; getAlmEntity throws when no folder
     * matches, so get() is always populated here.
     */
    private static Long getTestSetFolderId(ALMContextClient client, String domain, String project, String testSetFolder) {
        Optional<ALMEntity> foundEntity = getAlmEntity(client, domain, project, testSetFolder);
        return getEntityId(foundEntity.get());
    }

    /**
     * Fetches, in one query, every folder whose name equals any segment of the path, then keeps
     * the first whose name is the last segment and whose rebuilt path equals the requested path
     * exactly. Example: Root\Sub becomes the filter 'Root' OR 'Sub', and a Sub folder under
     * another parent rebuilds to a different path and is rejected.
     */
    private static Optional<ALMEntity> getAlmEntity(ALMContextClient client, String domain, String project, String testSetFolder) {
        String filter = StringUtils.replace(testSetFolder, "\\", "' OR '");
        filter = String.format("'%s'", filter);
        List<ALMEntity> testSetFolders = listTestSetFolders(client, domain, project, null, filter, null);
        Map<Long, ALMEntity> idsToEntity = testSetFolders.stream().collect(Collectors.toMap(
                ALMUtils::getEntityId,
                entity -> entity));

        // lastIndexOf returns -1 when there is no backslash, so a single-segment path keeps the
        // whole string as the leaf.
        String leafElement = testSetFolder.substring(testSetFolder.lastIndexOf('\\') + 1, testSetFolder.length());
        Optional<ALMEntity> foundEntity = testSetFolders.stream()
                .filter(entity -> leafElement.equals(getEntityName(entity)))
                .filter(entity -> StringUtils.equals(buildPathToRoot(entity, idsToEntity), testSetFolder))
                .findFirst();

        // Reached when no fetched folder has both the right leaf name and the right rebuilt path,
        // including when the query returned no folders at all.
        if (!foundEntity.isPresent()) {
            String helpMsg = "\nPlease specify the full path to the folder including the top level Root folder.\n" +
                    "For example: Root\\TestSetFolder";
            throw new ALMException("test-set-folder", testSetFolder, helpMsg);
        }

        return foundEntity;
    }

    /**
     * Two-step lookup: folder path to folder id, then test set name to id within that folder; each
     * step throws if its item is missing.
     */
    private static Long getTestSetId(ALMContextClient client, String domain, String project, String testSetFolder, String testSet) {
        Long testSetFolderId = getTestSetFolderId(client, domain, project, testSetFolder);
        return getTestSetId(client, domain, project, testSetFolderId, testSet);
    }

    /**
     * Quotes the name for an exact match and asks for a single result under the folder. An empty
     * result throws PluginMissingEndpointItemException for testset; otherwise the first entity's
     * id is returned.
     */
    private static Long getTestSetId(ALMContextClient client, String domain, String project, Long testSetFolderId, String testSet) {
        String filter = String.format("'%s'", testSet);
        List<ALMEntity> testSets = listTestSets(client, domain, project, 1L, filter, testSetFolderId);
        if (CollectionUtils.isEmpty(testSets)) {
            throw new PluginMissingEndpointItemException("testset", testSet);
        }

        return getEntityId(testSets.get(0));
    }

    /**
     * Opens a server session by POSTing to SESSION_API before the calls that use it. URI and I/O
     * failures are only logged, so the caller carries on, while a status other than 200 or 201
     * still throws through validateResponseCode.
     */
    private static void openLoginSession(ALMContextClient client) {
        try {
            executePostRequest(client, Constants.SESSION_API, null);
        } catch (URISyntaxException | IOException e) {
            logger.error("Failed creating login session. Most probably subsequent queries will fail", e);
        }
    }

    /**
     * DELETE on the same endpoint; as when opening, URI and I/O failures are logged and not
     * rethrown.
     */
    private static void closeLoginSession(ALMContextClient client) {
        try {
            executeDeleteRequest(client, Constants.SESSION_API, null);
        } catch (URISyntaxException | IOException e) {
            logger.error("Failed closing login session.", e);
        }
    }

    /**
     * Parses the parent-id text as a Long; a missing field gives null text, which Long.valueOf
     * rejects with NumberFormatException.
     */
    private static Long getEntityParentId(ALMEntity entity) {
        return Long.valueOf(getEntityFieldByName(entity, "parent-id"));
    }

    /**
     * Same parsing for the id field, which serves as the map key in getAlmEntity and as the id
     * returned by the lookups.
     */
    private static Long getEntityId(ALMEntity entity) {
        return Long.valueOf(getEntityFieldByName(entity, "id"));
    }

    /**
     * Null when the entity has no name field.
     */
    private static String getEntityName(ALMEntity entity) {
        return getEntityFieldByName(entity, "name");
    }

    /**
     * Shifts an ALM timestamp by the gap between the local clock and the ALM server clock.
     * Example: local now 10:05:00 with server time 10:00:00 gives a diff of 300000 ms, so a
     * modified time of 09:00:00 comes back as the epoch millis of 09:05:00. Any parse failure,
     * including an empty server time, is logged and null is returned.
     */
    public static Long getTimeZoneAdjustedModifiedDate(String modifiedDate, String almServerTime) {
        Long modifiedTime = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date systemTimestamp = new Date(System.currentTimeMillis());
            Date almServerTimestamp = formatter.parse(almServerTime);
            Long diff = systemTimestamp.getTime() - almServerTimestamp.getTime();
            logger.debug("SystemTime {} and AlmServer TimeDiff {} ms", systemTimestamp, diff);

            Date testModifiedTimestamp = formatter.parse(modifiedDate);
            modifiedTime = testModifiedTimestamp.getTime() + diff;
            logger.debug("TestSetModifiedTime {} ms and Time-adjusted TestSetModifiedTime {} ms",
                    testModifiedTimestamp.getTime(), modifiedTime);
        } catch (Exception e) {
            logger.error("Unable to set Test set modified date", e);
        }
        return modifiedTime;
    }

    /**
     * Kept as the raw text of the last-modified field.
     */
    private static String getEntityModifiedDate(ALMEntity entity) {
        return getEntityFieldByName(entity, "last-modified");
    }

    /**
     * Returns the first value of the first field named fieldName, or null when the field is absent
     * or has no values. The empty ALMEntityField and ALMEntityFieldValue defaults turn both cases
     * into a null result rather than an exception.
     */
    private static String getEntityFieldByName(ALMEntity entity, final String fieldName) {
        Optional<ALMEntityField> foundField = entity.getFields().stream()
                .filter(field -> StringUtils.equals(field.getName(), fieldName)).findFirst();
        return foundField.orElse(new ALMEntityField()).getValues().stream()
                .findFirst().orElse(new ALMEntityFieldValue()).getValue();
    }

    /**
     * Read from folder entities fetched with LIST_TESTSET_FOLDER_RETURNED_FIELDS, which includes
     * hierarchical-path.
     */
    private static String getHierarchicalPath(ALMEntity entity) {
        return getEntityFieldByName(entity, "hierarchical-path");
    }

    /**
     * Returns the shared map itself, so changes made through it are seen by every other user of
     * this class.
     */
    public static Map<String, ALMExecutionInstance> getTestExecMap() {
        return testExecMap;
    }

    /**
     * A key that is already present has its instance replaced.
     */
    public static void addToTestExecMap(String key, ALMExecutionInstance ref) {

        logger.info("Adding  key:{}  & value:{} ", key, ref);
        testExecMap.put(key, ref);
        logger.info("Current Map entries size:{}", testExecMap.size());
    }

    /**
     * True only when the key was present with a non-null value.
     */
    public static boolean removeFromTestExecMap(String key) {
        return testExecMap.remove(key) != null;
    }

}
