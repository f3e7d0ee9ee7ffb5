package org.quaririo.gb.event;

/**
 * Posted when a shelf is chosen in the drawer.
 */
public class ShelfSelectedEvent {
    private final String shelfId;

    public ShelfSelectedEvent(String shelfId) {
        this.shelfId = shelfId;
    }

    public String getShelfId() {
        return shelfId;
    }
}
