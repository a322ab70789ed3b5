/*
 * Exercises BackupBatchService and its BackupBatchDao in one fixed cloud: saving and reading
 * batches, renaming the user of a device, log lookup, turning a device's batches into history
 * elements, and the cleanup that archives old batches. Each test loads its own context in load and
 * closes it in close, so the batches of one test are not seen by another. The save helper fills
 * every field the history reads and stores through the service, and history reads back the
 * elements for one device and user. Batch lists are compared as sorted id strings wherever their
 * order is not under test.
 */
package com.zallavia.rf.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.zallavia.paracloud.element.BackupActivityHistoryElement;
import com.zallavia.pcbd.dao.BackupBatchDao;
import com.zallavia.pcbd.domain.ArchiveBackupBatch;
import com.zallavia.pcbd.domain.BackupBatch;
import com.zallavia.pcbd.domain.BackupLog;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.User;
import com.zallavia.rf.RfContext;
import com.zallavia.rf.service.BackupBatchService;

class BackupBatchServiceTest {

	/**
	 * Cloud id and name passed to every service call, so all batches saved here land in one store.
	 */
	private static final int CLOUD = 7;
	private static final String CLOUD_NAME = "cloud7";
	// 2024-03-05 12:00 UTC: the same calendar day in every time zone from UTC-11 to UTC+11.
	private static final long MAR_5_2024_NOON = 1709640000000L;
	/**
	 * One day in milliseconds; whole-day offsets put each batch on its own calendar day.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private ClassPathXmlApplicationContext context;
	private BackupBatchService service;
	private BackupBatchDao dao;

	@BeforeEach
	void load() {
		context = RfContext.load();
		service = context.getBean(BackupBatchService.class);
		dao = context.getBean(BackupBatchDao.class);
	}

	@AfterEach
	void close() {
		context.close();
	}

	/**
	 * Each run lasts one hour (end = start + 3,600,000 ms) on a device named "laptop"; the same
	 * instance is returned, and its id is read after saving, so the service assigns it.
	 */
	private BackupBatch save(String deviceUUID, String userName, String status, long start, String errorCode, String uploaded) {
		BackupBatch batch = new BackupBatch();
		batch.setDeviceUUID(deviceUUID);
		batch.setDeviceName("laptop");
		batch.setUserName(userName);
		batch.setStatus(status);
		batch.setBatchStartTimestamp(start);
		batch.setBatchEndTimestamp(start + 3600_000L);
		batch.setErrorCode(errorCode);
		batch.setUploadedFiles(uploaded);
		service.saveBackupBatch(CLOUD, CLOUD_NAME, batch);
		return batch;
	}

	private List<BackupActivityHistoryElement> history(String deviceUUID, String userName) {
		return service.getAllBackupBatchForDevice(CLOUD, CLOUD_NAME, deviceUUID, userName);
	}

	private static List<String> ids(List<BackupBatch> batches) {
		// Sorted id strings let two lists be compared whatever order the service returns them in.
		return batches.stream().map(b -> b.getId().toString()).sorted().collect(Collectors.toList());
	}

	@Test
	void recordsAndReadsBatches() {
		BackupBatch first = save("d1", "ann", "COMPLETED", MAR_5_2024_NOON, "0", "3/3");
		BackupBatch newest = save("d1", "ann", "FAILED", MAR_5_2024_NOON + 2 * DAY, "909", "1/3");
		BackupBatch middle = save("d1", "ann", "COMPLETED", MAR_5_2024_NOON + DAY, "0", "2/2");
		BackupBatch other = save("d2", "bob", "COMPLETED", MAR_5_2024_NOON + 3 * DAY, "0", "1/1");

		assertEquals(ids(Arrays.asList(first, newest, middle, other)), ids(service.getAllBackupBatch(CLOUD, CLOUD_NAME)));
		// The lookup by id string returns the stored instance itself, as assertSame demands.
		assertSame(middle, service.getBackupBatch(CLOUD, CLOUD_NAME, middle.getId().toString()));
		assertEquals(ids(Arrays.asList(first, middle, other)), ids(service.getAllBackupBatchForStatus(CLOUD, CLOUD_NAME, "COMPLETED")));
		// Three COMPLETED batches give 3; the FAILED one is not counted.
		assertEquals(3L, service.getNoOfSuccessfulBackups(CLOUD, CLOUD_NAME));

		User ann = new User();
		ann.setUserName("ann");
		Device d1 = new Device();
		d1.setDeviceUUID("d1");
		// The last backup is chosen by start time and status does not matter: the FAILED batch
		// starting two days after the first wins, though it was saved second.
		assertSame(newest, service.getLastBackupOnly(CLOUD, CLOUD_NAME, ann, d1));

		// Only the d1 batches are renamed; bob's batch on d2 keeps its name and is listed after
		// the three d1 batches.
		service.updateBackupBatch(CLOUD, "d1", "carl");
		assertEquals(Arrays.asList("carl", "carl", "carl", "bob"), service.getAllBackupBatch(CLOUD, CLOUD_NAME).stream()
				.map(BackupBatch::getUserName).collect(Collectors.toList()));

		BackupLog log = new BackupLog();
		log.setBatchId(middle.getId().toString());
		log.setDeviceUUID("d1");
		// The log is added straight through the DAO, then found by the service from the batch id
		// and device; a batch without a log gives null.
		dao.addBackupLog(CLOUD, log);
		assertSame(log, service.getBackupLogForBatchId(CLOUD, CLOUD_NAME, middle, "d1"));
		assertNull(service.getBackupLogForBatchId(CLOUD, CLOUD_NAME, first, "d1"));
	}

	@Test
	void deviceHistoryTurnsTheUsersFinishedBatchesIntoElements() {
		BackupBatch done = save("d1", "ann", "COMPLETED", MAR_5_2024_NOON, "0", "8/10");
		save("d1", "ann", "STARTED", MAR_5_2024_NOON + DAY, null, null);
		// Neither spelling of started appears in the history, and neither does bob's batch on d1
		// or ann's on d2.
		save("d1", "ann", "started", MAR_5_2024_NOON + DAY, null, null);
		save("d1", "bob", "COMPLETED", MAR_5_2024_NOON, "0", "1/1");
		save("d2", "ann", "COMPLETED", MAR_5_2024_NOON, "0", "1/1");

		List<BackupActivityHistoryElement> history = history("d1", "ann");
		assertEquals(1, history.size());
		BackupActivityHistoryElement element = history.get(0);
		assertEquals("laptop", element.getDeviceName());
		assertEquals("ann", element.getUserName());
		assertEquals(MAR_5_2024_NOON, element.getStartTimeLong());
		assertEquals(MAR_5_2024_NOON + 3600_000L, element.getEndTimeLong());
		// Both dates are formatted as day, short month name and year; a one-hour run from noon
		// keeps start and end on the same day.
		assertEquals("05-Mar-2024", element.getStartTime());
		assertEquals("05-Mar-2024", element.getEndTime());
		assertEquals("Successfully Completed", element.getComments());
		// "8/10" splits into 8 backed up and 10 - 8 = 2 failed.
		assertEquals("8", element.getNoOfFilesBackedup());
		assertEquals("2", element.getNoOfFilesFailed());
		assertEquals(done.getId().toString(), element.getBatchId());
	}

	@Test
	void eachErrorCodeSelectsItsComment() {
		// Each error code paired with the comment the history should show; the unknown 777 and a
		// null code both give an empty comment.
		String[][] codes = { { "0", "Successfully Completed" },
				{ "909", "Network disconnected or endpoint was shutdown during the backup" },
				{ "911", "User Stopped manually" }, { "912", "Machine Utilization exceeded during backup" },
				{ "2304", "2304 - Please contact Administrator." }, { "1992", "User stopped BackUp manually." },
				{ "1981", "User storage limit reached." }, { "1996", "Backup Deferred." },
				{ "1207", "User stopped BackUp manually" }, { "1208", "Admin paused BackUp manually" },
				{ "1209", "Admin stopped BackUp manually" }, { "777", "" }, { null, "" } };
		for (int i = 0; i < codes.length; i++) {
			// Start times rise by one millisecond in table order, so the history must come back in
			// table order.
			save("d1", "ann", "FAILED", MAR_5_2024_NOON + i, codes[i][0], "1/1");
		}
		assertEquals(Arrays.stream(codes).map(c -> c[1]).collect(Collectors.toList()),
				history("d1", "ann").stream().map(BackupActivityHistoryElement::getComments).collect(Collectors.toList()));

		// Exchange and OneDrive sources get the network-only text for 909.
		for (String source : Arrays.asList("Microsoft Exchange", "Microsoft OneDrive")) {
			// The device name is changed on the returned instance after saving, and the history
			// still sees the change.
			save("office", "ann", "FAILED", MAR_5_2024_NOON, "909", "1/1").setDeviceName(source + " of ann");
		}
		// The same code 909 gave the longer text on device d1 above.
		assertEquals(Arrays.asList("Network disconnected during the backup", "Network disconnected during the backup"), history("office", "ann").stream().map(BackupActivityHistoryElement::getComments)
				.collect(Collectors.toList()));
	}

	@Test
	void uploadedOverTotalGivesBackedUpAndFailedOrZeroes() {
		// No slash, a non-number on either side, or an empty string each give 0 backed up and 0
		// failed; "10/10" gives 10:0.
		List<String> values = Arrays.asList("8/10", "10/10", "8", "x/10", "8/y", "");
		for (String uploaded : values) {
			save("d1", "ann", "COMPLETED", MAR_5_2024_NOON, "0", uploaded);
		}
		assertEquals(Arrays.asList("8:2", "10:0", "0:0", "0:0", "0:0", "0:0"), history("d1", "ann").stream()
				.map(e -> e.getNoOfFilesBackedup() + ":" + e.getNoOfFilesFailed()).collect(Collectors.toList()));
	}

	@Test
	void cleanupArchivesAndDeletesAllButFirstCompletedAndNewest() throws IOException {
		// A random device id keeps this test's batches and log folder apart from those of any
		// other run.
		String device = "rf-test-" + UUID.randomUUID();
		BackupBatch failedBefore = save(device, "ann", "FAILED", MAR_5_2024_NOON - DAY, "909", "0/4");
		BackupBatch first = save(device, "ann", "COMPLETED", MAR_5_2024_NOON, "0", "4/4");
		List<BackupBatch> later = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			// i = 1..5 alternate COMPLETED (odd i) and FAILED (even i), all after the first
			// COMPLETED batch.
			later.add(save(device, "ann", i % 2 == 0 ? "FAILED" : "COMPLETED", MAR_5_2024_NOON + i * DAY, "0", "1/1"));
		}
		BackupBatch otherDevice = save("d2", "ann", "COMPLETED", MAR_5_2024_NOON + 9 * DAY, "0", "1/1");
		// With a keep count of 2: everything up to and including the first COMPLETED batch stays,
		// the two newest (i = 4, 5) stay, and the three in between (i = 1, 2, 3) are archived and
		// deleted.
		List<BackupBatch> removed = later.subList(0, 3);

		// The failed-file log of a removed batch, at the path the code names; made only where it can
		// be (root), under a device folder of its own, and all that was made is deleted afterwards.
		List<Path> made = new ArrayList<>();
		// The log file of the first removed batch, named by its id under the device's folder.
		Path log = Paths.get("/zallavia/support/failedFileslogs", device, removed.get(0).getId().toString());
		try {
			// Records each missing ancestor, outermost first, so the finally block removes exactly
			// the folders this test created, innermost first.
			for (Path dir = log.getParent(); dir != null && !Files.exists(dir); dir = dir.getParent()) {
				made.add(0, dir);
			}
			boolean logMade;
			try {
				Files.createDirectories(log.getParent());
				Files.write(log, "failed.txt\n".getBytes());
				logMade = true;
			} catch (IOException e) {
				logMade = false;
			}

			service.cleanBackupBatchForDeviceUUID(CLOUD, device, 2);

			assertEquals(ids(Arrays.asList(failedBefore, first, later.get(3), later.get(4), otherDevice)),
					ids(service.getAllBackupBatch(CLOUD, CLOUD_NAME)));
			// Only the three removed batches are archived, and their archived copies keep the
			// device and user; the other device's batch is untouched.
			List<ArchiveBackupBatch> archived = dao.getArchivedBatches(CLOUD);
			assertEquals(ids(removed), archived.stream().map(a -> a.getId().toString()).sorted().collect(Collectors.toList()));
			assertTrue(archived.stream().allMatch(a -> device.equals(a.getDeviceUUID()) && "ann".equals(a.getUserName())));
			if (logMade) {
				// Cleanup deletes the log file of a removed batch.
				assertFalse(Files.exists(log));
			}
		} finally {
			// Runs whether or not an assertion fails; File.delete removes only empty folders, so a
			// folder that still holds anything else is left in place.
			Files.deleteIfExists(log);
			for (int i = made.size() - 1; i >= 0; i--) {
				File dir = made.get(i).toFile();
				dir.delete();
			}
		}
	}

	@Test
	void cleanupKeepsEverythingWithoutACompletedBatch() {
		String device = "rf-test-" + UUID.randomUUID();
		for (int i = 0; i < 4; i++) {
			save(device, "ann", i % 2 == 0 ? "FAILED" : "STARTED", MAR_5_2024_NOON + i * DAY, "909", "0/1");
		}
		// With no COMPLETED batch, nothing is archived or deleted, even with a keep count of 1 and
		// four batches.
		service.cleanBackupBatchForDeviceUUID(CLOUD, device, 1);
		assertEquals(4, service.getAllBackupBatch(CLOUD, CLOUD_NAME).size());
		assertTrue(dao.getArchivedBatches(CLOUD).isEmpty());
	}
}
