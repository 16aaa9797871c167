package com.callavel.design.model.element;

/**
 * An occasion on which a notice rule fires (e.g. advanceProcess), as element text.
 */
public class Occasion extends BaseMElement {
}
