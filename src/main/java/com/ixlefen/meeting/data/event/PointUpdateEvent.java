/*
 * An event object carrying one point value, given to the constructor.
 */
package com.ixlefen.meeting.data.event;

public class PointUpdateEvent {
    public int point;

    public PointUpdateEvent(int point) {
        this.point = point;
    }
}
