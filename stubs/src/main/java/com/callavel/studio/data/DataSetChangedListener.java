// Stand-in for the design studio's class com.callavel.studio.data.DataSetChangedListener (the host program cannot be had).
package com.callavel.studio.data;

/**
 * Stand-in for the design studio's DataSetChangedListener.
 */
public interface DataSetChangedListener {
	void dataSetChanged(DataSetChangedEvent dataSetChangedEvent);
}
