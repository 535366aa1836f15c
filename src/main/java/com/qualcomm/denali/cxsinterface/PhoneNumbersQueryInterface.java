package com.qualcomm.denali.cxsinterface;

/**
 * The same interaction type flags as {@link ContactsQueryInterface}, counted per phone number.
 */
public interface PhoneNumbersQueryInterface {
	ContactsQueryResult GetTopPhoneNumbersByNumberOfCalls(int interactionTypeFlags, DenaliLocation location,
			DenaliTimeWindow timeWindow, int maxPhoneNumbers);

	ContactsQueryResult GetTopPhoneNumbersByNumberOfInteractions(DenaliLocation location, DenaliTimeWindow timeWindow,
			int maxPhoneNumbers);

	ContactsQueryResult GetTopPhoneNumbersByNumberOfMessages(int interactionTypeFlags, DenaliLocation location,
			DenaliTimeWindow timeWindow, int maxPhoneNumbers);
}
