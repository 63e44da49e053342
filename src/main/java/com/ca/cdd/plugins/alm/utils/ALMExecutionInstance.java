/*
 * Runs a bundled HpToolsLauncher.exe against an ALM server and reports the results through the
 * CommandNotifier passed to the constructor. It runs either one test set described by the input
 * properties, or each TestSuite in a list; which one depends on whether a list was passed to the
 * constructor. For each launch it makes a temp folder named after the execution id, writes a
 * properties file there, starts the process with that file, reads its stdout (sending RUNNING
 * updates along the way), waits for it to exit, and parses the `testcase` elements of the XML
 * result file into ALMTestCase objects, which become the final response. The instance holds the
 * input properties, the suite list, the accumulated suite results and a volatile stop flag that
 * another thread may set while suites are running.
 */
package com.ca.cdd.plugins.alm.utils;

import com.ca.cdd.plugins.shared.async.Command;
import com.ca.cdd.plugins.shared.async.CommandNotifier;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.exceptions.XmlEntityNotFoundException;
import com.ca.cdd.plugins.shared.utils.UrlUtils;
import com.ca.cdd.plugins.shared.utils.XmlUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.TestCaseResult;
import com.ca.rp.plugins.dto.model.TestSuite;
import com.ca.rp.plugins.dto.model.TestSuiteResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuiteExecutionStatus;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ALMExecutionInstance extends Command {

    //--------------------------------------------------------------------------------------------
    // Static stuff
    //--------------------------------------------------------------------------------------------
    private static final Logger logger = LoggerFactory.getLogger(ALMExecutionInstance.class);
    /**
     * Format template filled with the execution id and resolved under java.io.tmpdir. The id never
     * changes for an instance, so every launch from one instance uses the same folder path, and
     * runTestSuites deletes and re-creates it for each suite.
     */
    private static final String ALM_EXECUTIONS_FOLDER = ".alm-executions/%s";
    /**
     * The XML result file the launcher is told to write, through the resultsFilename property; the
     * response builders parse it afterwards.
     */
    private static final String ALM_OUTPUT_FILE_NAME = "output.xml";
    /**
     * The file handed to the launcher through "-paramfile"; it carries every setting for the run.
     */
    private static final String ALM_PROPERTIES_FILE_NAME = "execution.properties";
    /**
     * Written as almTimeout only when the task gives no non-blank timeout, stored as its decimal
     * string "60000".
     */
    private static final Long DEFAULT_TIMEOUT = 60000L;
    /**
     * Any stdout line that starts with one of these prefixes is left out of the detailed message
     * returned by collectProcessOutput. Such lines are still checked for "Running test:" and still
     * go to the trace log. The first entry includes the literal double quotes.
     */
    private static final List<String> IGNORED_OUTPUT_PREFIXES = Arrays.asList(
            "\"Started...\"",
            "Timeout is set to:",
            "Run mode is set to:",
            "Run status:",
            "Starting test set execution",
            "=============="
    );
    //--------------------------------------------------------------------------------------------
    // Execution instance stuff
    //--------------------------------------------------------------------------------------------
    private Map<String, String> inputProperties;
    /**
     * Taken from the notifier's command id; it names the execution folder and tags the log lines.
     */
    private String executionId;

    /**
     * Turns a task property value into the value written to the launcher's properties file; the
     * resolvers are registered in propertiesValuesMap.
     */
    public interface ValueResolver {
        String resolve(String value);
    }

    /**
     * Task property name to launcher property name; a key with no entry is written under its own
     * name.
     */
    private static final Map<String, String> propertiesKeysMap = new HashMap<>();
    /**
     * Per-key value transformation, keyed by the task property name (before renaming); a key with
     * no entry keeps its value unchanged.
     */
    private static final Map<String, ValueResolver> propertiesValuesMap = new HashMap<>();

    static {
        // Both maps are filled when the class is loaded, so they are ready before any instance
        // writes a properties file.
        initPropertiesKeysMap();
        initPropertiesValuesMap();
    }



    private static void initPropertiesValuesMap() {
        // The password goes into the file only in encrypted form; buildProcess then calls
        // exportKey on the child's environment.
        propertiesValuesMap.put("password", ALMPasswordEncryption::encryptPassword);
        // The server URL is trimmed with UrlUtils.trimUrl and "/qcbin" is appended, so a trimmed
        // value X is written as "X/qcbin".
        propertiesValuesMap.put("url", originalValue -> String.format("%s/%s", UrlUtils.trimUrl(originalValue), "qcbin"));
    }

    private static void initPropertiesKeysMap() {
        // For example, the task key "url" is written as "almServerUrl" and "timeout" as
        // "almTimeout"; unlisted keys such as "execType" pass through unchanged.
        propertiesKeysMap.put("url", "almServerUrl");
        propertiesKeysMap.put("username", "almUserName");
        propertiesKeysMap.put("password", "almPassword");
        propertiesKeysMap.put("domain", "almDomain");
        propertiesKeysMap.put("project", "almProject");
        propertiesKeysMap.put("timeout", "almTimeout");
        propertiesKeysMap.put("host", "almRunHost");
    }

    /**
     * Single test-set mode: testSuites stays null, so run() chooses runTestSuite.
     */
    ALMExecutionInstance(Map<String, String> properties, CommandNotifier commandNotifier) {
        super(commandNotifier);
        this.inputProperties = properties;
        this.executionId = commandNotifier.getCommandId();
    }
    
    /**
     * Suite-list mode: any non-null list, even an empty one, makes run() choose runTestSuites. An
     * empty list produces a FINISHED response with no suite results.
     */
    ALMExecutionInstance(Map<String, String> properties, List<TestSuite> testSuites ,CommandNotifier commandNotifier) {
        super(commandNotifier);
        this.inputProperties = properties;
        this.executionId = commandNotifier.getCommandId();
        this.testSuites=testSuites;
    }

    /**
     * Writes the properties file into the execution folder, builds the launcher command around it
     * and sets that folder as the child's working directory. The process is not started here.
     */
    private ProcessBuilder buildProcess(File executionFolder, File outputFile) throws URISyntaxException{
        File propertiesFile = generatePropertiesFile(executionFolder, inputProperties, outputFile);

        List<String> cmd = getCommand(propertiesFile);
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.directory(executionFolder);
        // Copy env vars
        processBuilder.environment().clear();
        // After the clear, the child's environment is a copy of this JVM's environment.
        processBuilder.environment().putAll(System.getenv());
        // Runs after the copy, so any entries it adds override inherited variables of the same
        // name.
        ALMPasswordEncryption.exportKey(processBuilder.environment());
        logger.info("About to start process: {}", cmd.toString());
        return processBuilder;
    }

    /**
     * Same as the single-set builder, except that the properties file takes its TestSet1 from the
     * given suite's name.
     */
    private ProcessBuilder buildProcess(File executionFolder, File outputFile, TestSuite testSuite) throws URISyntaxException {
        File propertiesFile = generatePropertiesFile(executionFolder, inputProperties, outputFile, testSuite);

        List<String> cmd = getCommand(propertiesFile);
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.directory(executionFolder);
        // Copy env vars
        processBuilder.environment().clear();
        processBuilder.environment().putAll(System.getenv());
        ALMPasswordEncryption.exportKey(processBuilder.environment());
        logger.info("About to start process: {}", cmd.toString());
        return processBuilder;
    }

    @Override
    public void run() {
        // A null list means the instance was built with the constructor that takes no suites.
        if(null!=testSuites) {
            runTestSuites();
        } else {
        runTestSuite();
        }
    }
    
    /**
     * Launches the tool once for the test set described by inputProperties and sends exactly one
     * final response through the notifier. Intermediate RUNNING responses come from
     * collectProcessOutput while the process runs.
     */
    public void runTestSuite() {
        logger.info("Start executing tests for execution: '{}'", this.executionId);
        ALMExecutionResponse response = null;
        File executionFolder = null;
        try {
            executionFolder = generateExecutionFolder();
            File outputFile = new File(executionFolder, ALM_OUTPUT_FILE_NAME);
            ProcessBuilder processBuilder = buildProcess(executionFolder, outputFile);
            Process process = processBuilder.start();
            // Stdout is read to its end before waitFor, so the child never blocks on a full output
            // pipe while this thread waits for it to exit.
            String processOutput = collectProcessOutput(process);
            int exitValue = process.waitFor();
            logger.info("Process executed with return value: {}", exitValue);
            // A non-empty execType selects the ExternalTaskResult-based response, which checks the
            // output file itself. Otherwise the plain message response is built below.
            if(StringUtils.isNotEmpty(inputProperties.get("execType"))) {
				response = createTestSuiteResponse(outputFile, processOutput);
			} else {
            // No result file means the launcher wrote no results, so the filtered stdout becomes
            // the failure detail.
            if (!outputFile.exists()) {
                response = new ALMExecutionResponse(CommandStatus.FAILED, "Failed", processOutput);
            } else {
                response = fetchResponseFromOutputFile(outputFile, processOutput);
            }
			}
        } catch (Exception ex) {
            // Reached for any failure, including a missing launcher resource, a properties file
            // write error, a process start error or an interrupted wait; the exception message
            // becomes the detail.
            logger.error("Executing ALM Tool failed", ex);
            response = new ALMExecutionResponse(CommandStatus.FAILED, "Unexpected Failure", ex.getMessage());
        } finally {
            // Runs whether the run succeeded or failed; executionFolder is still null if creating
            // it threw.
            deleteFolder(executionFolder);
        }
        // Sent only after cleanup, so the final response always follows every RUNNING update for
        // this run.
        getCommandNotifier().updateResponse(response);
        logger.info("Done executing tests for execution: '{}'", this.executionId);
    }

    /**
     * Null in single test-set mode; set only by the suite-list constructor.
     */
    private List<TestSuite> testSuites;
    /**
     * Holds results in suite order. It is never cleared, so a second runTestSuites call on the
     * same instance appends to the earlier results.
     */
    private List<TestSuiteResult> testSuiteResultList = new ArrayList<>();

    /**
     * Volatile so that a value set by another thread through setStopTestExecution is seen by the
     * loop. The loop checks it only after a suite's process has exited, so the running suite
     * always finishes.
     */
    private volatile boolean stopTestExecution =false  ;
    /**
     * Runs each suite in turn, each with its own properties file and process, collects one
     * TestSuiteResult per suite executed, and sends a single FINISHED response holding all of
     * them.
     */
    public void runTestSuites() {
        logger.info("Start executing tests for execution: '{}'", this.executionId);
        File executionFolder = null;
        TestSuiteResult testSuiteResult = null;

        for(TestSuite testSuite:testSuites) {

            try {
                logger.debug("Execution started for test:'{}'", testSuite.getExternalId());
                // The same path for every suite, because the name depends only on executionId; the
                // finally block deletes it before the next suite re-creates it.
                executionFolder = generateExecutionFolder();
                File outputFile = new File(executionFolder, ALM_OUTPUT_FILE_NAME);
                ProcessBuilder processBuilder = buildProcess(executionFolder, outputFile, testSuite);
                // Wall-clock times taken around start and exit; they overwrite whatever dates
                // createTestSuitesResponse set on the result.
                long startTime = System.currentTimeMillis();
                Process process = processBuilder.start();
                String processOutput = collectProcessOutput(process);
                int exitValue = process.waitFor();
                long endTime = System.currentTimeMillis();
                logger.info("Process executed with return value: {}", exitValue);
                testSuiteResult = createTestSuitesResponse(testSuite, outputFile, processOutput);
                testSuiteResult.setExecutionStartDate(startTime);
                testSuiteResult.setExecutionEndDate(endTime);
                // When stop has been requested, the current result is added here and the loop
                // ends. The break skips the add after the try, so the result is not added twice,
                // and the finally block still deletes the folder.
                if (stopTestExecution) {
                    logger.info("Stopping further execution of tests ,last suite executed:{} ,with exit value:{}", testSuite.getExternalId(), exitValue);
                    testSuiteResultList.add(testSuiteResult);
                    break;

                }
            } catch (Exception ex) {
                logger.error("Executing ALM Tool failed", ex);

                // One failed suite result with a single synthetic failed test case; its start and
                // end are both the current time.
                testSuiteResult = createFailedTestSuiteResult(testSuite, "Unexpected Failure");

            } finally {
                deleteFolder(executionFolder);
            }
            logger.debug("Execution completed for test:'{}'", testSuite.getExternalId());
            // Adds the result of every suite that finished without a stop request, including those
            // that failed.
            testSuiteResultList.add(testSuiteResult);
        }
        // The overall command is FINISHED even when some suites failed; pass or fail for each
        // suite is carried in its own TestSuiteResult.
        PluginTestSuitesExecutionResult pluginTestSuitesExecutionResult = PluginTestSuitesExecutionResult.createResponseForFinished("Ended",
                "Ended", Collections.emptyMap(), testSuiteResultList);
        getCommandNotifier().updateResponse(new ALMExecutionResponse(CommandStatus.FINISHED, pluginTestSuitesExecutionResult));
        logger.info("Done executing tests for execution: '{}'", this.executionId);
    }
    

	/**
	 * Deletes only the files directly inside the folder and then the folder itself. listFiles
	 * returns null when the path is not a directory, and File.delete does not remove a non-empty
	 * directory, so a nested subfolder leaves the folder in place with a warning.
	 */
	private void deleteFolder(File folder) {
        if (folder == null) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Stream.of(files).forEach(File::delete);
        }
        if (folder.delete()) {
            logger.debug("Folder '{}' was deleted successfully", folder.getAbsolutePath());
        } else {
            logger.warn("Failed to delete folder '{}'", folder.getAbsolutePath());
        }
    }

    /**
     * Returns the fixed timeout text as soon as any system-out child contains it, otherwise null.
     * Matching on the element name ignores case.
     */
    private String fetchMessageFromSystemOut(NodeList testCaseChildNodes) {
        String MONITORED_MESSAGE = "Job timed out!";
        for (int i = 0; i < testCaseChildNodes.getLength(); i++) {
            Node currentChild = testCaseChildNodes.item(i);
            if (StringUtils.equalsIgnoreCase("system-out", currentChild.getNodeName())) {
                // In this element, we have all the output out of the test
                String fullMessage = currentChild.getTextContent();
                if (fullMessage.contains(MONITORED_MESSAGE)) {
                    return MONITORED_MESSAGE;
                }
            }
        }
        return null;
    }

    /**
     * Looks for a child element named by the status (failure for FAIL, error for ERROR), ignoring
     * case, and returns the message attribute of the first such element that has one. Returns null
     * when none does.
     */
    private String fetchErrorMessage(ALMTestCase.TestCaseStatus status, NodeList testCaseChildNodes) {
        for (int i = 0; i < testCaseChildNodes.getLength(); i++) {
            Node currentChild = testCaseChildNodes.item(i);
            if (StringUtils.equalsIgnoreCase(status.getXmlMessageElement(), currentChild.getNodeName())) {
                Node messageNode = currentChild.getAttributes().getNamedItem("message");
                if (messageNode != null) {
                    return messageNode.getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * Builds one ALMTestCase from a testcase element: name and status from its attributes, an
     * error message chosen by status, then start and end times from its system-out.
     */
    private ALMTestCase fetchTestCaseFromNode(Node testCaseNode) {
        ALMTestCase testCase = new ALMTestCase();
        NamedNodeMap attributes = testCaseNode.getAttributes();
        Node nameNode = attributes.getNamedItem("name");
        // Used when the element has no name attribute.
        String name = "Missing Test Name";
        ALMTestCase.TestCaseStatus status = ALMTestCase.TestCaseStatus.UNKNOWN;
        if (nameNode != null) {
            name = nameNode.getTextContent();
        }
        Node statusNode = attributes.getNamedItem("status");
        if (statusNode != null) {
            // The attribute is upper-cased and must match a constant exactly; for example "Fail"
            // becomes FAIL. Any other value, including an empty one, makes valueOf throw
            // IllegalArgumentException, which the calling run or response method catches.
            status = ALMTestCase.TestCaseStatus.valueOf(StringUtils.upperCase(statusNode.getTextContent()));
        }
        testCase.setName(name);
        testCase.setStatus(status);
        // All four constants are listed, so the default branch runs only if a constant is added to
        // TestCaseStatus.
        switch (status) {
            case ERROR:
            case FAIL:
                testCase.setErrorMessage(fetchErrorMessage(status, testCaseNode.getChildNodes()));
                break;
            case UNKNOWN:
                // Some failures, such as timeouts of the job, carry no error element.
                // They end up with a <system-out> block which contains the info we look for
                testCase.setErrorMessage(fetchMessageFromSystemOut(testCaseNode.getChildNodes()));
                break;
            case PASS:
                break;
            default:
                logger.warn("What? What? How this happened? Unrecognized status: {}", status);
        }
        // Timing is read for every status, PASS included.
        setDuration(testCaseNode, testCase);
        return testCase;
    }

    /**
     * Takes the part of the name after the last backslash, so "Root\Set\Login" gives "Login". It
     * then collects the lines of the first system-out child that contain "Running: Login" or "Test
     * complete: Login", ignoring case, and passes them on. When no line matches, start and end
     * stay null.
     */
    private static void setDuration(Node testCaseNode, ALMTestCase testCase) {
        NamedNodeMap attributes = testCaseNode.getAttributes();
        Node node = attributes.getNamedItem("name");
        String testCaseName = "";
        if (null != node) {
            String nodeName = node.getNodeValue();
            // lastIndexOf returns -1 when there is no backslash, so +1 gives 0 and the whole name
            // is kept.
            testCaseName = nodeName.substring(nodeName.lastIndexOf("\\") + 1, nodeName.length());
        }

        final String tcCompleteLine = String.format("Test complete: %s", testCaseName);
        final String tcRunningLine = String.format("Running: %s", testCaseName);

        for (int j = 0; j < testCaseNode.getChildNodes().getLength(); j++) {
            Node currentChild = testCaseNode.getChildNodes().item(j);
            if (StringUtils.equalsIgnoreCase("system-out", currentChild.getNodeName())) {

                String fullMessage = currentChild.getTextContent();
                BufferedReader bf = new BufferedReader(new StringReader(fullMessage));

                // Lines keep their order in system-out, which the list overload relies on: first
                // for the start, last for the end.
                List<String> tcEventList = bf.lines().filter(line -> StringUtils.isNotBlank(line)
                        && (StringUtils.containsIgnoreCase(line, tcRunningLine) || StringUtils.containsIgnoreCase(line, tcCompleteLine))).collect(Collectors.toList());

                if (!tcEventList.isEmpty()) {
                    setDuration(tcEventList, testCase);
                    return;
                }
            }
        }
        logger.debug("Unable to set duration");
    }

    /**
     * The launcher line text whose preceding characters are read as the end timestamp.
     */
    private static final String EVENT_COMPLETE = "Test complete:";
    /**
     * Has no colon, so the timestamp is the text before the first "Running" in the line.
     */
    private static final String EVENT_RUNNING = "Running";

    /**
     * The two optional sections accept either slashes or dashes between day, month and year, with
     * time as HH:mm:ss.
     */
    private static final DateTimeFormatterBuilder dateTimeFormatterBuilder = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ofPattern("[dd/MM/yyyy HH:mm:ss][dd-MM-yyyy HH:mm:ss]"));

    /**
     * Built once and shared; DateTimeFormatter is immutable, so concurrent executions can use it.
     */
    private static DateTimeFormatter FORMATTER = dateTimeFormatterBuilder.toFormatter();

    /**
     * Start and end are set only when the first line is a Running event and the last line is a
     * Test complete event. The text before each keyword is trimmed, parsed with FORMATTER and
     * turned into epoch milliseconds in the system default zone. Otherwise, or when parsing
     * throws, start stays "0" and end stays null. With a single matching line, the same line is
     * read as both start and end.
     */
    private static void setDuration(List<String> tcEventList, ALMTestCase testCase) {
        String execStart = "0";
        String execEnd = null;
        try {
            String startEvent = tcEventList.get(0);
            if (StringUtils.isNotEmpty(startEvent) && startEvent.contains(EVENT_RUNNING)) {
                String startTime = startEvent.substring(0, startEvent.indexOf(EVENT_RUNNING));
                LocalDateTime startDateTime = LocalDateTime.parse(startTime.trim(), FORMATTER);

                String endTimeEvent = tcEventList.get(tcEventList.size() - 1);
                if (StringUtils.isNotEmpty(endTimeEvent) && endTimeEvent.contains(EVENT_COMPLETE)) {
                    String endTime = endTimeEvent.substring(0, endTimeEvent.indexOf(EVENT_COMPLETE));
                    LocalDateTime endDateTime = LocalDateTime.parse(endTime.trim(), FORMATTER);
                    if (startDateTime != null) {
                        execStart = String.valueOf(startDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    } else {
                        logger.warn("startDateTime is not present. Setting system current time as execution start time.");
                        execStart = String.valueOf(System.currentTimeMillis());
                    }
                    if (endDateTime != null) {
                        execEnd = String.valueOf(endDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                    } else {
                        logger.warn("endDateTime is not present. Setting system current time as execution end time.");
                        execEnd = String.valueOf(System.currentTimeMillis());
                    }
                }

            } else {
                logger.debug("Unable to set test case start and end time. Eventlist contains {}", tcEventList.toString());
            }
        } catch (Exception e) {
            logger.error("Error occured while setting testcase start/end time ", e);
        }
        // Always set, even after an exception, so start and end are either both parsed or left as
        // "0" and null.
        testCase.setStartTime(execStart);
        testCase.setEndTime(execEnd);
    }

    /**
     * One ALMTestCase per node, in document order; an exception thrown for any node stops the
     * whole list.
     */
    private List<ALMTestCase> fetchTestCasesFromNodeList(NodeList testCasesList) {
        List<ALMTestCase> testCases = new ArrayList<>();
        for (int i = 0; i < testCasesList.getLength(); i++) {
            Node testCase = testCasesList.item(i);
            testCases.add(fetchTestCaseFromNode(testCase));
        }
        return testCases;
    }

    /**
     * Flattens every status group except PASS. groupingBy builds a HashMap, so the order of the
     * groups is not fixed, while cases within a group keep their input order.
     */
    private List<ALMTestCase> nonPassedMessages(Map<ALMTestCase.TestCaseStatus, List<ALMTestCase>> allTestCases) {
        return allTestCases
                .entrySet()
                .stream()
                .filter(entry -> entry.getKey() != ALMTestCase.TestCaseStatus.PASS)
                .map(Map.Entry::getValue)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Builds the plain response for the single-set mode. UNKNOWN cases count in no total, but they
     * still make the run FAILED, because success needs every case to be PASS. For example, 3 PASS,
     * 1 FAIL and 1 UNKNOWN give "Successes: 3; Failures: 1; Errors: 0" with status FAILED. An
     * empty list counts as all passed.
     */
    private ALMExecutionResponse generateResponseFromTestCases(List<ALMTestCase> testCases) {
        Map<ALMTestCase.TestCaseStatus, List<ALMTestCase>> testCasesByStatus = testCases.stream()
                .collect(Collectors.groupingBy(ALMTestCase::getStatus));

        int passesCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.PASS, Collections.emptyList()).size();
        int failuresCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.FAIL, Collections.emptyList()).size();
        int errorsCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.ERROR, Collections.emptyList()).size();
        String shortMessage = String.format("Successes: %d; Failures: %d; Errors: %d", passesCount, failuresCount, errorsCount);
        if (testCases.size() == passesCount) {
            return new ALMExecutionResponse(CommandStatus.FINISHED, "Done", shortMessage);
        }
        // Only non-passed cases with a non-blank error message appear, each as "name: message", or
        // the message alone when the name is blank, joined with "<br>".
        StringJoiner detailedMessage = new StringJoiner("<br>");
        nonPassedMessages(testCasesByStatus).iterator().forEachRemaining(testCase -> {
            if (StringUtils.isNotBlank(testCase.getErrorMessage())) {
                String message = StringUtils.isNotBlank(testCase.getName()) ?
                        String.format("%s: %s", testCase.getName(), testCase.getErrorMessage()) :
                        testCase.getErrorMessage();
                detailedMessage.add(message);
            }
        });
        return new ALMExecutionResponse(CommandStatus.FAILED, shortMessage, detailedMessage.toString());
    }

    /**
     * Parses the launcher's result file into the plain response. A read failure reports the file
     * path and reason. When no testcase element is found, the launcher's filtered stdout becomes
     * the detail.
     */
    private ALMExecutionResponse fetchResponseFromOutputFile(File file, String processOutput) {
        try(FileInputStream outputFileStream = new FileInputStream(file)) {
            String xmlOutput = IOUtils.toString(outputFileStream, StandardCharsets.UTF_8);
            logger.trace(xmlOutput);

            // "//testcase" matches testcase elements at any depth of the result XML.
            NodeList testCasesNodeList = XmlUtils.getEntitiesByXpath(xmlOutput, "//testcase");
            List<ALMTestCase> testCases = fetchTestCasesFromNodeList(testCasesNodeList);
            return generateResponseFromTestCases(testCases);
        } catch (IOException e) {
            logger.error(String.format("Failed analyzing [%s]", file.getAbsolutePath()), e);
            return new ALMExecutionResponse(
                    CommandStatus.FAILED,
                    "Unexpected Failure",
                    String.format("Failed analyzing [%s]; Reason: %s", file.getAbsolutePath(), e.getMessage())
            );
        } catch (XmlEntityNotFoundException e) {
            logger.warn("No test cases were found");
            return new ALMExecutionResponse(
                    CommandStatus.FAILED,
                    "Failed",
                    processOutput
            );
        }
    }

    /**
     * Reads the child's stdout line by line until the stream ends, which blocks until the process
     * closes it. Each line containing "Running test:" sends a RUNNING update holding the text from
     * that marker on; for example, "x Running test: T1" gives "Running test: T1". Returns the
     * non-ignored lines joined with "<br>"; the full output is only trace-logged.
     */
    private String collectProcessOutput(Process process) throws IOException {
        StringJoiner detailedMessage = new StringJoiner("<br>");
        try(BufferedReader outReader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            StringJoiner processOutput = new StringJoiner(System.getProperty("line.separator"));
            outReader.lines().iterator().forEachRemaining(line -> {
                if (IGNORED_OUTPUT_PREFIXES.stream().noneMatch(line::startsWith)) {
                    detailedMessage.add(line);
                }
                if (line.contains("Running test:")) {
                    String updateMessage = line.substring(line.indexOf("Running test:"));
                    logger.debug( "Updating response: " + updateMessage );
                    this.getCommandNotifier().updateResponse( new ALMExecutionResponse(
                            CommandStatus.RUNNING,
                            "Running",
                            updateMessage
                    ));
                }
                processOutput.add(line);
            });
            logger.trace("Process executed returned output message: {}", processOutput);
            return detailedMessage.toString();
        }
    }

    /**
     * Build command which uses the 'HpToolsLauncher.exe' runner.
     *
     * @param propertiesFile - File The properties file we need to use to pass on the commands.
     * @return List

     */
    private List<String> getCommand(File propertiesFile) throws URISyntaxException  {
        // The launcher is a classpath resource that must resolve to a file on disk, because it is
        // converted to a filesystem path and run directly.
        URL url = this.getClass().getResource("/bin/HpToolsLauncher.exe");
        if (url == null) {
            logger.error("Resource \"/bin/HpToolsLauncher.exe\" not found");
            throw new RuntimeException("Resource \"/bin/HpToolsLauncher.exe\" not found");
        }
        String executable = Paths.get(url.toURI()).toFile().getAbsolutePath();
        // The command has exactly three elements; every setting reaches the launcher through the
        // properties file, not the command line.
        return Arrays.asList(
                executable,
                "-paramfile", propertiesFile.getAbsolutePath()
        );
    }

    /**
     * Takes in a given property and if the property name does not match that of the ALM tool we are running.
     * It transforms it into a property name which is correct.
     *
     * @param taskProperty - String The name of the property we begin with.
     * @return String The name of the property transformed correctly.
     */
    private String taskPropertyToAlmProperty(String taskProperty) {
        // For example, "username" becomes "almUserName", while "execType" stays "execType".
        return propertiesKeysMap.getOrDefault(taskProperty, taskProperty);
    }

    /**
     * Called only for non-blank values; for example, "password" values are encrypted and "url"
     * values get "/qcbin", while all others pass through.
     */
    private String getAlmPropertyValue(String taskProperty, String taskValue) {
        return propertiesValuesMap.getOrDefault(taskProperty, originalValue -> originalValue)
                .resolve(taskValue);
    }


    /**
     * Called after the task properties are added, so runType, almRunMode and resultsFilename
     * overwrite any task values with those names. A blank task timeout was already filtered out,
     * so the default fills the gap.
     */
    private void addTaskAgnosticProperties(Properties almProperties, File outputFile) {
        almProperties.put("runType", "Alm");
        almProperties.put("almRunMode", "RUN_REMOTE");
        almProperties.put("resultsFilename", outputFile.getAbsolutePath());
        if (StringUtils.isBlank(almProperties.getProperty("almTimeout"))) {
            almProperties.put("almTimeout", DEFAULT_TIMEOUT.toString());
        }
    }

    /*
        These are all the special properties which utilize more than a single property to construct their value
     */
    private void addSpecialTaskProperties(Properties almProperties, Map<String, String> pluginProperties) {
        // Joins folder, test set and test with backslashes into TestSet1. With folder "F", test
        // set "S" and no test the result is "F\S"; with test "T" it is "F\S\T"; with a blank test
        // set it is just "F", even when a test is given. Which key supplies the test set depends
        // on execType in inputProperties.
        String testsFolder = pluginProperties.get("folder");
        String testSet = null;
        if(StringUtils.isNotEmpty(inputProperties.get("execType"))) {
        	testSet = pluginProperties.get("test_source.test_suite_name");
        } else {
        	 testSet = pluginProperties.get("testset");
        }
        String test = pluginProperties.get("test");
        String almTestSet = StringUtils.isBlank(testSet) ? testsFolder :
                StringUtils.isBlank(test) ? String.format("%s\\%s", testsFolder, testSet):
                        String.format("%s\\%s\\%s", testsFolder, testSet, test);
        almProperties.put("TestSet1", almTestSet);
    }

    /**
     * Suite-list form: the suite's name replaces the test set and no single test is added, so
     * folder "F" and suite "S" give "F\S", or "F" alone when the name is blank.
     */
    private void addSpecialTaskProperties(Properties almProperties, Map<String, String> pluginProperties,TestSuite testSuite) {
        String testsFolder = pluginProperties.get("folder");
        String almTestSet = StringUtils.isBlank(testSuite.getName()) ? testsFolder :
                String.format("%s\\%s", testsFolder, testSuite.getName());
        almProperties.put("TestSet1", almTestSet);
    }

    /**
     * Generates a property file based on the plugin properties.
     *
     * @param executionFolder - File Representing an execution folder.
     * @param pluginProperties  - Map[String,String]  The properties list.
     * @param outputFile - File The file the ALM tool writes its results to.
     * @return File Representing the generated file.
     */
    private File generatePropertiesFile(File executionFolder, Map<String, String> pluginProperties, File outputFile) {
        File propertiesFile = new File(executionFolder, ALM_PROPERTIES_FILE_NAME);
        try (OutputStream output = new FileOutputStream(propertiesFile)) {
            Properties almProperties = new Properties();
            pluginProperties.entrySet().stream()
                    .filter(entry -> StringUtils.isNotBlank(entry.getValue()))
                    .filter(entry -> !IGNORED_STANDARD_PROPERTIES.contains(entry.getKey()))
                    .forEach(entry -> almProperties.put(taskPropertyToAlmProperty(entry.getKey()), getAlmPropertyValue(entry.getKey(), entry.getValue())));
            addSpecialTaskProperties(almProperties, pluginProperties);
            addTaskAgnosticProperties(almProperties, outputFile);
            almProperties.store(output, String.format("ALM Properties defined at: %s", ZonedDateTime.now().format(DateTimeFormatter.RFC_1123_DATE_TIME)));
        } catch (IOException e) {
            logger.error(String.format("Failed generating properties file [%s]", propertiesFile.getAbsolutePath()), e);
            throw new UncheckedIOException(e);
        }
        return propertiesFile;
    }

    /**
     * Same as the single-set form except that TestSet1 comes from the TestSuite.
     */
    private File generatePropertiesFile(File executionFolder, Map<String, String> pluginProperties, File outputFile, TestSuite testSuite) {
        File propertiesFile = new File(executionFolder, ALM_PROPERTIES_FILE_NAME);
        try (OutputStream output = new FileOutputStream(propertiesFile)) {
            Properties almProperties = new Properties();
            pluginProperties.entrySet().stream()
                    .filter(entry -> StringUtils.isNotBlank(entry.getValue()))
                    .filter(entry -> !IGNORED_STANDARD_PROPERTIES.contains(entry.getKey()))
                    .forEach(entry -> almProperties.put(taskPropertyToAlmProperty(entry.getKey()), getAlmPropertyValue(entry.getKey(), entry.getValue())));
            addSpecialTaskProperties(almProperties, pluginProperties, testSuite);
            addTaskAgnosticProperties(almProperties, outputFile);
            almProperties.store(output, String.format("ALM Properties defined at: %s", ZonedDateTime.now().format(DateTimeFormatter.RFC_1123_DATE_TIME)));
        } catch (IOException e) {
            logger.error(String.format("Failed generating properties file [%s]", propertiesFile.getAbsolutePath()), e);
            throw new UncheckedIOException(e);
        }
        return propertiesFile;
    }

    /**
     * Generates a folder for the execution based on the execution ID.
     *
     * @return File Representing an execution folder.
     */
    private File generateExecutionFolder() {
        // Resolves to tmpdir/.alm-executions/<executionId>. Failures to create it are only logged;
        // the properties file write then fails and surfaces as an exception in the run method.
        String location = System.getProperty("java.io.tmpdir");
        String relativePath = String.format(ALM_EXECUTIONS_FOLDER, this.executionId);
        File executionFolder = new File(location, relativePath);
        if (!executionFolder.exists()) {
            if (!executionFolder.mkdirs()) {
                logger.warn("Failed creating directory [{}] at [{}]", relativePath, location);
            } else {
                logger.debug("Directory [{}] at [{}] was created successfully", relativePath, location);
            }
        } else if (!executionFolder.isDirectory()) {
            logger.warn("File [{}] at [{}] exist but it is not a directory.", relativePath, location);
        } else {
            logger.debug("Directory [{}] at [{}] already existed", relativePath, location);
        }
        return executionFolder;
    }

    /*
        All the standard stuff that we do not want to include in the ALM Properties file.
        Actually, these are not dropped but handled separately by 'addSpecialTaskProperties'.
     */
    private static final List<String> IGNORED_STANDARD_PROPERTIES = Arrays.asList("folder", "testset");

    /**
     * Builds the ExternalTaskResult-based response for the single-set mode. A missing file, a read
     * failure or no testcase elements all give FAILED with the launcher's stdout as detail; any
     * other exception, such as an unknown status value, gives a generic failure result.
     */
    private ALMExecutionResponse createTestSuiteResponse(File outputFile, String processOutput) {
        ALMExecutionResponse almExecutionResponse = null;
        if (!outputFile.exists()) {
        	ExternalTaskResult response= new ExternalTaskResult();
        	response.setDetailedInfo(new TextNode(processOutput));
            almExecutionResponse = new ALMExecutionResponse(CommandStatus.FAILED,response);
        } else {
            try(FileInputStream outputFileStream = new FileInputStream(outputFile)) {
                String xmlOutput = IOUtils.toString(outputFileStream, StandardCharsets.UTF_8);
                logger.trace(xmlOutput);

                NodeList testCasesNodeList = XmlUtils.getEntitiesByXpath(xmlOutput, "//testcase");
                List<ALMTestCase> testCases = fetchTestCasesFromNodeList(testCasesNodeList);
                almExecutionResponse = generateTestSuiteResponse(testCases);

            } catch (IOException e) {
                logger.error(String.format("Failed analyzing [%s]", outputFile.getAbsolutePath()), e);
                ExternalTaskResult response= new ExternalTaskResult();
                response.setDetailedInfo(new TextNode(processOutput));
                almExecutionResponse = new ALMExecutionResponse(CommandStatus.FAILED,response);
            } catch (XmlEntityNotFoundException e) {
            	 logger.warn("No test cases were found");
            	ExternalTaskResult response= new ExternalTaskResult();
                response.setDetailedInfo(new TextNode(processOutput));
                almExecutionResponse = new ALMExecutionResponse(CommandStatus.FAILED, response);
            } catch (Exception e) {
            	 logger.error("Failed to create test suite response ,reason {}",e.getMessage(),e);
            	 almExecutionResponse = new ALMExecutionResponse(CommandStatus.FAILED, ExternalTaskResult.createResponseForFailure("Failed", "Failed to run test set(s)"));
			}
            
        }

        return almExecutionResponse;
    }
    
    /**
     * Builds one suite's result. A missing file, a read failure or no testcase elements give a
     * failed result carrying the stdout. Any other exception, such as an unknown status value,
     * gives a failed result with a fixed message.
     */
    private TestSuiteResult createTestSuitesResponse(TestSuite testSuite, File outputFile, String processOutput) {
        TestSuiteResult testSuiteResult = null;
        try {
            if (!outputFile.exists()) {
                testSuiteResult = createFailedTestSuiteResult(testSuite, processOutput);
            } else {
                try (FileInputStream outputFileStream = new FileInputStream(outputFile)) {
                    String xmlOutput = IOUtils.toString(outputFileStream, StandardCharsets.UTF_8);
                    logger.trace(xmlOutput);
                    NodeList testCasesNodeList = XmlUtils.getEntitiesByXpath(xmlOutput, "//testcase");
                    List<ALMTestCase> testCases = fetchTestCasesFromNodeList(testCasesNodeList);
                    testSuiteResult = generateTestSuitesResponse(testSuite, testCases);
                } catch (IOException e) {
                    logger.error(String.format("Failed analyzing [%s]", outputFile.getAbsolutePath()), e);
                    testSuiteResult = createFailedTestSuiteResult(testSuite, processOutput);
                } catch (XmlEntityNotFoundException e) {
                    logger.warn("No test cases were found");
                    testSuiteResult = createFailedTestSuiteResult(testSuite, processOutput);
                }
            }
        } catch (Exception e) {
            logger.error("Failed to create test suite response ,reason {}", e.getMessage(), e);
            testSuiteResult = createFailedTestSuiteResult(testSuite, "Failed to run test set");

        }
        return testSuiteResult;
    }

    /**
     * Marks the suite FAILED and adds one synthetic test case named after the suite, carrying the
     * same message and the suite's external id. Start and end are both the current time, so the
     * duration is zero.
     */
    private TestSuiteResult createFailedTestSuiteResult(TestSuite testSuite, String errorMsg) {
        Date startDate = new Date();
        TestSuiteResult suiteResult = new TestSuiteResult();
        suiteResult.setExecutionStartDate(startDate.getTime());
        suiteResult.setExecutionEndDate(startDate.getTime());
        suiteResult.setExecutionStatusDescription(errorMsg);
        suiteResult.setTestSuiteId(testSuite.getExternalId());
        suiteResult.setTestSuiteExecutionStatus(PluginTestSuiteExecutionStatus.FAILED);
        TestCaseResult testCaseResult = new TestCaseResult();
        testCaseResult.setName(testSuite.getName());
        testCaseResult.setExecutionStartDate(suiteResult.getExecutionStartDate());
        testCaseResult.setExecutionEndDate(suiteResult.getExecutionEndDate());
        testCaseResult.setExternalId(testSuite.getExternalId());
        testCaseResult.setExecutionStatus(TestCaseResult.TestCaseStatus.FAILED);
        testCaseResult.setResultMessage(errorMsg);
        suiteResult.setTestCaseResults(Arrays.asList(testCaseResult));
        return suiteResult;
    }

    /**
     * FINISHED only when every case is PASS, so an empty list counts as success. The suite's start
     * and end are both the time of this call, while each case keeps its own parsed times. The
     * counts summary is used as both status and detail.
     */
    private ALMExecutionResponse generateTestSuiteResponse(List<ALMTestCase> testCases) {
        Map<ALMTestCase.TestCaseStatus, List<ALMTestCase>> testCasesByStatus = testCases.stream()
                .collect(Collectors.groupingBy(ALMTestCase::getStatus));

        int passesCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.PASS, Collections.emptyList()).size();
        int failuresCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.FAIL, Collections.emptyList()).size();
        int errorsCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.ERROR, Collections.emptyList()).size();
        String shortMessage = String.format("Successes: %d; Failures: %d; Errors: %d", passesCount, failuresCount, errorsCount);
        Date startDate =new Date();
        TestSuiteResult suiteResult = new TestSuiteResult();
        suiteResult.setExecutionStartDate(startDate.getTime());
        suiteResult.setExecutionEndDate(startDate.getTime());
        suiteResult.setResultURL(String.format("%s/%s", UrlUtils.trimUrl(this.inputProperties.get("url")), "qcbin"));

        for(ALMTestCase tc:testCases) {
        	suiteResult.addTestCaseResult(getTestCaseResult(tc));
        }
       CommandStatus commandStatus = CommandStatus.FAILED;
       ExternalTaskResult externalTaskResult = new ExternalTaskResult();
       externalTaskResult.setTestSuiteResult(suiteResult);
        if (passesCount == testCases.size() ) {
        	commandStatus = CommandStatus.FINISHED;
        }
        externalTaskResult.setDetailedInfo(new TextNode(shortMessage));
        externalTaskResult.setStatus(shortMessage);
        return new ALMExecutionResponse(commandStatus, externalTaskResult);
    }
    
    
    /**
     * The suite is PASSED only when every case is PASS, otherwise FAILED. No start or end date is
     * set here; runTestSuites sets both after this returns.
     */
    private TestSuiteResult generateTestSuitesResponse(TestSuite testSuite, List<ALMTestCase> testCases) {
        Map<ALMTestCase.TestCaseStatus, List<ALMTestCase>> testCasesByStatus = testCases.stream()
                .collect(Collectors.groupingBy(ALMTestCase::getStatus));

        int passesCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.PASS, Collections.emptyList()).size();
        int failuresCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.FAIL, Collections.emptyList()).size();
        int errorsCount = testCasesByStatus.getOrDefault(ALMTestCase.TestCaseStatus.ERROR, Collections.emptyList()).size();
        String shortMessage = String.format("Successes: %d; Failures: %d; Errors: %d", passesCount, failuresCount, errorsCount);
        
        TestSuiteResult suiteResult = new TestSuiteResult();
        suiteResult.setTestSuiteId(testSuite.getExternalId());
        suiteResult.setResultURL(String.format("%s/%s", UrlUtils.trimUrl(this.inputProperties.get("url")), "qcbin"));
        suiteResult.setExecutionStatusDescription(shortMessage);
        suiteResult.setTestSuiteExecutionStatus(PluginTestSuiteExecutionStatus.FAILED);
        
        if (passesCount == testCases.size()) {
        	suiteResult.setTestSuiteExecutionStatus(PluginTestSuiteExecutionStatus.PASSED);
        }

        for(ALMTestCase tc:testCases) {
        	suiteResult.addTestCaseResult(getTestCaseResult(tc));
        }
       
		return suiteResult; 
    }

	/**
	 * externalId is the test case name. Missing times count as "0". For example, start "1000" and
	 * end "4500" give a duration of 3500 ms. Since start and end are either both parsed or both
	 * defaulted, a case without timing lines gets a duration of 0.
	 */
	private TestCaseResult getTestCaseResult(ALMTestCase tc) {
		TestCaseResult testCaseResult = new TestCaseResult();
		testCaseResult.setName(tc.getName());
		testCaseResult.setExternalId(tc.getName());
		setStatusAndResultMessage(testCaseResult, tc);
		
		 long milliSeconds = Long
	                .parseLong(tc.getEndTime() != null ? tc.getEndTime() : "0")
	                - Long.parseLong(tc.getStartTime() != null ? tc.getStartTime() : "0");
		 // Every case and suite gets the same URL, the server URL with "/qcbin" appended, not a
		 // link to the case itself.
		 testCaseResult.setResultURL(String.format("%s/%s", UrlUtils.trimUrl(this.inputProperties.get("url")), "qcbin"));
		 testCaseResult.setExecutionDuration(milliSeconds);
		 testCaseResult.setExecutionStartDate(Long.parseLong(tc.getStartTime() != null ? tc.getStartTime() : "0"));
		 testCaseResult.setExecutionEndDate(Long.parseLong(tc.getEndTime() != null ? tc.getEndTime() : "0"));
		return testCaseResult;
	}

	/**
	 * UNKNOWN is reported as FAILED, carrying the system-out timeout text or null. FAIL and ERROR
	 * carry the message attribute, which may be null.
	 */
	private void setStatusAndResultMessage(TestCaseResult testCaseResult, ALMTestCase tc) {
		switch (tc.getStatus()) {
	    case ERROR:
	    case FAIL:
	    case UNKNOWN:
	    	testCaseResult.setExecutionStatus(TestCaseResult.TestCaseStatus.FAILED);
	    	testCaseResult.setResultMessage(tc.getErrorMessage());
	        break;
	    case PASS:
	    	testCaseResult.setExecutionStatus(TestCaseResult.TestCaseStatus.PASSED);
	    	testCaseResult.setResultMessage("Passed");
	        break;
	    default:
	        logger.warn("What? What? How this happened? Unrecognized status: {}", tc.getStatus());
	}
		
	}

	/**
	 * Reports whether a stop has been requested; the loop in runTestSuites reads the same field.
	 */
	public boolean isStopTestExecution() {
		return stopTestExecution;
	}

	/**
	 * Meant to be called from another thread while runTestSuites runs; it takes effect only after
	 * the current suite's process exits.
	 */
	public void setStopTestExecution(boolean stopTestExecution) {
		logger.info("Setting flag to {} for execution ID:{}",stopTestExecution,this.executionId);
		this.stopTestExecution = stopTestExecution;
	}

	//--------------------------------------------------------------------------------------------
    // Helper classes
    //--------------------------------------------------------------------------------------------
    private static class ALMTestCase {
        private String name;
        private TestCaseStatus status;
        private String errorMessage;
        private String link;
        /**
         * Epoch milliseconds as decimal strings; the start is "0" and the end null when no timing
         * lines were found, or both null when system-out had no matching lines at all.
         */
        private String startTime;
        private String endTime;
        /**
         * Each status names the XML child element whose message attribute fetchErrorMessage reads.
         * PASS and UNKNOWN never reach that lookup, so their element names are not used for it.
         */
        public enum TestCaseStatus {
            PASS(""),
            FAIL("failure"),
            ERROR("error"),
            UNKNOWN("unknown")
            ;
            private String xmlMessageElement;
            TestCaseStatus(String xmlMessageElement) {
                this.xmlMessageElement = xmlMessageElement;
            }
            public String getXmlMessageElement() {
                return this.xmlMessageElement;
            }
        }
        String getName() { return name; }
        void setName(String name) { this.name = name; }
        String getErrorMessage() { return errorMessage; }
        void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
        TestCaseStatus getStatus() { return status; }
        void setStatus(TestCaseStatus status) { this.status = status; }

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
    }
}
