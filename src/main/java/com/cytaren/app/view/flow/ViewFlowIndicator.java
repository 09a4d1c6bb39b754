package com.cytaren.app.view.flow;

/**
 * Indicator attached to a ViewFlow. It gets the view switch callbacks it extends, plus raw scroll
 * positions, so it can follow the flow while a switch is in progress.
 */
public interface ViewFlowIndicator extends ViewFlow.ViewSwitchListener {
	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to it.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * <p>
	 * The scroll position has changed. The indicator should adjust it's current
	 * position.
	 * </p>
	 * 
	 * @param h
	 *            the current horizontal scroll position
	 * @param v
	 *            the current vertical scroll position
	 * @param oldh
	 *            previous horizontal scroll position
	 * @param oldv
	 *            previous vertical scroll position
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);
}
