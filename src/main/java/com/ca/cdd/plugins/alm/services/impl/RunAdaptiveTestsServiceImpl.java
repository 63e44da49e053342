/*
 * Runs ALM test sets as pollable tasks. Both execute entry points follow one pattern: when the
 * execution context has no commandId they validate inputs, check connectivity, start the run
 * through CommandExecutor and record executionStartTime, commandId and state in the context. On
 * later calls they pass the stored commandId back to CommandExecutor and map its status to a
 * running, finished or failed result. The test-suites path also registers the ALMExecutionInstance
 * in ALMUtils' test execution map under the command id; stopFunctionalTestSets uses that entry to
 * flag a run to stop, and it is cleared once the run ends.
 */
package com.ca.cdd.plugins.alm.services.impl;

import static com.ca.cdd.plugins.alm.Constants.POLLING_INTERVAL;

import com.ca.cdd.plugins.alm.services.ConnectivityService;
import com.ca.cdd.plugins.alm.services.RunAdaptiveTestsService;
import com.ca.cdd.plugins.alm.utils.ALMContextClient;
import com.ca.cdd.plugins.alm.utils.ALMExecutionInstance;
import com.ca.cdd.plugins.alm.utils.ALMExecutionInstanceCreator;
import com.ca.cdd.plugins.alm.utils.ALMExecutionResponse;
import com.ca.cdd.plugins.alm.utils.ALMUtils;
import com.ca.cdd.plugins.shared.async.CommandCreator;
import com.ca.cdd.plugins.shared.async.CommandExecutor;
import com.ca.cdd.plugins.shared.async.CommandStatus;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;
import com.ca.rp.plugins.dto.model.PollableResult;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionInputs;
import com.ca.rp.plugins.dto.model.test_source_execution.PluginTestSuitesExecutionResult;

import java.time.Instant;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Currently supported workflow:<br><br>
 * - Run an ALM Test Lab Test Set and poll for command status using the command id. <br>
 *
 */
public class RunAdaptiveTestsServiceImpl implements RunAdaptiveTestsService {

    private static final Logger logger = LoggerFactory.getLogger(RunAdaptiveTestsServiceImpl.class);
    /**
     * Created in the constructor; only the two start paths use it, so status polls run no
     * connectivity check here.
     */
    private ConnectivityService connectivityService;

    public RunAdaptiveTestsServiceImpl()
    {
        this.connectivityService = new ConnectivityServiceImpl();
    }

    @Override
    public ExternalTaskResult executeFunctionalTestSet(ExternalTaskInputs taskInputs) {

        ExternalTaskResult externalTaskResult = null;
        Map<String, String> executionContext = taskInputs.getExecutionContext();
        // Presence of a commandId is what separates the first call, which starts the run, from
        // every later poll.
        String executionId = executionContext.get("commandId");

        if(StringUtils.isBlank(executionId)) {
            ALMExecutionResponse response = executeFunctionalTestSetWithId(executionId, taskInputs);
            // The context map is updated in place after the run starts; a RUNNING result carries
            // this map, so the next poll arrives with the commandId set.
            executionContext.put("executionStartTime", String.valueOf(Instant.now().toEpochMilli()));
            executionContext.put("commandId", response.getCommandId());
            executionContext.put("state", response.getCommandStatus().toString());
            // The freshly returned status is mapped at once, so a command already FINISHED on
            // return is reported as finished on the first call.
            externalTaskResult = updateTestSetExecutionStatus(executionContext, response);
        }
        else {
            externalTaskResult = checkTestSetExecutionStatus(executionId, taskInputs);
        }

        return externalTaskResult;
    }
    private ALMExecutionResponse executeFunctionalTestSetWithId(String executionId, ExternalTaskInputs taskInputs )
    {
        ALMContextClient contextClient = new ALMContextClient(taskInputs.getEndPointProperties());

        Map<String, String> taskProperties = taskInputs.getTaskProperties();

        // Task properties are checked before connecting, while the timeout and the domain-to-test
        // entities are checked only after a successful connectivity check.
        ALMUtils.validateTaskProperties(taskProperties);

        ConnectivityResult connResult = connectivityService.testConnectivity(contextClient);
        if (!connResult.isSuccess()) {
            throw new GenericPluginException(connResult.getErrorMessage());
        }

        PropertiesValidator.validatePropertyIsNumber(taskProperties, "timeout", false);
        ALMUtils.validateEntitiesExistence(contextClient, taskProperties.get("domain"), taskProperties.get("project"), taskProperties.get("folder"), taskProperties.get("testset"), taskProperties.get("test"));

        // The creator receives the full task inputs and the "testSuite" label; the blank
        // executionId is passed on unchanged.
        CommandCreator creator = new ALMExecutionInstanceCreator(taskInputs, "testSuite");
        return (ALMExecutionResponse) CommandExecutor.getInstance().executeCommand(creator, executionId);

    }

    /**
     * Same validation and start sequence as the single-task path, but it reads test source
     * properties instead of task properties.
     */
    private ALMExecutionResponse executeFunctionalTestSetsWithId(String executionId, PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs )
    {
        ALMContextClient contextClient = new ALMContextClient(pluginTestSuitesExecutionInputs.getEndPointProperties());

        Map<String, String> taskProperties = pluginTestSuitesExecutionInputs.getTestSourceProperties();

        ALMUtils.validateTaskProperties(taskProperties);

        ConnectivityResult connResult = connectivityService.testConnectivity(contextClient);
        if (!connResult.isSuccess()) {
            throw new GenericPluginException(connResult.getErrorMessage());
        }

        PropertiesValidator.validatePropertyIsNumber(taskProperties, "timeout", false);
        ALMUtils.validateEntitiesExistence(contextClient, taskProperties.get("domain"), taskProperties.get("project"), taskProperties.get("folder"), taskProperties.get("testset"), taskProperties.get("test"));

        ALMExecutionInstanceCreator creator = new ALMExecutionInstanceCreator(pluginTestSuitesExecutionInputs, "testSuite");
        ALMExecutionResponse response =  (ALMExecutionResponse) CommandExecutor.getInstance().executeCommand(creator, executionId);
        // Registration has to follow executeCommand because the command id only exists in the
        // response; stopFunctionalTestSets finds the instance under this id.
        ALMUtils.addToTestExecMap(response.getCommandId(), creator.getAlmExecutionInstance());
        return response;
    }

    private ExternalTaskResult checkTestSetExecutionStatus(final String commandId, ExternalTaskInputs taskInputs)
    {
        Map<String, String> executionContext = taskInputs.getExecutionContext();
        // A new creator is built on each poll; the stored commandId is what ties this call to the
        // run already started.
        ALMExecutionResponse response = (ALMExecutionResponse)CommandExecutor.getInstance().executeCommand(new ALMExecutionInstanceCreator(taskInputs, "testSuite"), commandId);
        return updateTestSetExecutionStatus(executionContext, response);
    }

    private PluginTestSuitesExecutionResult checkTestSetsExecutionStatus(final String commandId, PluginTestSuitesExecutionInputs pluginTestSuitesExecutionInputs )
    {
        Map<String, String> executionContext = pluginTestSuitesExecutionInputs.getExecutionContext();
        ALMExecutionResponse response = (ALMExecutionResponse)CommandExecutor.getInstance().executeCommand(new ALMExecutionInstanceCreator(pluginTestSuitesExecutionInputs, "testSuite"), commandId);
        return updateTestSetsExecutionStatus(executionContext, response);
    }

    /**
     * RUNNING yields a fresh running response that carries the execution context and
     * POLLING_INTERVAL; FINISHED and every other status reuse the result object from the response
     * and only set its status, FINISHED or FAILED.
     */
    private ExternalTaskResult updateTestSetExecutionStatus(Map<String, String> executionContext, ALMExecutionResponse almExecResponse)
    {
        ExternalTaskResult externalTaskResult;

        CommandStatus cmdStatus = almExecResponse.getCommandStatus();
        switch(cmdStatus)
        {
            case RUNNING:
                logger.debug("Command status = '{}'; Command id: '{}'", cmdStatus , executionContext.get("commandId"));
                // The executor's short and detailed messages become the running response's
                // messages.
                externalTaskResult = ExternalTaskResult.createResponseForRunning(almExecResponse.getShortMessage(), almExecResponse.getDetailedMessage(), 50 , POLLING_INTERVAL, executionContext);
                break;
            case FINISHED:
                externalTaskResult = almExecResponse.getResult();
                externalTaskResult.setExecutionStatus(PollableResult.ExecutionStatus.FINISHED);
                break;
            default:
                externalTaskResult = almExecResponse.getResult();
                externalTaskResult.setExecutionStatus(PollableResult.ExecutionStatus.FAILED);
                break;
        }
        return externalTaskResult;
    }

    private PluginTestSuitesExecutionResult updateTestSetsExecutionStatus(Map<String, String> executionContext, ALMExecutionResponse almExecResponse)
    {
        PluginTestSuitesExecutionResult pluginTestSuitesExecutionResult;

        CommandStatus cmdStatus = almExecResponse.getCommandStatus();
        // Read before the switch because both terminal branches use it to drop the instance from
        // the test execution map.
        String executionId = executionContext.get("commandId");
        switch(cmdStatus)
        {
            case RUNNING:
                logger.debug("Command status = '{}'; Command id: '{}'", cmdStatus , executionContext.get("commandId"));
                pluginTestSuitesExecutionResult = PluginTestSuitesExecutionResult.createResponseForRunning(almExecResponse.getShortMessage(), almExecResponse.getDetailedMessage(), 50 , POLLING_INTERVAL, executionContext);
                break;
            case FINISHED:
            {
                pluginTestSuitesExecutionResult = almExecResponse.getResults();
                pluginTestSuitesExecutionResult.setExecutionStatus(PollableResult.ExecutionStatus.FINISHED);
                // Removing the entry on a terminal status means a later stop request for this id
                // finds nothing and only reports stopped.
                ALMUtils.removeFromTestExecMap(executionId);

                break;
            }
            default:
            {
                pluginTestSuitesExecutionResult = almExecResponse.getResults();
                pluginTestSuitesExecutionResult.setExecutionStatus(PollableResult.ExecutionStatus.FAILED);
                ALMUtils.removeFromTestExecMap(executionId);
                break;
            }
        }
        return pluginTestSuitesExecutionResult;
    }

    @Override
    public PluginTestSuitesExecutionResult executeFunctionalTestSets(PluginTestSuitesExecutionInputs testSuitesExecInputs) {

        PluginTestSuitesExecutionResult pluginTestSuitesExecutionResult = null;
        Map<String, String> executionContext = testSuitesExecInputs.getExecutionContext();
        // A null or empty suite list returns a failure response at once, before any commandId
        // check, so nothing is started or polled.
        if ( null == testSuitesExecInputs.getTestSuites() || testSuitesExecInputs.getTestSuites().isEmpty()) {
            logger.error("No test suites to run ");
            return PluginTestSuitesExecutionResult.createResponseForFailure("Empty test suite list", "No test suites to run", testSuitesExecInputs.getExecutionContext(), null);
        }
        String executionId = executionContext.get("commandId");
        if(StringUtils.isBlank(executionId)) {
            ALMExecutionResponse response = executeFunctionalTestSetsWithId(executionId, testSuitesExecInputs);
            executionContext.put("executionStartTime", String.valueOf(Instant.now().toEpochMilli()));
            executionContext.put("commandId", response.getCommandId());
            executionContext.put("state", response.getCommandStatus().toString());
            pluginTestSuitesExecutionResult = updateTestSetsExecutionStatus(executionContext, response);
        }
        else {

            // Polls build their creator from this call's inputs, not from the suites given at
            // start, and pair it with the stored commandId.
            pluginTestSuitesExecutionResult = checkTestSetsExecutionStatus(executionId, testSuitesExecInputs);
        }

        return pluginTestSuitesExecutionResult;
    }

    @Override
    public ExternalTaskResult stopFunctionalTestSet(ExternalTaskInputs taskInputs) {
        return ExternalTaskResult.createResponseForStopped(
                100,
                "Stopped",
                "Stopped",
                taskInputs.getExecutionContext());
    }

    @Override
    public PluginTestSuitesExecutionResult stopFunctionalTestSets(PluginTestSuitesExecutionInputs testSuitesExecInputs) {

        String executionId = testSuitesExecInputs.getExecutionContext().get("commandId");
        logger.info("Got request to stop test execution for command id:{}", executionId);

        // The lookup returns null when the run was never registered, has already finished or
        // failed, or was stopped before; the response is the same stopped result in every case.
        ALMExecutionInstance almExecutionInstance =   ALMUtils.getTestExecMap().get(executionId);
        if(null != almExecutionInstance) {
            logger.info("Got value:{} for key:{} ", almExecutionInstance, executionId);
            // Sets the stop flag on the registered instance and then removes the entry, so a
            // repeated stop for this id changes nothing apart from returning the response.
            almExecutionInstance.setStopTestExecution(true);
            ALMUtils.removeFromTestExecMap(executionId);
        }
        return PluginTestSuitesExecutionResult.createResponseForStopped(
                100,
                "Stopped",
                "Action stopped",
                testSuitesExecInputs.getExecutionContext(), null);
    }
}
