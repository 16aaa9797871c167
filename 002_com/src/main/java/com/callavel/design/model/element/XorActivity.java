package com.callavel.design.model.element;

/**
 * An activity where exactly one of the incoming or outgoing flows is taken.
 */
public class XorActivity extends BaseMElement {
}
