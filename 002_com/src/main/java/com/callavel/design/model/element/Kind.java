package com.callavel.design.model.element;

/**
 * A kind of executor (e.g. PSM, DPT, POS) that an executor range allows, as element text.
 */
public class Kind extends BaseMElement {
}
