package com.meltarix.portal.push;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.lib.moduleintegrator.module.Push;

import java.util.Map;

/**
 * The app's messaging service: a new token is kept and handed to each push handler; a message
 * goes, as an Intent with its data as extras, to the handler of its type.
 */
public class MailMessagingService extends FirebaseMessagingService {
    static final String MESSAGE_TYPE = "type";

    @Override
    public void onNewToken(@NonNull String token) {
        new FirebasePushPreferences().setPushToken(token);
        for (Push push : ((MailApplication) getApplication()).getPushHandlers()) {
            push.registerPush(token);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Intent intent = new Intent();
        for (Map.Entry<String, String> data : message.getData().entrySet()) {
            intent.putExtra(data.getKey(), data.getValue());
        }
        for (Push push : ((MailApplication) getApplication()).getPushHandlers()) {
            if (push.getSupportedGCMType().equals(message.getData().get(MESSAGE_TYPE))) {
                push.handlePushMessage(intent);
            }
        }
    }
}
