package com.qualcomm.denali.cxsinterface;

/**
 * Interaction type flags: 1 incoming, 2 outgoing and 4 missed calls; 8 received and 16 sent
 * messages.
 */
public interface ContactsQueryInterface {
	ContactsQueryResult GetTopContactsByNumberOfCalls(int interactionTypeFlags, DenaliLocation location,
			DenaliTimeWindow timeWindow, int maxContacts);

	ContactsQueryResult GetTopContactsByNumberOfInteractions(DenaliLocation location, DenaliTimeWindow timeWindow,
			int maxContacts);

	ContactsQueryResult GetTopContactsByNumberOfMessages(int interactionTypeFlags, DenaliLocation location,
			DenaliTimeWindow timeWindow, int maxContacts);
}
