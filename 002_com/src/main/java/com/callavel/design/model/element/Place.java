package com.callavel.design.model.element;

/**
 * A place of a process: its start, its end, or a point where flows meet.
 */
public class Place extends BaseMElement {
}
