/*
 * An event with no data, so receivers react to its type alone.
 */
package com.ixlefen.meeting.data.event;

public class ShowChargeTabEvent {
}
