package com.callavel.design.model.element;

/**
 * The data source of a model, as element text.
 */
public class DataSource extends BaseMElement {
}
