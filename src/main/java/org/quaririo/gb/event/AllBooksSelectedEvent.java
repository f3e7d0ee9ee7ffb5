package org.quaririo.gb.event;

/**
 * Posted when the drawer's first row is chosen; HomeActivity then shows the search.
 */
public class AllBooksSelectedEvent {
}
