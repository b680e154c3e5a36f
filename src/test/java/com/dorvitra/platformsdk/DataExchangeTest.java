/*
 * Exercises the SDK's exchange calls between the requester and a peer replier. Each test builds
 * request objects, calls the SDK from Platform.sdk() and checks either the synchronous response or
 * an asynchronous answer. Asynchronous answers arrive on queues of the shared Platform.SERVICE, so
 * the state on those queues carries over between tests. answer() matches those answers to a
 * request by correlation ID. Transfers point at an operation through their correlation ID.
 * Refusals are checked through the exceptions the SDK throws for requests that lack IDs or are
 * sent to a non-datastore replier.
 */
package com.dorvitra.platformsdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorvitra.platformsdk.businesstypes.DSTProperty;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaRequest;
import com.dorvitra.platformsdk.businesstypes.DSTSchemaResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetMetaDataResponse;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsRequest;
import com.dorvitra.platformsdk.businesstypes.DataSetStatisticsResponse;
import com.dorvitra.platformsdk.businesstypes.DeleteDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.DeleteDatasetRequestException;
import com.dorvitra.platformsdk.businesstypes.GetDataSetRequestDetails;
import com.dorvitra.platformsdk.businesstypes.OperationRequest;
import com.dorvitra.platformsdk.businesstypes.ProcessDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.Status;
import com.dorvitra.platformsdk.businesstypes.StatusMessage;
import com.dorvitra.platformsdk.businesstypes.TransferCancelDetails;
import com.dorvitra.platformsdk.businesstypes.TransferDataSetDetails;
import com.dorvitra.platformsdk.businesstypes.UpdateDataSetRequest;
import com.dorvitra.platformsdk.businesstypes.UpdateDatasetRequestException;
import com.dorvitra.platformsdk.coreinterfaces.PlatformSDKInterface;
import com.dorvitra.platformsdk.utilities.Serialize_JSON;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Platform.class)
class DataExchangeTest {

	/**
	 * Obtained per test instance from Platform; every SDK call in this class goes through it.
	 */
	private final PlatformSDKInterface sdk = Platform.sdk();

	@Test
	void transferReachesTheRunningOperationAndIsAnswered() throws Exception {
		// The "wait" operation is started asynchronously first, and transfer() uses its invocation
		// ID as the transfer's correlation ID, which ties the transfer to that running operation.
		OperationRequest running = Platform.request("wait");
		sdk.performAsyncOperation(running);
		TransferDataSetDetails transfer = transfer(running);
		sdk.transferDataSet(transfer);
		// The reply is found by the transfer's own invocation ID, which the reply carries as its
		// correlation ID.
		assertEquals(Status.SUCCESS, answer(Platform.SERVICE.transferResponses, transfer.getInvocationID()).getStatus());
	}

	@Test
	void cancelOfATransferIsAnswered() throws Exception {
		TransferCancelDetails cancel = new TransferCancelDetails();
		cancel.setRequesterServiceID(Platform.REQUESTER);
		cancel.setReplierServiceID(TestService.REPLIER);
		cancel.setDataSetID("ds1");
		cancel.setDSTId("dst1");
		// The correlation ID here is a fixed string, not the ID of a running operation; the test
		// still expects SUCCESS.
		cancel.setCorrelationID("transfer-1");
		sdk.cancelTransferDataSet(cancel);
		assertEquals(Status.SUCCESS, answer(Platform.SERVICE.cancelResponses, cancel.getInvocationID()).getStatus());
	}

	@Test
	void getDataSetSendsMetaDataAndRecordsThenTheResponse() throws Exception {
		// Both queues are shared across tests, so they are cleared first; otherwise the polls
		// below could return messages left by earlier tests.
		Platform.SERVICE.metaDataRequests.clear();
		Platform.SERVICE.dataSets.clear();
		GetDataSetRequestDetails details = new GetDataSetRequestDetails();
		details.setRequesterServiceID(Platform.REQUESTER);
		details.setReplierServiceID(TestService.REPLIER);
		details.setDataSetID("ds2");
		details.setDSTId("dst1");
		sdk.getDataSet(details);
		// SUCCESS only when this service took both the metadata and the records.
		assertEquals(Status.SUCCESS, answer(Platform.SERVICE.getDataSetResponses, details.getInvocationID()).getStatus());
		// The metadata request must carry one property for each property of the test DST.
		assertEquals(TestService.dst().getProperties().size(),
				Platform.SERVICE.metaDataRequests.poll().getDataSetProperties().size());
		ProcessDataSetRequest dataSet = Platform.SERVICE.dataSets.poll();
		assertEquals("ds2", dataSet.getDataSetID());
		assertEquals(TestService.records(), dataSet.getRecords());
	}

	@Test
	void dstSchemaIsAnsweredByTheRegistryOrAskedOfTheReplier() throws Exception {
		// The DST is first registered through the registry service, so that getDSTSchema for dst1
		// can be answered from the registry.
		OperationRequest register = Platform.request("registerdst", "dstdetails",
				Serialize_JSON.getJSONString(TestService.dst()));
		register.setReplierServiceID("com.dorvitra.service.ServiceRegistryService");
		assertEquals(Status.SUCCESS, sdk.performSyncOperation(register).getStatus());
		DSTSchemaResponse response = sdk.getDSTSchema(dstSchemaRequest("dst1"));
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		// Only the first two property ids are compared, so properties after id and name do not
		// fail the test.
		assertEquals(List.of("id", "name"), ids(response.getDSTSchema().getProperties()).subList(0, 2));
		// OWN_DST is not registered here; the schema returned must still carry that id.
		response = sdk.getDSTSchema(dstSchemaRequest(TestService.OWN_DST));
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		assertEquals(TestService.OWN_DST, response.getDSTSchema().getId());
		// An id that is neither registered nor known to the replier yields FAILURE rather than an
		// exception.
		assertEquals(Status.FAILURE, sdk.getDSTSchema(dstSchemaRequest("unknown")).getStatus());
	}

	/**
	 * Builds a schema request to the test replier; the expiration period of 30000 matches the
	 * other synchronous requests in these tests.
	 */
	private static DSTSchemaRequest dstSchemaRequest(String dstId) {
		DSTSchemaRequest request = new DSTSchemaRequest();
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(TestService.REPLIER);
		request.setDSTId(dstId);
		request.setExpirationPeriod(30000);
		return request;
	}

	@Test
	void statisticsOfAPeersDataSet() throws Exception {
		DataSetStatisticsRequest request = new DataSetStatisticsRequest();
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(TestService.REPLIER);
		request.setDataSetID("ds1");
		request.setDSTId("dst1");
		request.setExpirationPeriod(30000);
		DataSetStatisticsResponse response = sdk.getDataSetStatistics(request);
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		// The peer reports two records in ds1.
		assertEquals(2, response.getTotalRecordsPresent());
		assertEquals(List.of("id", "name"), ids(response.getDSTSchema().getProperties()).subList(0, 2));
	}

	@Test
	void metaDataOfAPeersDataSet() throws Exception {
		DataSetMetaDataRequest request = new DataSetMetaDataRequest();
		request.setRequesterServiceID(Platform.REQUESTER);
		request.setReplierServiceID(TestService.REPLIER);
		request.setDataSetID("ds1");
		request.setExpirationPeriod(30000);
		DataSetMetaDataResponse response = sdk.getDataSetMetaData(request);
		assertEquals(Status.SUCCESS, response.getStatus(), response.getErrorDesc());
		assertEquals(List.of("id", "name"), ids(response.getDataSetProperties()).subList(0, 2));
	}

	@Test
	void requestsWithoutIdsAreRefused() {
		// The same object is used twice: first with no target data set ID, then with only that ID
		// added, still lacking the other IDs that transfer() sets; both calls must throw.
		TransferDataSetDetails noTarget = new TransferDataSetDetails();
		noTarget.setRequesterServiceID(Platform.REQUESTER);
		noTarget.setReplierServiceID(TestService.REPLIER);
		noTarget.setDataSetID("ds1");
		assertThrows(IllegalArgumentException.class, () -> sdk.transferDataSet(noTarget));
		noTarget.setTargetDatasetID("ds9");
		assertThrows(IllegalArgumentException.class, () -> sdk.transferDataSet(noTarget));
		// Each request below omits one ID in turn: the data set ID, then the replier ID, then the
		// requester ID.
		GetDataSetRequestDetails noDataSet = new GetDataSetRequestDetails();
		noDataSet.setRequesterServiceID(Platform.REQUESTER);
		noDataSet.setReplierServiceID(TestService.REPLIER);
		assertThrows(IllegalArgumentException.class, () -> sdk.getDataSet(noDataSet));
		DataSetStatisticsRequest noReplier = new DataSetStatisticsRequest();
		noReplier.setRequesterServiceID(Platform.REQUESTER);
		noReplier.setDataSetID("ds1");
		assertThrows(IllegalArgumentException.class, () -> sdk.getDataSetStatistics(noReplier));
		DataSetMetaDataRequest noRequester = new DataSetMetaDataRequest();
		noRequester.setReplierServiceID(TestService.REPLIER);
		noRequester.setDataSetID("ds1");
		assertThrows(IllegalArgumentException.class, () -> sdk.getDataSetMetaData(noRequester));
	}

	@Test
	void updateAndDeleteNeedADatastoreReplier() throws Exception {
		// The "wait" request is only built, not performed; its invocation ID serves as the
		// correlation ID of the transfers that the update and delete wrap.
		OperationRequest running = Platform.request("wait");
		UpdateDataSetRequest update = new UpdateDataSetRequest(transfer(running));
		update.setRequesterServiceID(Platform.REQUESTER);
		update.setReplierServiceID(TestService.REPLIER);
		update.setDataSetID("ds1");
		update.setDataSetProperties(TestService.dst().getProperties());
		update.setRecords(TestService.records());
		// The replier is the test service, not the datastore, so the update is refused with its
		// own exception type; the delete below is refused the same way.
		assertThrows(UpdateDatasetRequestException.class, () -> sdk.updateDataSet(update));
		DeleteDataSetRequest delete = new DeleteDataSetRequest(transfer(running));
		delete.setRequesterServiceID(Platform.REQUESTER);
		delete.setReplierServiceID(TestService.REPLIER);
		delete.setDataSetID("ds1");
		delete.setRecordIds(List.of("1", "2"));
		assertThrows(DeleteDatasetRequestException.class, () -> sdk.deleteDataSetRecord(delete));
	}

	/**
	 * Maps schema properties to their ids, keeping their order, for list comparison.
	 */
	private static List<String> ids(List<DSTProperty> properties) {
		return properties.stream().map(DSTProperty::getId).toList();
	}

	/**
	 * Builds a complete transfer from ds1 of dst1 to ds9 at a target service, correlated with the
	 * given operation's invocation ID.
	 */
	private static TransferDataSetDetails transfer(OperationRequest running) {
		TransferDataSetDetails transfer = new TransferDataSetDetails();
		transfer.setRequesterServiceID(Platform.REQUESTER);
		transfer.setReplierServiceID(TestService.REPLIER);
		transfer.setDataSetID("ds1");
		transfer.setDSTId("dst1");
		transfer.setTargetDatasetID("ds9");
		transfer.setTargetServiceID("com.dorvitra.test.target");
		transfer.setCorrelationID(running.getInvocationID());
		return transfer;
	}

	/**
	 * Polls the queue in one-second steps for up to 20 seconds (about 20 polls) until a status
	 * arrives whose correlation ID equals the invocation ID; statuses that don't match are taken
	 * off the queue and dropped.
	 */
	private static StatusMessage answer(BlockingQueue<StatusMessage> queue, String invocationId)
			throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			StatusMessage status = queue.poll(1, TimeUnit.SECONDS);
			if (null != status && invocationId.equals(status.getCorrelationID())) {
				return status;
			}
		}
		// Reached only when the 20-second deadline passes without a matching status.
		throw new AssertionError("no answer to " + invocationId);
	}
}
