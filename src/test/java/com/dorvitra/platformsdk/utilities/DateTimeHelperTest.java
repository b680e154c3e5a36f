package com.dorvitra.platformsdk.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * Data set values in text are converted to epochs in the zone the caller names.
 */
class DateTimeHelperTest {

	@Test
	void textIsReadAtTheOffsetOfItsOwnDateInTheGivenZone() {
		assertEquals(Instant.parse("2021-07-01T08:00:00Z").toEpochMilli(),
				DateTimeHelper.convertDateTimeToEPOCH("2021-07-01 10:00:00", "Europe/Berlin"));
		assertEquals(Instant.parse("2021-01-15T09:00:00Z").toEpochMilli(),
				DateTimeHelper.convertDateTimeToEPOCH("2021-01-15 10:00:00", "Europe/Berlin"));
	}
}
