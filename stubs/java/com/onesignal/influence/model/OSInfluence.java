package com.onesignal.influence.model;

/**
 * Stand-in for a OneSignal type (a push service, not rebuilt) that
 * com.onesignal.outcomes.domain.OSOutcomeEventsRepository names.
 */
public class OSInfluence {
}
