/*
 * Runs a functional test set as a task that is polled across repeated calls. Each call reads
 * "executionId" from the task's execution context. A blank id means a first run: it validates the
 * inputs, checks connectivity and checks that the entities exist before handing off to the shared
 * CommandExecutor. The command id returned on that first run is written back into the context, so
 * later calls reuse it. The response status is then mapped to a failed, running or finished task
 * result, and any exception becomes a failure result.
 */
package com.ca.cdd.plugins.alm.services.impl;

import static com.ca.cdd.plugins.alm.Constants.POLLING_INTERVAL;

import com.ca.cdd.plugins.alm.services.ConnectivityService;
import com.ca.cdd.plugins.alm.services.TestsExecutionService;
import com.ca.cdd.plugins.alm.utils.ALMContextClient;
import com.ca.cdd.plugins.alm.utils.ALMExecutionInstanceCreator;
import com.ca.cdd.plugins.alm.utils.ALMExecutionResponse;
import com.ca.cdd.plugins.alm.utils.ALMUtils;
import com.ca.cdd.plugins.shared.async.CommandCreator;
import com.ca.cdd.plugins.shared.async.CommandExecutor;
import com.ca.cdd.plugins.shared.exceptions.GenericPluginException;
import com.ca.cdd.plugins.shared.validators.PropertiesValidator;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.time.Instant;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestsExecutionServiceImpl implements TestsExecutionService {

    private static final Logger logger = LoggerFactory.getLogger(TestsExecutionServiceImpl.class);

    /**
     * Only needed on a first run, to check the endpoint before a command is started.
     */
    private ConnectivityService connectivityService = new ConnectivityServiceImpl();

    /**
     * Turns the command status into a task result and passes the same context map along, so the
     * stored executionId reaches the next poll.
     */
    private ExternalTaskResult analyzeResponse(ALMExecutionResponse response, Map<String, String> executionContext) {
        logger.debug("Response[{}] status: {}; message: {}",
                response.getCommandId(), response.getCommandStatus(), response.getDetailedMessage());


        // A null status would make this enum switch throw a NullPointerException, which the
        // caller's catch turns into a "Failed" result.
        switch (response.getCommandStatus()) {
            case FAILED:
                ExternalTaskResult result =  ExternalTaskResult.createResponseForFailure(
                        response.getShortMessage(),
                        response.getDetailedMessage());
                // A failure is reported as complete at 100 percent progress, so it is not treated
                // as still in progress.
                result.setProgress(100f);
                return result;
            case RUNNING:
                // Running always reports a fixed 50 percent and asks to be polled again after
                // POLLING_INTERVAL.
                return ExternalTaskResult.createResponseForRunning(
                        response.getShortMessage(),
                        response.getDetailedMessage(),
                        50f,
                        POLLING_INTERVAL,
                        executionContext);
            case FINISHED:
                // Stores the epoch-millisecond time at which the finished status was seen, not the
                // time the run began.
                executionContext.put("executionStartTime", String.valueOf(Instant.now().toEpochMilli()));
                return ExternalTaskResult.createResponseForFinished(
                        response.getShortMessage(),
                        response.getDetailedMessage(), executionContext);

        }

        // Reached for any status other than the three handled above; unlike the catch path, this
        // result carries no execution context.
        return ExternalTaskResult.createResponseForFailure(
                "Failed",
                String.format("Unknown command status: %s", response.getCommandStatus()));
    }

    /**
     * Validation runs only when no execution id exists yet, so polls that follow skip the network
     * checks and go straight to the executor with the stored id.
     */
    private ALMExecutionResponse executeFunctionalTestSetWithId(String executionId, ExternalTaskInputs taskInputs) {
        // if it's a new run, we need to validate all inputs
        if (StringUtils.isBlank(executionId)) {
            ALMContextClient client = new ALMContextClient(taskInputs.getEndPointProperties());
            // Task properties are checked before any connection attempt, so malformed input fails
            // without network traffic.
            ALMUtils.validateTaskProperties(taskInputs.getTaskProperties());

            ConnectivityResult result = connectivityService.testConnectivity(client);
            if (!result.isSuccess()) {
                throw new GenericPluginException(result.getErrorMessage());
            }

            // Rejects a "timeout" value that is not numeric before any entity lookups are made.
            PropertiesValidator.validatePropertyIsNumber(taskInputs.getTaskProperties(), "timeout", false);

            // validate existence of all entities
            ALMUtils.validateEntitiesExistence(client,
                    taskInputs.getTaskProperties().get("domain"),
                    taskInputs.getTaskProperties().get("project"),
                    taskInputs.getTaskProperties().get("folder"),
                    taskInputs.getTaskProperties().get("testset"),
                    taskInputs.getTaskProperties().get("test"));
        }

        // A null task type means no "execType" entry is added to the command's properties.
        CommandCreator creator = new ALMExecutionInstanceCreator(taskInputs, null);
        // The cast assumes the executor hands back the response type this plugin's command
        // produces.
        return (ALMExecutionResponse) CommandExecutor.getInstance().executeCommand(creator, executionId);
    }

    @Override
    public ExternalTaskResult executeFunctionalTestSet(ExternalTaskInputs taskInputs) {
        try {
            String executionId = taskInputs.getExecutionContext().get("executionId");

            ALMExecutionResponse response = executeFunctionalTestSetWithId(executionId, taskInputs);

            // The id is stored only on the first run, so it stays the same across every later
            // poll.
            if (StringUtils.isBlank(executionId)) {
                taskInputs.getExecutionContext().put("executionId", response.getCommandId());
            }

            return analyzeResponse(response, taskInputs.getExecutionContext());
        } catch (Exception e) {
            // The exception message becomes the detailed message, and the context is kept, so the
            // executionId survives a failed poll.
            return ExternalTaskResult.createResponseForFailure("Failed",
                    e.getMessage(),
                    taskInputs.getExecutionContext());
        }
    }

    @Override
    public ExternalTaskResult stopFunctionalTestSet(ExternalTaskInputs taskInputs) {
        // Reports the run as stopped at 100 percent without contacting the server or cancelling
        // the command.
        return ExternalTaskResult.createResponseForStopped(100f,
                "Stopped",
                "This is a dummy stop",
                taskInputs.getExecutionContext());
    }


}
