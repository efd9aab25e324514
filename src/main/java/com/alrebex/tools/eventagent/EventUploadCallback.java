/*
 * Response handler for EventSendTask that keeps the task so a failed immediate send can be cached:
 * HTTP code errors, request failures, and any success body other than "ok" (ignoring case) all
 * pass the task's name and value to saveEventIfReady.
 */
package com.alrebex.tools.eventagent;

import com.alrebex.rcommonlib.nohttp.listener.HttpCallback;
import com.alrebex.rcommonlib.nohttp.rest.Response;

class EventUploadCallback extends HttpCallback<String> {

    final EventSendTask sendTask;

    EventUploadCallback(EventSendTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void onCodeError(int responseCode, Response<String> response) {
        EventAgent.saveEventIfReady(sendTask.eventName, sendTask.eventValue);
    }

    @Override
    public void onRequestFailed(int code, Response<String> response) {
        EventAgent.saveEventIfReady(sendTask.eventName, sendTask.eventValue);
    }

    @Override
    public void onRequestSucceed(int code, Response<String> response) {
        if (!"ok".equalsIgnoreCase(response.get())) {
            EventAgent.saveEventIfReady(sendTask.eventName, sendTask.eventValue);
        }
    }
}
