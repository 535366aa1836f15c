package com.qualcomm.denali.contextEngineService;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import java.util.HashMap;
import java.util.Map;

/**
 * The contacts plugin's daily task: adds the calls and messages made since its last run to
 * ContactsInteractionsTable, each with the contact of its number, and drops the interactions
 * older than the window.
 */
class ContactsInteractionTask extends DenaliContextEngineRecurringTask {

	private static final String TABLE = "ContactsInteractionsTable";

	private final ContactsPluginImpl plugin;
	DenaliDBAdapter dbAdapter;
	/** How far back interactions are kept, in seconds. */
	int windowSeconds;

	ContactsInteractionTask(ContactsPluginImpl plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean Run() {
		SQLiteDatabase database = dbAdapter._database;
		long now = System.currentTimeMillis() / 1000;
		long cutoff = now - windowSeconds;
		try {
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " "
					+ DenaliContextEngineConstants.ContactsInteractionsTableSchema);
			database.delete(TABLE, "timestamp<?", new String[] { Long.toString(cutoff) });

			ContentResolver resolver = plugin.context.getContentResolver();
			Map<String, Object[]> contacts = new HashMap<String, Object[]>();
			readInteractions(resolver, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
					CallLog.Calls.DATE, lastLogged(database, "type<8", cutoff), true, contacts);
			readInteractions(resolver, Telephony.Sms.CONTENT_URI, Telephony.Sms.ADDRESS, Telephony.Sms.TYPE,
					Telephony.Sms.DATE, lastLogged(database, "type>=8", cutoff), false, contacts);
		} catch (SQLiteException e) {
			LOG.error("Error logging contacts interactions", e);
			return false;
		}
		dbAdapter.updateComponentTimestamp(plugin.componentName, now);
		return true;
	}

	// The newest logged time of one kind of interaction, in seconds, or the cutoff if later.
	private static long lastLogged(SQLiteDatabase database, String kind, long cutoff) {
		long last = cutoff;
		Cursor cursor = database.rawQuery("SELECT MAX(timestamp) FROM " + TABLE + " WHERE " + kind, null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			last = Math.max(last, cursor.getLong(0));
		}
		cursor.close();
		return last;
	}

	// Call types 1 incoming, 2 outgoing, 3 missed become 1, 2, 4; message types 1 received,
	// 2 sent become 8, 16. Other types are not interactions.
	private static int interactionType(int type, boolean isCall) {
		if (isCall) {
			switch (type) {
			case CallLog.Calls.INCOMING_TYPE:
				return 1;
			case CallLog.Calls.OUTGOING_TYPE:
				return 2;
			case CallLog.Calls.MISSED_TYPE:
				return 4;
			default:
				return 0;
			}
		}
		switch (type) {
		case Telephony.Sms.MESSAGE_TYPE_INBOX:
			return 8;
		case Telephony.Sms.MESSAGE_TYPE_SENT:
			return 16;
		default:
			return 0;
		}
	}

	private void readInteractions(ContentResolver resolver, Uri uri, String numberColumn, String typeColumn,
			String dateColumn, long afterSeconds, boolean isCall, Map<String, Object[]> contacts) {
		// Provider dates are in ms; a row of the last logged second is already in the table.
		Cursor cursor = resolver.query(uri, new String[] { numberColumn, typeColumn, dateColumn },
				dateColumn + ">?", new String[] { Long.toString(afterSeconds * 1000L + 999L) }, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				int type = interactionType(cursor.getInt(1), isCall);
				if (number == null || type == 0) {
					continue;
				}
				long timestamp = cursor.getLong(2) / 1000L;
				Object[] contact = contacts.get(number);
				if (contact == null) {
					contact = lookupContact(resolver, number);
					contacts.put(number, contact);
				}
				DBUtil.insert(dbAdapter._database, TABLE, new DBUtil.ContentValue[] {
						new DBUtil.ContentValue<>("contactId", contact[0]),
						new DBUtil.ContentValue<>("lookupKey", contact[1]),
						new DBUtil.ContentValue<>("number", number),
						new DBUtil.ContentValue<>("type", type),
						new DBUtil.ContentValue<>("timestamp", timestamp),
						new DBUtil.ContentValue<>("normalizedTime", CommonUtils.GetTOW(timestamp)) });
			}
		} finally {
			cursor.close();
		}
	}

	// {contact id, lookup key} of the number's contact; {0, ""} for a number of no contact.
	private static Object[] lookupContact(ContentResolver resolver, String number) {
		Object[] contact = new Object[] { Long.valueOf(0), "" };
		Cursor cursor = resolver.query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY },
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contact[0] = Long.valueOf(cursor.getLong(0));
				contact[1] = cursor.getString(1);
			}
			cursor.close();
		}
		return contact;
	}
}
