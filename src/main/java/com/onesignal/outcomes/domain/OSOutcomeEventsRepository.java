/*
 * Declares methods to list, save and remove OSOutcomeEventParams, read and store a set of strings,
 * return a list of OSInfluence for a name and a given list, and send a request for one event whose
 * answer goes to a OneSignalApiResponseHandler.
 */
package com.onesignal.outcomes.domain;

import com.onesignal.OneSignalApiResponseHandler;
import com.onesignal.influence.model.OSInfluence;
import com.onesignal.outcomes.model.OSOutcomeEventParams;

import java.util.List;
import java.util.Set;

/**
 * Declares methods only; an implementer must supply all eight.
 */
public interface OSOutcomeEventsRepository {
    List<OSOutcomeEventParams> getSavedOutcomeEvents();
    void saveOutcomeEvent(OSOutcomeEventParams event);
    void removeEvent(OSOutcomeEventParams event);
    Set<String> getUnattributedUniqueOutcomeEventsSent();
    List<OSInfluence> getNotCachedUniqueOutcome(String name, List<OSInfluence> influences);
    void requestMeasureOutcomeEvent(String appId, int deviceType, OSOutcomeEventParams event, OneSignalApiResponseHandler responseHandler);
    void saveUniqueOutcomeNotifications(OSOutcomeEventParams event);
    void saveUnattributedUniqueOutcomeEventsSent(Set<String> unattributedUniqueOutcomeEvents);
}
