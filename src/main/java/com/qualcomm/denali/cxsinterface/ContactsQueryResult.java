package com.qualcomm.denali.cxsinterface;

public class ContactsQueryResult {
	public int nConfidence;
	public int nStatus;
	public int nTimeStamp;
	public ContactsQueryResultRecord[] results = new ContactsQueryResultRecord[0];

	public static class ContactsQueryResultRecord {
		public long nContactId;
		public String lookupKey;
		public String phoneNumber;
		public int nNumInteractions;
	}

	/** Makes room for count records, each a new empty one that the query fills in. */
	public void setResultCount(int count) {
		results = new ContactsQueryResultRecord[count];
		for (int i = 0; i < count; i++) {
			results[i] = new ContactsQueryResultRecord();
		}
	}
}
