package de.raltenia.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.common.collect.Queues;

import de.raltenia.payment.ApplicationEventHandler;
import de.raltenia.payment.RequestHandler;
import de.raltenia.payment.commons.Log;
import de.raltenia.payment.logic.controller.TransactionEngineController;
import de.raltenia.payment.ui.capability.BackNavigationCapable;
import de.raltenia.payment.ui.capability.PendingCapable;
import de.raltenia.payment.ui.capability.ShelfCapable;
import de.raltenia.payment.ui.error.ErrorActivity;
import de.raltenia.payment.ui.error.ErrorWithContact;
import de.raltenia.payment.ui.history.ApiSalesHistoryDetailActivity;
import de.raltenia.payment.ui.history.list.ApiSalesHistoryListActivity;
import de.raltenia.payment.ui.login.LoginActivity;
import de.raltenia.payment.ui.payment.PaymentActivity;
import de.raltenia.payment.ui.requests.ApiSalesHistoryDetailRequest;
import de.raltenia.payment.ui.requests.ApiSalesHistoryRequest;
import de.raltenia.payment.ui.requests.CardRequest;
import de.raltenia.payment.ui.requests.ContactSupportRequest;
import de.raltenia.payment.ui.requests.ErrorRequest;
import de.raltenia.payment.ui.requests.EventBusCallbackListener;
import de.raltenia.payment.ui.requests.FinishWebApiRequest;
import de.raltenia.payment.ui.requests.PaymentRequest;
import de.raltenia.payment.ui.requests.Request;
import de.raltenia.payment.ui.requests.ReusableRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

/**
 * <p>
 * The {@link UIController} implements the functionality needed to handle tasks and
 * {@link ToplevelActivity} 's generically and abstract those path on a more
 * abstract level.
 * </p>
 * <p>
 * Once an {@link ToplevelActivity} is started it should call
 * {@link UIController#executePendingUiRequests} on the {@link UIController};
 * if no request was transferred to it, it starts its default task.
 * </p>
 */
public class UIController implements RequestHandler, PendingStateListener, RetainedRequestStore {
	/**
	 * Retained requests are keyed by activity class name, so all instances of one activity class
	 * share a single queue.
	 */
	private static final String TAG = UIController.class.getSimpleName();
	/**
	 * Data pending that has to be transferred to the activity
	 */
	private final Queue<Request> dataTransfer = new LinkedList<Request>();
	/**
	 * {@link Boolean} indicating whether the app is currently visible
	 */
	private boolean hasActivities = false;
	/**
	 * {@link Boolean} indicating whether requests are currently held back
	 * after an error request
	 */
	private boolean inPendingState = false;
	/**
	 * List of already opened top level activities
	 */
	private final Stack<ToplevelActivity> openedActivities = new Stack<ToplevelActivity>();
	/**
	 * Request delayed for pending state
	 */
	private final Queue<Request> pendingRequest = new LinkedList<Request>();

	/**
	 * Map of retained data for each activity intensive to store more then one
	 * running task at once.
	 */
	private final Map<String, Queue<ReusableRequest>> retainedRequests = new HashMap<String, Queue<ReusableRequest>>();
	/**
	 * {@link ApplicationEventHandler} to accept certain events
	 */
	private ApplicationEventHandler applicationEventHandler;

	/**
	 * Controller to handle back navigation of activities
	 */
	private UIBackRequestHandler backController;

	/**
	 * Controller to abstract reader requests
	 */
	private UIReaderRequestHandler readerRequestHandler;

	/**
	 * {@link ShelfRequestHandler} implementation to handle shelf{@link Request}
	 * 's
	 */
	private UIShelfRequestHandler uiShelfRequestHandler;

	/**
	 * Completed retained requests are dropped here and the rest are re-sent to the activity. The
	 * loop runs over a copy because entries are removed from the live queue while iterating.
	 */
	private void applyRetainedRequests(final ToplevelActivity activity) {
		final List<ReusableRequest> apply = new LinkedList<ReusableRequest>(getCurrentRetainedList());
		int i = 0;
		for (final ReusableRequest retained : apply) {
			if (ReusableRequest.Status.Complete.equals(retained.getStatus())) {
				Log.i(TAG, "removing " + retained.toString());
				getCurrentRetainedList().remove(retained);
			} else {
				// With no activity, completed entries are still pruned but nothing is
				// re-delivered.
				if (activity != null) {
					activity.onHandleRequest(retained);
					i++;
				}
			}
		}
		if (i > 0) {
			Log.i(TAG, "Applying " + i + " retained requests");
		}
	}

	private void applyTransferedRequests(final ToplevelActivity activity) {
		// Only an empty transfer queue leads to the activity's default startup; any queued request
		// replaces it.
		if (dataTransfer.isEmpty()) {
			if (activity != null) {
				activity.handleDefaultStartup();
			}
		} else {
			while (!dataTransfer.isEmpty()) {
				transfer(activity, dataTransfer.poll());
			}
		}
	}

	private void checkForAdditionalCapabilities(final ToplevelActivity activity) {
		// Each capability is wired separately, so an activity can have any combination of them.
		if (PendingCapable.class.isAssignableFrom(activity.getClass())) {
			final PendingCapable cast = (PendingCapable) activity;
			cast.setPendingStateListener(this);
		}
		if (ShelfCapable.class.isAssignableFrom(activity.getClass())) {
			final ShelfCapable cast = (ShelfCapable) activity;
			cast.setShelfRequestHandler(uiShelfRequestHandler);
		}
		if (BackNavigationCapable.class.isAssignableFrom(activity.getClass())) {
			final BackNavigationCapable cast = (BackNavigationCapable) activity;
			cast.setBackRequestHandler(backController);
		}
	}
	
	@Override
	public void clear(ToplevelActivity toplevelActivity) {
		Log.i(TAG, "Clearing " + retainedRequests.size() + " retained requests");
		// Only the queue of this activity's class is emptied; the map entry stays.
		final String activityName = toplevelActivity.getClass().getName();
		if (retainedRequests.containsKey(activityName)) {
			final Queue<ReusableRequest> queue = retainedRequests.get(activityName);
			queue.clear();
		}
	}

	/**
	 * Helper method to translate a generic {@link Request} to a
	 * {@link ToplevelActivity} {@link Intent} and start it.
	 */
	private void dispatchRequest(final ToplevelActivity activity, final Request request) {
		// The request is queued before the activity starts, so the new activity picks it up in
		// executePendingUiRequests. If the type is unknown, it is taken out of the queue again.
		dataTransfer.add(request);
		if (request instanceof ErrorRequest) {
			final Intent intent = new Intent(activity, ErrorActivity.class);
			activity.startActivity(intent);
		} else if (request instanceof PaymentRequest) {
			final Intent intent = new Intent(activity, PaymentActivity.class);
			activity.startActivity(intent);
		} else if (request instanceof ContactSupportRequest) {
			final ContactSupportRequest r = (ContactSupportRequest) request;
			final Intent intent = new Intent(activity, ErrorWithContact.class);
			intent.putExtra("errorExtra", r.getErrorKind());
			// An absent optional becomes a null extra.
			intent.putExtra("merchant_country", r.getMerchantCountry().orNull());
			intent.putExtra("merchant_id", r.getMerchantId().orNull());
			activity.startActivity(intent);
		} else if (request instanceof CardRequest) {
			final Intent intent = new Intent(activity, PaymentActivity.class);
			activity.startActivity(intent);
		} else if (request instanceof ApiSalesHistoryDetailRequest) {
			final ApiSalesHistoryDetailRequest r = (ApiSalesHistoryDetailRequest) request;
			String externalId = r.getOrderId();
			boolean isRefundOnly = r.isRefundOnly();
			String mEmail = r.getUserEmail();
			final Intent intent = new Intent(activity, ApiSalesHistoryDetailActivity.class);
			intent.putExtra("api_external_id", externalId);
			intent.putExtra("api_refund_only", isRefundOnly);
			intent.putExtra("api_user_email", mEmail);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			activity.startActivity(intent);
		} else if (request instanceof ApiSalesHistoryRequest) {
			final Intent intent = new Intent(activity, ApiSalesHistoryListActivity.class);
			activity.startActivity(intent);
		} else if (request instanceof FinishWebApiRequest) {
			final FinishWebApiRequest apiRequest = (FinishWebApiRequest) request;
			Intent intent = apiRequest.toIntent();
			// The API result activity is started first. Then the finish broadcast is sent to the
			// other open activities.
			activity.startActivity(intent);
			sendFinishToOpenActivities(activity);
		} else {
			dataTransfer.remove(request);
			Log.e(TAG, "Got request without proper handling " + request);
		}
	}

	/**
	 * Current activity on top of the stack
	 */
	private ToplevelActivity getCurrentActivity() {
		return openedActivities.isEmpty() ? null : (ToplevelActivity) openedActivities.peek();
	}

	/**
	 * retained requests for the actual activity
	 */
	private Queue<ReusableRequest> getCurrentRetainedList() {
		// A missing queue is created on first access. With no current activity, a fresh deque is
		// returned that no one keeps, so changes to it are lost.
		final Queue<ReusableRequest> queue;
		final Activity activity = getCurrentActivity();
		if (activity != null) {
			final String currentActivitName = activity.getClass().getName();
			final Queue<ReusableRequest> currentQueue = retainedRequests.get(currentActivitName);
			if (currentQueue == null) {
				retainedRequests.put(currentActivitName, new LinkedList<ReusableRequest>());
			}
			queue = retainedRequests.get(currentActivitName);
		} else {
			queue = Queues.newArrayDeque();
		}
		return queue;
	}

	@Override
	public synchronized void handleRequest(final Request request) {
		// After an ErrorRequest, all other requests are held until leavePendingState. A further
		// ErrorRequest still goes through and drops what was held.
		if (inPendingState && !(request instanceof ErrorRequest)) {
			Log.i(TAG, "Request moved to pending " + request);
			pendingRequest.add(request);
		} else {
			if (request instanceof ErrorRequest) {
				pendingRequest.clear();
				inPendingState = true;
			}
			if (request instanceof EventBusCallbackListener) {
				((EventBusCallbackListener) request).registerForEvents();
			}
			Log.i(TAG, "Processing request " + request);
			final ToplevelActivity currentActivity = getCurrentActivity();
			if (currentActivity != null) {
				// Handling is posted to the UI thread. If the current activity declines the
				// request, the top of the stack is read again at run time, because it may have
				// changed since posting.
				currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!currentActivity.onHandleRequest(request)) {
							final ToplevelActivity activity = getCurrentActivity();
							if (activity != null) {
								dispatchRequest(activity, request);
							} else {
								dataTransfer.add(request);
							}
						}
					};
				});
			} else {
				// With no visible activity, the request waits for the next
				// executePendingUiRequests.
				dataTransfer.add(request);
			}
		}
	}

	@Override
	public void leavePendingState() {
		// The flag is reset first; otherwise every replayed request would be queued again.
		synchronized (this) {
			inPendingState = false;
			Request request;
			while ((request = pendingRequest.poll()) != null) {
				handleRequest(request);
			}
		}
	}

	public synchronized void preRegisterActivity(final ToplevelActivity activity) {
		activity.setReaderRequestHandler(readerRequestHandler);
	}

	/**
	 * Register an {@link ToplevelActivity} that notifies the controller that its
	 * visible
	 */
	public synchronized void registerActivity(final ToplevelActivity activity) {
		// The first activity to register after all were gone signals onResume. This requires
		// setControllers to have run already.
		if (!hasActivities) {
			applicationEventHandler.onResume();
			hasActivities = true;
		}
		checkForAdditionalCapabilities(activity);
		preRegisterActivity(activity);
		activity.setRetainedRequestStore(this);
		// The activity becomes the current target only after its handlers and store are set.
		openedActivities.push(activity);
		// drop transferred data once the login activity is registered
		if (activity instanceof LoginActivity) {
			// Opening LoginActivity discards every request waiting to be transferred.
			dataTransfer.clear();
		}
	}

	/**
	 * Applies the transferred and, if required, the retained requests to the
	 * current activity
	 */
	public void executePendingUiRequests(boolean retainRequired) {
		// Transferred requests are applied before retained ones.
		final ToplevelActivity activity = getCurrentActivity();
		applyTransferedRequests(activity);
		if (retainRequired) {
			applyRetainedRequests(activity);
		}
	}

	@Override
	public void retain(final ReusableRequest request) {
		// A completed request is never stored, and any earlier copy of it is removed.
		if ((request != null) && ReusableRequest.Status.Complete.equals(request.getStatus())) {
			getCurrentRetainedList().remove(request);
			Log.i(TAG, "Request " + request.getClass().getSimpleName() + " is reusable but already finished and therefore not retained");
		} else if ((request != null) && (getCurrentActivity() != null)) {
			Log.i(TAG, "Retaining request " + request.getClass().getSimpleName() + " for the use in activity " + getCurrentActivity().getClass().getSimpleName());
			// At most one request per class is kept. A newer one of the same class replaces it at
			// the tail. The return right after the removal ends the iteration before the queue
			// changes under it.
			for (final ReusableRequest retained : getCurrentRetainedList()) {
				if (retained.getClass() == request.getClass()) {
					Log.i(TAG, "Request already retained -> moving it to the end of the queue");
					if (getCurrentRetainedList().remove(retained)) {
						getCurrentRetainedList().add(request);
						return;
					}
				}
			}
			getCurrentRetainedList().add(request);
		}
	}

	private void sendFinishToOpenActivities(Context context) {
		final Intent intent = new Intent("de.raltenia.FINISH_ACTIVITIES");
		context.sendBroadcast(intent);
	}

	/**
	 * Sets the event handler and creates the request handlers handed to the
	 * registered activities.
	 * 
	 * @param applicationEventHandler
	 *            {@link ApplicationEventHandler}
	 * @param transactionEngineController
	 *            {@link TransactionEngineController}
	 */
	public void setControllers(final ApplicationEventHandler applicationEventHandler, final TransactionEngineController transactionEngineController) {
		// The handlers are recreated on every call. Activities that are already registered keep
		// the ones they were given.
		this.applicationEventHandler = applicationEventHandler;
		this.backController = new UIBackRequestHandler(this.applicationEventHandler);
		this.readerRequestHandler = new UIReaderRequestHandler(this.applicationEventHandler, transactionEngineController);
		this.uiShelfRequestHandler = new UIShelfRequestHandler(applicationEventHandler);
	}

	/**
	 * Handles a transfer data object
	 */
	private void transfer(final ToplevelActivity activity, final Request data) {
		if (activity != null) {
			activity.onHandleRequest(data);
			Log.w(TAG, "Current activity " + getCurrentActivity() + " is not able to handle " + data.toString());
		}
	}

	/**
	 * Unregister an Activity in the situation that it gets destroyed or
	 * declared as not visible
	 */
	public synchronized void unregisterActivity(final ToplevelActivity activity) {
		if (!openedActivities.isEmpty()) {
			// The usual case is removing the top. Otherwise the activity is searched for by
			// identity, and the break stops iteration right after the removal.
			if (openedActivities.peek() == activity) {
				openedActivities.pop();
			} else {
				for (final ToplevelActivity opened : openedActivities) {
					if (opened == activity) {
						openedActivities.remove(opened);
						break;
					}
				}
			}
		}
		// When the last activity leaves, onPause fires once, and only if an event handler has been
		// set.
		if (openedActivities.isEmpty()) {
			if (applicationEventHandler != null) {
				applicationEventHandler.onPause();
			}
			hasActivities = false;
		}
	}
}
