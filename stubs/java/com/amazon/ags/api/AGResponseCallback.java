/*
 * Stand-in for Amazon's GameCircle SDK (com.amazon.ags.api): receives a request's response.
 */
package com.amazon.ags.api;

public interface AGResponseCallback<T>
{
	void onComplete( T xResponse );
}
