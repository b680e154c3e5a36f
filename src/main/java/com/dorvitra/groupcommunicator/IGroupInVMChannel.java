/*
 * Contract for sending a Message to a group endpoint and for processing a received Message.
 */
package com.dorvitra.groupcommunicator;

import com.dorvitra.platformsdk.businesstypes.Message;

public interface IGroupInVMChannel {
	void sendMessage(GroupCommunicatorEndpoint recipient, Message message);
	void processMessage(Message message);
}
