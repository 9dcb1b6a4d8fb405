/*
 * Enums for the values the tracking events carry: content kind, search origin and type, ring slot
 * and status.
 */
package com.tp.tracking.event

enum class ContentType { RING_LOCAL, RING_GLOBAL }

enum class SearchFrom { SEARCH_TREND, SUGGESTION, KEYWORD }

enum class SearchType { CATEGORY, COLLECTION, KEYWORD }

enum class SetRingType { ALARM, SMS, RINGTONE, CONTACT }

enum class StatusType { OK, NOK }
