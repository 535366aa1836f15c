/*
 * Robolectric test where DeviceProvider, registered under the call_log, sms and
 * com.android.contacts authorities, stands in for the device's call log, messages and phone
 * lookup. ContactsPluginImpl is initialised on a DenaliDBAdapter and run twice. The test then
 * checks the top-N counts of its contacts and phone-number query services. The phone lookup knows
 * only ALICE and BOB, so UNKNOWN shows how a number without a contact is counted.
 */
package com.qualcomm.denali.contextEngineService;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Contacts interactions come from the call log and the messages, and the top-N queries count them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: the app's own starts ProfilePassport
public class ContactsPluginTest {
	private static final String ALICE = "+81311112222";
	private static final String BOB = "+81900001111";
	private static final String UNKNOWN = "0312345678";
	private static final long MINUTE = 60000L;

	/** The call log, the messages and the contacts' phone lookup of the device. */
	public static class DeviceProvider extends ContentProvider {
		/**
		 * Fixed once when the class loads, so every query sees the same row times.
		 */
		static final long NOW = System.currentTimeMillis();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Values are added by position, so they line up only if the caller's projection lists
			// the columns in that order: id and name for a lookup, and number, type and date for
			// the logs.
			MatrixCursor cursor = new MatrixCursor(projection);
			if ("com.android.contacts".equals(uri.getAuthority())) {
				// The looked-up number is the last path segment; any other number gets an empty
				// cursor.
				String number = uri.getLastPathSegment();
				if (ALICE.equals(number)) {
					cursor.addRow(new Object[] { 7L, "alice" });
				} else if (BOB.equals(number)) {
					cursor.addRow(new Object[] { 9L, "bob" });
				}
				return cursor;
			}
			Object[][] rows = "call_log".equals(uri.getAuthority())
					? new Object[][] { { ALICE, 1, NOW - 10 * MINUTE }, { ALICE, 1, NOW - 20 * MINUTE },
							{ ALICE, 2, NOW - 30 * MINUTE }, { UNKNOWN, 3, NOW - 40 * MINUTE },
							{ UNKNOWN, 4, NOW - 50 * MINUTE }, // voicemail: no interaction
							{ ALICE, 1, NOW - 40L * 24 * 60 * MINUTE } } // older than the window
					: new Object[][] { { ALICE, 1, NOW - 5 * MINUTE }, { BOB, 2, NOW - 6 * MINUTE },
							{ BOB, 2, NOW - 7 * MINUTE }, { BOB, 3, NOW - 8 * MINUTE } }; // a draft
			// The first selection argument is a time bound. Only rows strictly later than it are
			// returned, so a run whose bound is at or after the newest row reads nothing.
			long after = Long.parseLong(args[0]);
			for (Object[] row : rows) {
				if ((Long) row[2] > after) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private Application app;
	private DenaliDBAdapter adapter;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// One provider class serves all three authorities, and query() tells them apart by the URI
		// authority.
		for (String authority : new String[] { "call_log", "sms", "com.android.contacts" }) {
			Robolectric.setupContentProvider(DeviceProvider.class, authority);
		}
		adapter = new DenaliDBAdapter(app, new DenaliDBNotifier() {
			@Override
			public void DatabaseChanged(String tableName) {
			}
		}).open();
	}

	@After
	public void tearDown() {
		adapter.close();
	}

	@Test
	public void interactionsAreReadFromTheCallLogAndMessagesAndCounted() {
		ContactsPluginImpl plugin = new ContactsPluginImpl();
		plugin.init(app, adapter);
		plugin.setConfig(new String[][] { { "computeRunTime", "-1" } }); // run at once
		plugin.start();
		plugin.process();
		// a later run adds only what is new: nothing
		plugin.stop();
		plugin.start();
		// The second process() must not add the same rows again, otherwise every count below would
		// double.
		plugin.process();

		// ALICE has calls of types 1, 1 and 2 inside the window, which gives 3. UNKNOWN has no
		// contact, so the contacts query leaves it out.
		ContactsQueryResult calls = plugin.get_contactsQueryService().GetTopContactsByNumberOfCalls(7,
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5);
		assertEquals(0, calls.nStatus);
		assertEquals(1, calls.nConfidence);
		assertEquals(1, calls.results.length);
		assertEquals(7L, calls.results[0].nContactId);
		assertEquals("alice", calls.results[0].lookupKey);
		assertEquals(3, calls.results[0].nNumInteractions);

		// Of the message rows, BOB's two of type 2 rank first, and ALICE's one of type 1 follows.
		// BOB's count of 2 shows the draft adds nothing.
		ContactsQueryResult messages = plugin.get_contactsQueryService().GetTopContactsByNumberOfMessages(8 | 16,
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5);
		assertEquals(2, messages.results.length);
		assertEquals(BOB, messages.results[0].phoneNumber);
		assertEquals(2, messages.results[0].nNumInteractions);

		ContactsQueryResult all = plugin.get_contactsQueryService().GetTopContactsByNumberOfInteractions(
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 1);
		assertEquals(1, all.results.length);
		// ALICE leads with her 3 calls plus 1 message, which gives 4.
		assertEquals(4, all.results[0].nNumInteractions);

		// numbers of no contact count too, and keep their form
		ContactsQueryResult numbers = plugin.get_phoneNumbersQueryService().GetTopPhoneNumbersByNumberOfCalls(4,
				DenaliContextEngineServiceConstants.AnyPOI, DenaliContextEngineServiceConstants.AnyTimeWindow, 5);
		// With flags 4, only UNKNOWN's call of type 3 matches, and its voicemail row adds nothing.
		assertEquals(1, numbers.results.length);
		assertEquals(UNKNOWN, numbers.results[0].phoneNumber);
		// A number that no contact matches is kept with contact id 0.
		assertEquals(0L, numbers.results[0].nContactId);
	}
}
