/*
 * Posts one event at once as a one-element JSON array to the same endpoint EventAgent uses for
 * batches. A failure while building or starting the request, like the later failures
 * EventUploadCallback reports, hands the event to saveEventIfReady so it is cached in the log file
 * instead.
 */
package com.alrebex.tools.eventagent;

import com.alrebex.Constants;
import com.alrebex.rcommonlib.HttpClient;
import com.alrebex.tools.CommonParams;

import org.json.JSONArray;
import org.json.JSONObject;

class EventSendTask implements Runnable {
    final String eventName;
    final JSONObject eventValue;

    EventSendTask(String eventName, JSONObject eventValue) {
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public void run() {
        try {
            JSONObject eventObj = EventAgent.buildEventJson(eventName, eventValue);
            JSONArray eventsArr = new JSONArray();
            eventsArr.put(eventObj);

            HttpClient.request("https://sdk-stat.example/sdk_analytics",
                        CommonParams.errorParams(eventsArr.toString()),
                    new EventUploadCallback(this));
        } catch (Exception e) {
            if (Constants.DebugFlags.debug) {
                e.printStackTrace();
            }
            // Only caches when EventAgent has a log file; before init the event is dropped.
            EventAgent.saveEventIfReady(eventName, eventValue);
        }
    }

}
