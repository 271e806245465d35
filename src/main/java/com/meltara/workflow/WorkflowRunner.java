/*
 * Runs workflows one at a time through a shared static executor, with at most one runner per
 * workflowId. insertWorkflow looks for the id among current, pending and queued runners and either
 * updates their exit flag or marks the workflow EXECUTING and submits a new runner. run() makes
 * the runner the executor's currentWork, asks BeaconApi for a task and, while requests return
 * true, waits on the executor's monitor until resumeNextTask stores the next task ids from a JSON
 * response. The static methods reach runners through executor.currentWork and the static queue, so
 * executor must be non-null before any of them runs.
 */
package com.meltara.workflow;

import android.os.CountDownTimer;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltara.api.BeaconApi;
import com.meltara.model.DeviceStatus;
import com.meltara.model.LocationType;
import com.meltara.model.NextAction;
import com.meltara.model.TaskMessage;
import com.meltara.model.TaskResponse;
import com.meltara.model.WorkQueue;
import com.meltara.model.Workflow;
import com.meltara.model.WorkflowStatus;
import com.meltara.log.Logger;
import com.meltara.icignalmain.ICMainService;
import com.meltara.icignalmain.MainMessenger;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkflowRunner implements Runnable {

	private static String TAG = "d";

	public String workflowId = null;
	/**
	 * Starts as FINISH; set to READY by changeReadyWorkflowState, or by run() when the first task
	 * request returns false.
	 */
	public WorkflowStatus status = WorkflowStatus.FINISH;
	/**
	 * Shared work queue scanned by the static methods; changeReadyWorkflowState and
	 * changeWorkflowState iterate it without a null check, so it must be set before they are
	 * called.
	 */
	public static WorkQueue<Runnable> queue = null;
	/**
	 * Shared by all runners and overwritten by every constructor call; its monitor is the lock and
	 * wait/notify channel between run() and resumeNextTask.
	 */
	public static WorkflowExecutor executor = null;
	public static TimeoutTimer timeoutTimer = null;
	public String exitTaskId = null;
	private String workflowTag = null;

	/**
	 * Number of task rounds this runner has waited through; run() stores READY when it ends at
	 * zero and requests a rule update otherwise.
	 */
	private int seq = 0;
	private Workflow request = null;
	private WorkQueue<Runnable> runQueue = null;

	public boolean waiting = false;
	/**
	 * True when the workflow was last reported with DeviceStatus.EXIT; passed to every requestTask
	 * call and may change while the runner is queued or running.
	 */
	boolean exited = false;
	/**
	 * Set by skipTasksAt; once true, resumeNextTask clears both task ids instead of taking them
	 * from the response.
	 */
	private boolean locationReached = false;
	public String startTaskId = null;


	public WorkflowRunner(WorkQueue<Runnable> queue, Workflow request, String workflowTag, String workflowId, String startTaskId,String exitTaskId, WorkflowExecutor executor) {
		super();
		this.request = request;
		this.workflowId = workflowId;
		this.startTaskId = startTaskId;
		this.exitTaskId = exitTaskId;
		WorkflowRunner.executor = executor;
		this.workflowTag = workflowTag;
		this.status = WorkflowStatus.FINISH;
		this.runQueue = queue;
	}

	// Ids of runners handed to a thread that has not yet passed them to the executor.
	private static final Set<String> pendingWorkflowIds = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Adds a workflow to the queue, or only updates its exit flag if a runner with the same
	 * workflowId is current, already queued or on its way to the queue, so one id never runs twice.
	 */
	public static void insertWorkflow(Workflow workflow, DeviceStatus workflowState, boolean enter) {
		final String workflowId = workflow.workflowId;

		boolean isRegistered = false;
		// && binds before ||, so a pending id counts as registered even when no work is current; a
		// current runner with the same id also counts.
		if (executor.currentWork != null &&
				executor.currentWork.workflowId.equals(workflowId) || pendingWorkflowIds.contains(workflowId)) {
			isRegistered = true;
		} else {
			if (queue != null && queue.size() > 0) {
				for (Runnable runnable: queue) {
					if (runnable instanceof WorkflowRunner) {
						WorkflowRunner workflowRunner = (WorkflowRunner) runnable;
						if (workflowRunner.workflowId.equals(workflowId)) {
							isRegistered = true;
							break;
						}
					}
				}
			}
		}

		Logger.write("[insertWorkflowInQueue] isRegistered: " + String.valueOf(isRegistered));

		// For a known id only the exited flag of the matching runners changes; no second runner is
		// created.
		if (isRegistered){
			changeWorkflowState(workflow, workflowState);
		} else {
			boolean exited = (workflowState == DeviceStatus.EXIT);

			Logger.write("[insertWorkflowInQueue] " + workflow.workflowId + "_" + workflow.category + "_" + workflow.subCategory + "_" + Integer.toString(workflow.revision)
					+ " request status = " + (enter ? "ENTER" : "EXIT")
					+ " StartTaskId = " + workflow.startTaskId
					+ " ExitTaskId() = " + workflow.exitTaskId);

			// A workflow with neither a start nor an exit task id is neither marked EXECUTING nor
			// submitted.
			if ((workflow.startTaskId != null && workflow.startTaskId.length() > 0) ||
					(workflow.exitTaskId != null && workflow.exitTaskId.length() > 0)) {

				Logger.write("[insertWorkflowInQueue] 현재 workflow의 실행 상태 : EXECUTING" + "으로 변경");
				ICMainService.dataManager.updateWorkflowStatus(workflow.workflowId, WorkflowStatus.EXECUTING);

				final boolean exitedFlag = exited;
				// Added before the thread starts so a repeat call made while the runner is being
				// built still finds the id and takes the update path.
				pendingWorkflowIds.add(workflowId);

				new Thread(new Runnable() {
					@Override
					public void run() {
						Logger.debug(TAG, "[insertWorkflowInQueue] 큐에 삽입!!!!!!!");

						WorkflowRunner request = new WorkflowRunner(queue, workflow, workflow.workflowTag, workflow.workflowId, workflow.startTaskId, workflow.exitTaskId, executor);
						request.exited = exitedFlag;
						executor.execute(request);
						pendingWorkflowIds.remove(workflowId);

					}
				}).start();
			}
		}
	}

	/**
	 * Marks runners whose location matches: the current runner also matches when its location type
	 * is ANYWHERE or OUTDOOR, queued runners only on an equal locationId. A null id returns at
	 * once.
	 */
	public static void skipTasksAt(String locationId) {
		if (locationId == null) {
			return;
		}

		if (executor.currentWork != null && executor.currentWork.request != null &&
				executor.currentWork.request.locationId != null && executor.currentWork.request.locationType != null) {
			if (executor.currentWork.request.locationId.equals(locationId) ||
					executor.currentWork.request.locationType.equals(LocationType.ANYWHERE.toString()) ||
					executor.currentWork.request.locationType.equals(LocationType.OUTDOOR.toString())) {
				executor.currentWork.locationReached = true;
			}
		}

		if (queue != null && queue.size() > 0) {
			for (Runnable runnable: queue) {
				if (runnable instanceof WorkflowRunner) {
					WorkflowRunner workflowRunner = (WorkflowRunner) runnable;
					if (workflowRunner != null && workflowRunner.request != null &&
							workflowRunner.request.locationId != null) {
						if (workflowRunner.request.locationId.equals(locationId)) {
							workflowRunner.locationReached = true;
						}
					}
				}
			}
		}

		if (executor.currentWork != null && executor.currentWork.request != null &&
				executor.currentWork.request.locationId != null) {
			if (executor.currentWork.request.locationId.equals(locationId)) {

			}
		}

	}

	/**
	 * Sets READY on the current runner and every queued runner with this id and returns true if at
	 * least one matched; a null id returns false without touching anything.
	 */
	public static boolean changeReadyWorkflowState(String workflowId){
		Logger.debug(TAG, "[changeReadyWorkflowState] workflowId : " + workflowId);
		boolean ret = false;
		if(workflowId == null){
			return false;
		}
		if (executor.currentWork != null){
			if (executor.currentWork.workflowId.equals(workflowId)){
				executor.currentWork.status = WorkflowStatus.READY;
				ret = true;
				Logger.info(TAG, "[changeReadyWorkflowState] 현재 executor 에 있는 CurrentWork : " + workflowId + " 를 " + executor.currentWork.status + " 상태로 변경");
			}
		}

		for (Runnable runnable: queue){
			if(runnable instanceof WorkflowRunner) {
				WorkflowRunner workflowRunner = (WorkflowRunner) runnable;
				if(workflowRunner.workflowId.equals(workflowId)) {
					workflowRunner.status = WorkflowStatus.READY;
					ret = true;
					Logger.debug(TAG, "[changeReadyWorkflowState] 현재 Queue 에 있는 workflowId : " + workflowId + " 를 " + workflowRunner.status + " 상태로 변경");
				}
			}
		}

		return ret;

	}

	/**
	 * Changes only the exited flag, not the status; the new value reaches requestTask on the
	 * runner's next call.
	 */
	private static void changeWorkflowState(Workflow workflow, DeviceStatus workflowState){
		String workflowId = workflow.workflowId;
		boolean exited = (workflowState == DeviceStatus.EXIT);

		if (executor.currentWork != null){
			if (executor.currentWork.workflowId.equals(workflowId)){
				executor.currentWork.exited = exited;

				Logger.info(TAG, "[changeWorkflowState] CurrentWorkId: " + executor.currentWork.workflowId + " isExited : " + executor.currentWork.exited);
			}
		}

		for (Runnable runnable: queue){
			if(runnable instanceof WorkflowRunner) {
				WorkflowRunner workflowRunner = (WorkflowRunner) runnable;
				if(workflowRunner.workflowId.equals(workflowId)) {
					workflowRunner.exited = exited;

					Logger.info(TAG, "[changeWorkflowState] Queue 목록의 workflowId: " + workflowId + " isExited : " + workflowRunner.exited);
				}
			}
		}
	}

	/**
	 * Does nothing when no runner is current, so a response arriving after run() cleared
	 * currentWork is dropped. Example: nextTaskId T2 and exitTaskId E1 with locationReached false
	 * leave startTaskId T2 and exitTaskId E1; with locationReached true, or a null or empty
	 * response, both become null.
	 */
	public static void resumeNextTask(String taskResponse) {
		synchronized (executor) {
			if (executor.currentWork != null) {
				TaskResponse workInfo = null;
				if (taskResponse != null && taskResponse.length() > 0) {
					Type type = new TypeToken<TaskResponse>(){}.getType();
					workInfo = new Gson().fromJson(taskResponse, type);
					if (workInfo.taskCount > 0) {
						NextAction nextAction = NextAction.NEXT;
					}
					executor.currentWork.startTaskId = workInfo.nextTaskId;
					executor.currentWork.exitTaskId = workInfo.exitTaskId;
					if (executor.currentWork.locationReached) {
						executor.currentWork.startTaskId = null;
						executor.currentWork.exitTaskId = null;
					}
				} else {
					executor.currentWork.startTaskId = null;
					executor.currentWork.exitTaskId = null;
				}

				Logger.debug(TAG, "[resumeNextTask] NextTaskId: " + executor.currentWork.startTaskId + " currentWork의 taskId가 다음 TaskId로 세팅됨");
				Logger.debug(TAG, "[resumeNextTask] ExitTaskId: " + executor.currentWork.exitTaskId + " currentWork의 taskId가 다음 TaskId로 세팅됨");

				// Wakes the runner blocked in run(); the ids must be set before this call, inside
				// the same lock. A runner that has not started waiting yet sees waiting cleared.
				executor.currentWork.waiting = false;
				executor.notify();
			}
		}
	}

	@Override
	public void run() {
		/* Start of task */
		executor.currentWork = this;
		runQueue.currentWorkflowId = workflowId;

		// When requestTask returns true, this thread waits on the executor monitor until
		// resumeNextTask clears waiting, then runs again with seq raised and with whatever start and
		// exit task ids were set. waiting is set before the request, so a response that arrives
		// before the wait is not lost.
		waiting = true;
		if(BeaconApi.requestTask(request, workflowId, startTaskId, exitTaskId, exited)){
			synchronized(executor){
				try {
					while (waiting) executor.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// An interrupted wait also falls through here; the recursive call starts the next
			// round with the ids resumeNextTask stored and sets waiting again.
			seq++;
			run();
			return;
		}
		// seq is still 0 only when the very first request returned false; that case stores READY
		// via dataManager, while later rounds end with a rule update instead.
		if (seq == 0) {
			status = WorkflowStatus.READY;

			Logger.debug(TAG, "[run][최초 실행] seq = 0");
			Logger.write("[run] " + request.workflowId + "_" + request.category + "_" + request.subCategory + "_" + Integer.toString(request.revision) + " 현재 workflow의 실행 상태를 : " + executor.currentWork.status + " 로 변경");

			ICMainService.dataManager.updateWorkflowStatus(executor.currentWork.workflowId, executor.currentWork.status);
		}else{
			// update workflow rule
			BeaconApi.requestUpdateWorkFlowRule(executor.currentWork.workflowId, request.triggerType);
		}
		/* End of task */
		synchronized(executor){
			Logger.write("[run] workflowStatus: " + executor.currentWork.status);
			// Cleared under the same lock resumeNextTask takes, so a response that arrives later
			// finds no current runner and is ignored.
			runQueue.currentWorkflowId = null;
			executor.currentWork = null;
		}
	}


	/**
	 * Core size 1 means one worker takes runners in order while the work queue accepts them;
	 * further threads, up to 1024, start only when the queue refuses an offer, and idle extra
	 * threads end after 60 units of timeUnit.
	 */
	public static final class WorkflowExecutor extends ThreadPoolExecutor {

		public WorkflowRunner currentWork = null;
		public WorkflowExecutor(TimeUnit timeUnit, BlockingQueue<Runnable> workQueue) {
			super(1, 1024, 60L, timeUnit, workQueue);
		}

		@Override
		public final void execute(Runnable command) {
			super.execute(command);
		}
	}

	/**
	 * Counts down in one-second ticks doing nothing per tick; on finish it wraps workInfo in a
	 * TaskMessage and sends it through MainMessenger. workInfo must be non-null, since the
	 * constructor synchronizes on it.
	 */
	public static final class TimeoutTimer extends CountDownTimer {
		private TaskResponse workInfo = null;
		public TimeoutTimer(long millisInFuture, TaskResponse workInfo) {
			super(millisInFuture, 1000);
			synchronized (workInfo) {
				TimeoutTimer.this.workInfo = workInfo;
			}
		}

		@Override
		public final void onTick(long millisUntilFinished) {
		}
		@Override
		public final void onFinish() {
			TaskMessage taskMessage = new TaskMessage(workInfo);
			Message msg = Message.obtain(null, 711453, 0, 0);
			msg.obj = taskMessage;
			// A RemoteException is only logged, so a failed send drops the timeout message.
			try {
				MainMessenger.messenger.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "[TimeOutTimer][onFinish] RemoteException: " + e.getMessage());
			}
		}
	}

}
