package com.dorvitra.platformsdk;

import com.dorvitra.platformsdk.businesstypes.Event;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.OperationRequestParameters;
import com.dorvitra.platformsdk.businesstypes.OperationResponse;
import com.dorvitra.platformsdk.businesstypes.PlatformSDKFactory;
import com.dorvitra.platformsdk.businesstypes.SubscriptionDetails;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A service of a group, run by the group host: with the arguments SERVICE-ID SETTINGS it starts
 * with TestService's callbacks and returns. With PEER OUTSIDE after them it then asks its group
 * peer for a sum synchronously and asynchronously and for an event, asks the service OUTSIDE the
 * group for a sum, and prints what reached it.
 */
public final class GroupService {

	private GroupService() {
	}

	public static void main(String[] args) throws Exception {
		PlatformSDKInterface sdk = PlatformSDKFactory.getPlatformChannelAdapter();
		TestService service = new TestService();
		sdk.initialize(args[0], args[1], service, service);
		sdk.start();
		System.out.println(args[0] + " started");
		if (args.length < 4) {
			return;
		}
		String peer = args[2];
		System.out.println("sync sum from " + peer + ": "
				+ sdk.performSyncOperation(request(args[0], peer, "sum", "a", "2", "b", "3")).getOperationResponseData());
		OperationRequest async = request(args[0], peer, "sum", "a", "4", "b", "5");
		sdk.performAsyncOperation(async);
		OperationResponse response;
		do {
			response = service.responses.poll(20, TimeUnit.SECONDS);
		} while (null != response && !async.getInvocationID().equals(response.getCorrelationID()));
		System.out.println("async sum from " + peer + ": " + (null == response ? null : response.getOperationResponseData()));
		SubscriptionDetails subscription = new SubscriptionDetails();
		subscription.setRequesterServiceID(args[0]);
		subscription.setEventName("PAINTED");
		subscription.setEventIdentifiers(Map.of("color", "red"));
		sdk.subscribeEvent(subscription);
		sdk.performSyncOperation(request(args[0], peer, "raise", "event", "PAINTED", "color", "red"));
		Event event;
		do {
			// events other services raised for this service's earlier runs may come first
			event = service.events.poll(20, TimeUnit.SECONDS);
		} while (null != event && !peer.equals(event.getEventPublisherServiceID()));
		System.out.println("event from " + (null == event ? null : event.getEventPublisherServiceID() + ": "
				+ event.getEventName()));
		System.out.println("sync sum from " + args[3] + ": "
				+ sdk.performSyncOperation(request(args[0], args[3], "sum", "a", "1", "b", "1")).getOperationResponseData());
	}

	private static OperationRequest request(String requester, String replier, String operation, String... parameters) {
		OperationRequest request = new OperationRequest();
		request.setRequesterServiceID(requester);
		request.setReplierServiceID(replier);
		request.setOperationID(operation);
		request.setExpirationPeriod(30000);
		List<OperationRequestParameters> list = new ArrayList<>();
		for (int i = 0; i < parameters.length; i += 2) {
			list.add(new OperationRequestParameters(parameters[i],
					OperationRequestParameters.RequestParameterSourceType.INLINE, parameters[i + 1]));
		}
		request.setOperationParameters(list);
		return request;
	}
}
