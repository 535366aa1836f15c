/*
 * Fetches the user profile from ProfileRepository and returns it in the reply as a serializable
 * ProfileNode under "user_profile_data" with result 1. The result is 99 when the repository or the
 * profile is unavailable.
 */
package jp.pp.android.tccm.task.request;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import jp.pp.android.tccm.data.ProfileRepository;
import jp.pp.android.tccm.profile.ProfileNode;
import jp.pp.android.tccm.util.MessageSender;
import jp.pp.android.tccm.task2.RequestTask;

public final class GetUserProfileTask extends RequestTask {
    private final Context context;

    private final Message replyMessage;
    private final Messenger replyMessenger;

    public GetUserProfileTask(Context context, Message replyMessage, Messenger replyMessenger) {
        this.context = context;
        this.replyMessage = replyMessage;
        this.replyMessenger = replyMessenger;
    }

    @Override
    public final int execute() {
        Message replyMessage = this.replyMessage;
        Messenger replyMessenger = this.replyMessenger;

        final Message msg = replyMessage;
        // getInstance is called once for this null check and again to read the profile. Either a
        // null repository or a null profile leads to result 99.
        if (ProfileRepository.getInstance(context) == null) {
            msg.getData().putInt("result", 99);
        } else {
            ProfileNode node = ProfileRepository.getInstance(context).getProfile();
            if (node == null) {
                msg.getData().putInt("result", 99);
            } else {
                // putSerializable requires ProfileNode to implement Serializable.
                msg.getData().putSerializable("user_profile_data", node);
                msg.getData().putInt("result", 1);
            }
        }

        MessageSender.send(replyMessenger, replyMessage);

        return RESULT_SUCCESS;
    }
}
