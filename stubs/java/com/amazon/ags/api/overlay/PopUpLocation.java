/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api.overlay): where pop-ups show.
 */
package com.amazon.ags.api.overlay;

public enum PopUpLocation
{
	TOP_CENTER
}
