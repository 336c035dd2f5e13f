/*
 * An event object whose one flag is given to the constructor.
 */
package com.ixlefen.meeting.data.event;

/**
 * The video call notifications changed. read is true when all of them were read or deleted.
 */
public class NotifyChangedEvent {
    public boolean read;

    public NotifyChangedEvent(boolean read) {
        this.read = read;
    }
}
