/*
 * Sends messages through EncoderProcessor.encode and DecoderProcessor.decode, then checks that the
 * typed wrappers read back the values that were set. The first test fills an OperationRequest with
 * parameters, a data query and one body entry for each supported value type. It then compares the
 * header fields through a new OperationRequest built on the decoded message, and each body value
 * by its type. The second test checks that a DataSetMetaDataRequest keeps its boolean flag.
 */
package com.dorvitra.platformsdk.businesstypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorvitra.platformsdk.businesstypes.Message.SupportedDataTypes;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A request goes over the channels encoded and comes back decoded, as CommunicationManager does it.
 */
class MessageCodecTest {

	@Test
	void operationRequestWithEveryValueTypeComesBackEqual() throws Exception {
		OperationRequest request = new OperationRequest();
		request.setRequesterServiceID("com.dorvitra.service.requester");
		request.setReplierServiceID("com.dorvitra.service.replier");
		request.setOperationID("sum");
		request.setExpirationPeriod(5000);
		// The order of the parameters is checked too: the assertions read index 1 and expect "b".
		request.setOperationParameters(Arrays.asList(
				new OperationRequestParameters("a", OperationRequestParameters.RequestParameterSourceType.INLINE, "2"),
				new OperationRequestParameters("b", OperationRequestParameters.RequestParameterSourceType.INLINE, "3")));
		DataQuery query = new DataQuery();
		query.setQueryid("q1");
		query.setQuerydefination("{\"datasetId\":\"ds1\"}");
		request.setDataQuery(Arrays.asList(query));

		Map<String, String> map = new LinkedHashMap<>();
		map.put("k", "v");
		// A LinkedHashMap keeps insertion order, so entries are written and checked in the same
		// order; each body key is the type's enum name, for example "INTEGER".
		Map<SupportedDataTypes, Object> values = new LinkedHashMap<>();
		values.put(SupportedDataTypes.INTEGER, 7);
		// 1L << 40 is 1099511627776, beyond the int range, so the LONG entry holds a value that an
		// int cannot represent.
		values.put(SupportedDataTypes.LONG, 1L << 40);
		values.put(SupportedDataTypes.STRING, "text");
		values.put(SupportedDataTypes.BOOLEAN, true);
		values.put(SupportedDataTypes.DOUBLE, 2.5d);
		values.put(SupportedDataTypes.FLOAT, 1.25f);
		values.put(SupportedDataTypes.INTEGER_ARRAY, Arrays.asList(1, 2));
		values.put(SupportedDataTypes.LONG_ARRAY, Arrays.asList(3L, 4L));
		values.put(SupportedDataTypes.STRING_ARRAY, Arrays.asList("x", "y"));
		values.put(SupportedDataTypes.BOOLEAN_ARRAY, Arrays.asList(true, false));
		values.put(SupportedDataTypes.DOUBLE_ARRAY, Arrays.asList(0.5d, 1.5d));
		values.put(SupportedDataTypes.MAP_STRING, map);
		for (Map.Entry<SupportedDataTypes, Object> value : values.entrySet()) {
			request.getMessage().setBodyMessage(value.getKey().name(), new MessageEntry(value.getValue(), value.getKey()));
		}
		byte[] bytes = new byte[] { 1, 2, 3 };
		// The byte array is kept out of the loop because assertEquals compares arrays by identity;
		// it is checked below with assertArrayEquals.
		request.getMessage().setBodyMessage("BYTES", new MessageEntry(bytes, SupportedDataTypes.BYTE_ARRAY));

		Message decoded = DecoderProcessor.decode(EncoderProcessor.encode(request.getMessage(), ""));
		OperationRequest received = new OperationRequest(decoded);

		// The invocation ID was never set explicitly, so this checks that whatever ID the request
		// holds survives encoding.
		assertEquals(request.getInvocationID(), received.getInvocationID());
		assertEquals("com.dorvitra.service.requester", received.getRequesterServiceID());
		assertEquals("com.dorvitra.service.replier", received.getReplierServiceID());
		assertEquals("sum", received.getOperationID());
		assertEquals(5000, received.getExpirationPeriod());
		List<OperationRequestParameters> parameters = received.getOperationParameters();
		assertEquals(2, parameters.size());
		assertEquals("b", parameters.get(1).getName());
		assertEquals("3", parameters.get(1).getValue());
		assertEquals("{\"datasetId\":\"ds1\"}", received.getDataQuery().get(0).getQuerydefination());
		for (Map.Entry<SupportedDataTypes, Object> value : values.entrySet()) {
			// The third argument puts the type's name in the failure message, so a mismatch shows
			// which entry broke.
			assertEquals(value.getValue(), decoded.getBodyMessage(value.getKey().name(), value.getKey()), value.getKey().name());
		}
		assertArrayEquals(bytes, (byte[]) decoded.getBodyMessage("BYTES", SupportedDataTypes.BYTE_ARRAY));
	}

	@Test
	void receivedMetaDataRequestKeepsItsSystemColumnsFlag() throws Exception {
		DataSetMetaDataRequest request = new DataSetMetaDataRequest();
		request.setDataSetID("ds1");
		request.setIncludeSystemColumns(true);
		Message decoded = DecoderProcessor.decode(EncoderProcessor.encode(request.getMessage(), ""));
		assertEquals(true, new DataSetMetaDataRequest(decoded).getIncludeSystemColumns());
	}
}
