package org.quaririo.gb.util;

/**
 * What a fetch method returns once it has stored its data.
 */
public class FetchResult {
}
